package com.briberex.jalebi.dailychallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.briberex.jalebi.Game;
import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.R;
import com.briberex.jalebi.preference.JalebiPreference;

import org.cocos2dx.lib.GameLibrary;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.GameBackend;

@RunWith(RobolectricTestRunner.class)
public class DailyChallengeActivityTest {

    @Rule
    public final TestRule process = Game.newProcess();

    private final GameBackend backend = GameBackend.start().use("{\"players\": [], \"dailyChallenges\": ["
            + "{\"id\": 11, \"type\": 0, \"language\": 0, \"title\": \"Rivers\"},"
            + "{\"id\": 12, \"type\": 1, \"language\": 3, \"title\": \"Nadiyan\", \"shareMsg\": \"Khelo!\","
            + " \"shareLink\": \"https://jalebi.example/c/12\", \"imageUrl\": \"https://img.example/12.png\"}]}");
    private JalebiActivity game;
    private Intent started;

    @Test
    public void theChosenChallengeStartsInTheGame() {
        JalebiPreference.getInstance().setUserId("g-1");
        JalebiPreference.getInstance().setLanguageId("HINDI");
        JalebiPreference.getInstance().setUserProfileImage("https://img.example/g-1.png");
        Activity challenges = openChallenges();

        assertEquals("[GET /getdailychallenge?lan=3]", backend.requests().toString());
        ViewGroup list = challenges.findViewById(R.id.layout_challenges);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        Intent chosen = shadowOf(challenges).getResultIntent();
        assertEquals("Khelo!", chosen.getStringExtra("shareMessage"));
        shadowOf(game).receiveResult(started, shadowOf(challenges).getResultCode(), chosen);
        Game.idle();

        assertEquals("startDailyChallenge(Nadiyan, 12, https://img.example/g-1.png)",
                GameLibrary.calls().get(GameLibrary.calls().size() - 1));
    }

    @Test
    public void withNoChallengeTodayNothingStarts() {
        backend.use("{\"players\": [], \"dailyChallenges\": []}");
        JalebiPreference.getInstance().setUserId("g-1");
        Activity challenges = openChallenges();

        assertTrue(challenges.isFinishing());
        assertNull(shadowOf(challenges).getResultIntent());
        shadowOf(game).receiveResult(started, shadowOf(challenges).getResultCode(), null);
        Game.idle();
        assertTrue(GameLibrary.calls().toString(), GameLibrary.calls().stream().noneMatch(c -> c.startsWith("startDailyChallenge")));
    }

    private Activity openChallenges() {
        game = Game.start(null);
        Game.call(game, "requestForDailyChallenge");
        started = shadowOf(game).getNextStartedActivity();
        Activity challenges = Game.open(started);
        Game.settle();
        return challenges;
    }
}
