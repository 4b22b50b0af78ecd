package com.briberex.jalebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.briberex.jalebi.preference.JalebiPreference;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standins.ProbeServer;
import standins.Servers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    private static final String INVITE = "Play Jalebi with me, the word game!";
    /**
     * The package name is appended to this to build a store link.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @After
    public void tearDown() {
        GameLibrary.reset();
        FirebaseAnalytics.reset();
        // Tests point the probe elsewhere; restoring it keeps the next test's internet check
        // working.
        System.setProperty("jalebi.probe", Servers.probe.url());
    }

    @Test
    public void saveDataIsBackedUpToStorageAndHandedBackToTheGame() throws IOException {
        JalebiActivity activity = Game.start(null);
        Game.call(activity, "fetchJsonData");
        // Before anything is saved, the game is handed two empty strings.
        assertTrue(GameLibrary.calls().contains("getJsonData(, )"));

        Game.call(activity, "sendJsonData", "{\"a\":1}", "{\"b\":2}");
        File storage = Environment.getExternalStorageDirectory();
        // The two saves are hidden dot files at the root of external storage.
        assertEquals("{\"a\":1}", new String(Files.readAllBytes(new File(storage, ".stats_v1.json").toPath())));
        assertEquals("{\"b\":2}", new String(Files.readAllBytes(new File(storage, ".wordhuntgamedata_v1.json").toPath())));
        Game.call(activity, "fetchJsonData");
        // Read back, each file ends with a newline that was not written.
        assertTrue(GameLibrary.calls().contains("getJsonData({\"a\":1}\n, {\"b\":2}\n)"));
    }

    @Test
    public void storagePermissionIsAskedOnceADenialShowsTheStorageDialogAndAGrantReloadsTheData() {
        JalebiActivity activity = Game.start(null);
        List<String> calls = GameLibrary.calls();
        Game.call(activity, "showStoragePermissionDailog");
        // This flag is what keeps a second call from asking again.
        assertTrue(JalebiPreference.getInstance().getStoragePermissionDialogStatus());
        answer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Storage permission", title.getText().toString());
        // After a denial, asking again starts no request and makes no game call.
        Game.call(activity, "showStoragePermissionDailog");
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertEquals(calls, GameLibrary.calls());

        Game.call(activity, "requestWritePermission");
        answer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        // A grant makes exactly these three game calls, in this order.
        calls.addAll(Arrays.asList("getJsonData(, )", "reloadData()", "enableShareButton()"));
        assertEquals(calls, GameLibrary.calls());
    }

    @Test
    public void achievementScreenshotIsCopiedToStorageAndShared() throws IOException {
        JalebiActivity activity = Game.start(null);
        Game.call(activity, "shareScreenShot", "3", "achievement");
        // The first share only asks for the permission, because no screenshot exists yet.
        answer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "screenshot.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clearing leaves the share chooser as the next started activity.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        Game.call(activity, "shareScreenShot", "3", "achievement");
        Intent send = shared(activity);
        File png = new File(Environment.getExternalStorageDirectory(), "WH/jalebi_achievement.png");
        assertTrue(png.length() > 0);
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(INVITE + " " + STORE + "com.briberex.jalebi", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(GameLibrary.calls().contains("enableShareButton()"));
    }

    @Test
    public void textSharesCarryTheGamesMessages() {
        JalebiActivity activity = Game.start(null);
        Game.call(activity, "shareMessage", "Beat my score", "https://jalebi.example/c/7");
        // The message and the link are joined by a newline.
        assertEquals("Beat my score\nhttps://jalebi.example/c/7", shared(activity).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("DailyQuizShare", FirebaseAnalytics.getLoggedEvents().get(FirebaseAnalytics.getLoggedEvents().size() - 1).name);
        Game.call(activity, "shareGame");
        assertEquals("Play Daily Challenge win rewards\n" + STORE + "com.briberex.jalebi", shared(activity).getStringExtra(Intent.EXTRA_TEXT));
        GameLibrary.answer("getShareDisplaymessageStr", "I scored 90");
        Game.call(activity, "challengeGameOver");
        assertEquals("I scored 90\nhttps://jalebi.example/challenge", shared(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messageShareGoesToSmsTheAppOrItsStorePage() {
        JalebiActivity activity = Game.start(null);
        // "message" goes to SMS with the invite text, and the call returns 1.
        assertEquals(1, Game.call(activity, "messageShare", "message", "x", "0"));
        Intent sms = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertEquals(INVITE + " " + STORE + "com.briberex.jalebi", sms.getStringExtra("sms_body"));

        Game.call(activity, "messageShare", "com.whatsapp", "x", "1");
        // An app that is not installed gets its store page.
        assertEquals(STORE + "com.whatsapp", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        Game.install("com.whatsapp");
        Game.call(activity, "messageShare", "com.whatsapp", "x", "1");
        Intent send = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        // An installed app receives the invite and a short link.
        assertEquals(INVITE + " https://invite.example/U2si", send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(send, Activity.RESULT_OK, null);
        Game.idle();
        Game.call(activity, "messageShare", "com.whatsapp", "x", "1");
        // An OK result reports true and a cancel reports false; between them the game is asked for
        // the invitation text.
        shadowOf(activity).receiveResult(shadowOf(activity.getApplication()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Game.idle();
        // Only the tail of the recorded calls is checked.
        assertTrue(GameLibrary.calls().toString().endsWith("shareStatusOnOtherApp(true), getNotificationText(GameShareInvitation), shareStatusOnOtherApp(false)]"));
    }

    @Test
    public void linksOpenTheAppOrTheStore() {
        JalebiActivity activity = Game.start(null);
        Game.call(activity, "openPlaystoreApp", "com.example.app");
        assertEquals(STORE + "com.example.app", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        Game.install("com.example.app");
        Game.call(activity, "openPlaystoreApp", "com.example.app");
        assertEquals("com.example.app.Main", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // a device with a browser and no store app: the store page opens in the browser
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + "com.briberex.jalebi")), browser);
        Game.call(activity, "OpenInStore");
        assertEquals(STORE + "com.briberex.jalebi", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void internetCountsWhenItsOwnProbeGot204() throws IOException {
        JalebiActivity activity = Game.start(null);
        assertEquals(true, Game.call(activity, "isInternetAvailable"));
        // The probe requests /generate_204, and only a 204 answer counts as online.
        assertTrue(Servers.probe.requests().contains("/generate_204"));

        // a captive portal redirects the probe; with no route the probe fails
        System.setProperty("jalebi.probe", new ProbeServer(302).url());
        assertEquals(false, Game.call(activity, "isInternetAvailable"));
        // Nothing listens on port 1 of the loopback address, so the connection fails.
        System.setProperty("jalebi.probe", "http://127.0.0.1:1/generate_204");
        assertEquals(false, Game.call(activity, "isInternetAvailable"));

        // The default qualifiers give a phone-sized screen.
        assertEquals(false, Game.call(activity, "isTablet"));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(false, Game.call(activity, "isNetworkAvailable"));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreensAreTablets() {
        JalebiActivity activity = Game.start(null);
        assertEquals(true, Game.call(activity, "isTablet"));
        assertEquals(true, Game.call(activity, "isTabletDevice"));
    }

    @Test
    public void purchasesStopAtTheStoreCallAndTheSignatureCheckFailsOnAnotherSigner() {
        JalebiActivity activity = Game.start(null);
        Game.call(activity, "onRemoveAds");
        Game.call(activity, "onInAppCoins", "4");
        Game.call(activity, "onInAppMiniRoll");
        // No purchase reports success, because each one stops at the store call.
        assertFalse(GameLibrary.calls().toString().contains("onInAppPurchaseSuccess"));
        assertEquals("INR 10", Game.call(activity, "getPrice", "5"));
        // The test build is signed by a signer other than the one the check expects.
        assertEquals(false, Game.call(activity, "checkSignature"));
        assertEquals("IAP_PIRATE", FirebaseAnalytics.getLoggedEvents().get(FirebaseAnalytics.getLoggedEvents().size() - 1).name);
    }

    /** The inner intent of the share chooser started last. */
    private static Intent shared(Activity activity) {
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Answers the permission request started last as the user does on the system's dialog. */
    private static void answer(Activity activity, String permission, int result) {
        Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
        // This checks that the request named the expected permission first.
        assertEquals(permission, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // The grant is recorded first, so later permission checks see it.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        // The result carries the same extras as the system's permission dialog.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        Game.idle();
    }
}
