package com.velderix.crosspromotiontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.briberex.jalebi.Game;

import org.cocos2dx.lib.GameLibrary;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standins.CrossPromotionServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** On the start's data: Word Trail, Jalebi (this app, so installed), then a malformed entry. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {

    /**
     * The first app in the data; it is not installed at start.
     */
    private static final String WORD_TRAIL = "com.example.wordtrail";

    /**
     * Listener calls may come from Volley's threads while await reads the list on the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * One proxy serves both listener kinds and records the method name plus its first argument,
     * e.g. "onCPAdFailedtoLoad(2)".
     */
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{CrossPromotionAdListeners.class, RewardedCrossPromotionAdListeners.class},
            (proxy, method, args) -> {
                events.add(method.getName() + (args == null ? "" : "(" + args[0] + ")"));
                return null;
            });
    private final Application app = RuntimeEnvironment.getApplication();
    private String json;
    private CrossPromotionServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Relative to the working directory of the test run.
        json = Files.readString(new File("stubs/servers/data/crosspromotion.json").toPath());
        server = serve(json);
        game = Game.start(null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GameLibrary.reset();
        // Static state that would carry over into the next test.
        AdService.installedPackageName = null;
        RewardedAdService.installedPackageName = null;
        for (Class<?> engine : new Class<?>[]{CrossPromotionAds.class, RewardedCrossPromotionAds.class}) {
            Field instance = engine.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null); // the next test is a new process
        }
    }

    @Test
    public void adLoadsShowsAndRewardsTheClickAndTheInstall() {
        CrossPromotionAds ads = loadAd();
        assertTrue(ads.isAdLoaded());

        ads.showAd();
        Activity screen = Game.open(shadowOf(app).getNextStartedActivity());
        assertEquals("Word Trail", text(screen, R.id.text_appname));
        assertEquals("Install", text(screen, R.id.button_install));
        screen.findViewById(R.id.button_install).performClick();
        // Install finishes the ad screen and opens a link whose last path segment is the package.
        assertTrue(screen.isFinishing());
        assertEquals(WORD_TRAIL, shadowOf(app).getNextStartedActivity().getData().getLastPathSegment());
        installAfterClick(AdService.class);
        // The click rewards 50; the install, seen afterwards, rewards 0.
        assertEquals(Arrays.asList("onCPAdFailedtoLoad(2)", "onCPAdLoaded", "onCPAdOpened",
                "onCPAdLeftApplication", "onCPAdRewarded(50)", "onCPAdRewarded(0)"), events);
    }

    @Test
    public void rewardedAdSkipsInstalledAppsAndShowsTheRewardInTheGameLanguage() {
        RewardedCrossPromotionAds ads = RewardedCrossPromotionAds.getInstance();
        ads.setListener((RewardedCrossPromotionAdListeners) listener);
        ads.setGameCurrency(10);
        // Language 4 makes the portrait image load from the hindi file, as the request shows.
        ads.setGameLanguage(4);
        ads.initialize(game, server.url());
        await("onRCPAdFailedtoLoad(2)", "onRCPAdLoaded");
        assertTrue(server.requests().contains("GET /images/wordtrail_portrait_hindi.png"));

        ads.showAd();
        Activity screen = Game.open(shadowOf(app).getNextStartedActivity());
        // The description carries the same 500 that the listener is rewarded with.
        assertEquals("इंस्टॉल करें और 500 जलेबी पाएं।", text(screen, R.id.text_description));
        // A tap on the background opens a view intent, like the install button.
        screen.findViewById(R.id.image_adbg).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // Jalebi stays skipped, so Word Trail comes again: a second click gives no reward
        ads.loadAd(game);
        await("onRCPAdFailedtoLoad(2)", "onRCPAdLoaded", "onRCPAdOpened", "onRCPAdLeftApplication",
                "onRCPAdRewarded(500)", "onRCPAdLoaded");
        ads.showAd();
        Game.open(shadowOf(app).getNextStartedActivity()).findViewById(R.id.button_install).performClick();
        assertEquals("You already rewarded for this game..", ShadowToast.getTextOfLatestToast());

        installAfterClick(RewardedAdService.class);
        assertEquals(Arrays.asList("onRCPAdFailedtoLoad(2)", "onRCPAdLoaded", "onRCPAdOpened",
                "onRCPAdLeftApplication", "onRCPAdRewarded(500)", "onRCPAdLoaded", "onRCPAdOpened",
                "onRCPAdLeftApplication", "onRCPAdRewarded(0)"), events);
    }

    @Test
    public void installedAppIsPlayedAndTheAdClosesOnNoThanksAndBack() {
        CrossPromotionAds ads = loadAd();
        ads.loadAd(game); // the next app in turn: Jalebi
        await("onCPAdFailedtoLoad(2)", "onCPAdLoaded", "onCPAdLoaded");
        ads.showAd();
        Intent show = shadowOf(app).getNextStartedActivity();
        Activity screen = Game.open(show);
        // For an installed app the button plays it and launches this package.
        assertEquals("Play Now", text(screen, R.id.button_install));
        screen.findViewById(R.id.button_install).performClick();
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        screen.findViewById(R.id.button_nothanks).performClick();
        // Reopening the same intent and pressing back closes it too. Neither close leaves the app.
        Game.open(show).onBackPressed();
        assertEquals(Arrays.asList("onCPAdFailedtoLoad(2)", "onCPAdLoaded", "onCPAdLoaded", "onCPAdOpened",
                "onCPAdLeftApplication", "onCPAdClosed", "onCPAdOpened", "onCPAdClosed"), events);
    }

    @Test
    public void loadFailuresAreReportedWithTheirCodes() throws Exception {
        CrossPromotionAds.getInstance().setListener((CrossPromotionAdListeners) listener);
        CrossPromotionAds.getInstance().initialize(game, server.url() + "/none");
        await("onCPAdFailedtoLoad(1)");
        CrossPromotionServer empty = serve("{}");
        CrossPromotionAds.getInstance().initialize(game, empty.url());
        await("onCPAdFailedtoLoad(1)", "onCPAdFailedtoLoad(5)");
        empty.stop();

        events.clear();
        server.stop();
        // A missing icon fails with 4, and no ad counts as loaded.
        server = serve(json.replace("wordtrail_icon.png", "none.png"));
        RewardedCrossPromotionAds ads = RewardedCrossPromotionAds.getInstance();
        ads.setListener((RewardedCrossPromotionAdListeners) listener);
        ads.initialize(game, server.url());
        await("onRCPAdFailedtoLoad(2)", "onRCPAdFailedtoLoad(4)");
        assertFalse(ads.isAdLoaded());

        // two apps, both installed after the fetch: none is left to load
        events.clear();
        JSONObject wordTrail = new JSONObject(json).getJSONObject("word_trail");
        server.stop();
        // Two entries that differ only in package.
        server = serve(new JSONObject().put("word_trail", wordTrail)
                .put("other", new JSONObject(wordTrail.toString()).put("package", "com.example.other")).toString());
        ads.initialize(game, server.url());
        await("onRCPAdLoaded");
        Game.install(WORD_TRAIL);
        Game.install("com.example.other");
        ads.loadAd(game);
        // Both apps are installed after the fetch, so the next load finds nothing and reports 5.
        await("onRCPAdLoaded", "onRCPAdFailedtoLoad(5)");
    }

    /** The malformed entry fails the list; the game's next load takes the apps before it (Word Trail first). */
    private CrossPromotionAds loadAd() {
        CrossPromotionAds ads = CrossPromotionAds.getInstance();
        ads.setListener((CrossPromotionAdListeners) listener);
        ads.initialize(game, server.url());
        await("onCPAdFailedtoLoad(2)");
        ads.loadAd(game);
        await("onCPAdFailedtoLoad(2)", "onCPAdLoaded");
        return ads;
    }

    /** The service the first click started runs; Word Trail gets installed and the next minute's tick rewards it. */
    private void installAfterClick(Class<? extends Service> service) {
        Intent started = shadowOf(app).getNextStartedService();
        while (started.getComponent() == null) { // the SDKs' own services
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(service.getName(), started.getComponent().getClassName());
        // restarted after its process was killed, a sticky service gets no intent
        Service restarted = Robolectric.buildService(service).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
        // Started with the recorded intent, the service stores the clicked package under "package"
        // + name.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        Game.idle();
        assertEquals(WORD_TRAIL, prefs().getString("package" + WORD_TRAIL, null));
        Game.install(WORD_TRAIL);
        // The minute tick moves that entry to "clicked" and "installedpackage" once the app is
        // installed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(WORD_TRAIL, prefs().getString("clicked" + WORD_TRAIL, null));
        assertEquals(WORD_TRAIL, prefs().getString("installedpackage" + WORD_TRAIL, null));
        assertFalse(prefs().contains("package" + WORD_TRAIL));
    }

    /**
     * Runs the main looper until the listener got these calls: Volley answers from other threads,
     * and its image loader hands the images over 100 ms later.
     */
    private void await(String... expected) {
        // A 10 s wall-clock limit. The loop stops as soon as enough calls have arrived, and the
        // exact list is compared, so any extra or wrong call fails.
        long end = System.currentTimeMillis() + 10_000;
        while (events.size() < expected.length && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertEquals(Arrays.asList(expected), events);
    }

    private static CrossPromotionServer serve(String json) throws Exception {
        // Images are served from this directory.
        return new CrossPromotionServer(json, new File("stubs/servers/data/crosspromotion"));
    }

    private SharedPreferences prefs() {
        // 0 is MODE_PRIVATE.
        return app.getSharedPreferences("CrossPromotion", 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
