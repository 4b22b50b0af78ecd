package com.prilefen;

import static org.junit.Assert.assertTrue;

import com.briberex.jalebi.Game;
import com.briberex.jalebi.JalebiActivity;

import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.Servers;
import standins.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatsControllerTest {
    /**
     * A regex: the device id from AppUtilsTest, a literal pipe before "g", the call's arguments,
     * any digits, and finally the build version 582.
     */
    private static final String ROW = "5e1f0c2a9d3b4e67,\\|g,1,k,p,c,f,ge,\\d+,,,,582";

    @Before
    public void setUp() {
        // The servers are shared across tests; reset drops rows and status answers left by earlier
        // ones.
        Servers.startAll();
        Servers.stats.reset();
        Servers.statsFallback.reset();
    }

    @After
    public void tearDown() {
        GameLibrary.reset();
    }

    @Test
    public void rowGoesToTheStatsServerAndOnAnErrorStatusToTheFallback() throws InterruptedException {
        JalebiActivity activity = Game.start(null);
        // The primary answers 503 here, so the same row must also reach the fallback.
        Servers.stats.answer(503);
        Game.call(activity, "StatsController.statsCountBackground", "g", "1", "k", "p", "c", "f", "ge");
        assertTrue(received(Servers.stats));
        assertTrue(received(Servers.statsFallback));
    }

    /** Waits up to 5 s for the row, which is sent on a thread of its own. */
    private static boolean received(StatsServer server) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String row : server.rows()) {
                if (row.matches(ROW)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
