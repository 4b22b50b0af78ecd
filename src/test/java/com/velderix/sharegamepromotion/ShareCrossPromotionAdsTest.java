package com.velderix.sharegamepromotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberex.jalebi.Game;
import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.R;
import com.facebook.FacebookActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import standins.ShareImageServer;

@RunWith(RobolectricTestRunner.class)
public class ShareCrossPromotionAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private JalebiActivity game;

    @After
    public void tearDown() {
        ShareImageServer.stop();
        GameLibrary.reset();
        FirebaseAnalytics.reset();
    }

    @Test
    public void fetchedImageIsKeptShownAndClosed() {
        InGameAdActivity screen = openShareScreen();
        // The fetch sends the id and number given to initialize, here "42" and 3.
        assertEquals("[id=42&lan=3]", ShareImageServer.requests().toString());
        byte[] image = screen.getIntent().getByteArrayExtra("bitmap_ADBg");
        SharedPreferences prefs = game.getSharedPreferences("CP_DATE", 0);
        // The image is stored as the text of Arrays.toString, e.g. "[1, 2, 3]" for a three-byte
        // array.
        assertEquals(Arrays.toString(image), prefs.getString("adImage", null));
        // The saved share URL is the server's setting with "getimage?" swapped for "jalebi".
        assertEquals(System.getProperty(ShareImageServer.SETTING).replace("getimage?", "jalebi"),
                prefs.getString("shareURL", null));
        assertEquals("jalebi_share_1png", prefs.getString("imageName", null));
        ImageView shown = screen.findViewById(R.id.ad_image);
        assertEquals(120, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // Showing the screen logs a view event; language 3 is logged as HINDI.
        assertEquals("ShareImageViewed HINDI", lastEvent());

        // A fresh instance loads from the prefs alone, with no request, and shows the same bytes.
        ShareCrossPromotionAds saved = new ShareCrossPromotionAds();
        saved.loadfromSavedAd(game);
        assertTrue(saved.isAdLoaded());
        saved.showAd();
        assertArrayEquals(image, shadowOf(app).getNextStartedActivity().getByteArrayExtra("bitmap_ADBg"));

        screen.findViewById(R.id.popupcancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("ShareImageSkiped HINDI", lastEvent());
    }

    @Test
    public void shortImageUrlNamesTheImageByItsFile() {
        game = Game.start(null);
        // With only the server before the file name, the image is still named from its file.
        assertTrue(fetch(200, ShareImageServer.data().replaceAll("\"imageUrl\": \"[^\"]*/", "\"imageUrl\": \"{server}/")).isAdLoaded());
        assertEquals("jalebi_share_1png", game.getSharedPreferences("CP_DATE", 0).getString("imageName", null));
    }

    @Test
    public void answerOtherThan200LoadsNothing() {
        game = Game.start(null);
        // A 404 in the JSON body fails like an HTTP 500; neither may leave an image saved.
        String notFound = ShareImageServer.data().replace("\"statusCode\": 200", "\"statusCode\": 404");
        for (int status : new int[]{500, 200}) {
            ShareCrossPromotionAds ads = fetch(status, notFound);
            assertFalse(ads.isAdLoaded());
            assertFalse(game.getSharedPreferences("CP_DATE", 0).contains("adImage"));
        }
    }

    @Test
    public void shareSendsImageAndUrlToTheAppPickedInTheSheet() throws IOException {
        InGameAdActivity screen = openShareScreen();
        screen.findViewById(R.id.button).performClick();
        // Without the storage permission the first tap only asks for it, with request code 1.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.applicationInfo = install("com.example.chat").applicationInfo;
        // One app answers image/png sends, so the sheet lists one item, named by its package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), chat);
        screen.findViewById(R.id.button).performClick();
        Game.idle();
        GridView sheet = screen.findViewById(R.id.bottom_sheet);
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(sheet);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        TextView name = sheet.getAdapter().getView(0, null, sheet).findViewById(R.id.itemname);
        assertEquals("com.example.chat", name.getText().toString());

        // Picking an app hides the sheet and sends the share to that app only.
        sheet.performItemClick(null, 0, 0);
        Game.idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, behavior.getState());
        assertSent("com.example.chat", screen);
        assertEquals("ShareImageShared HINDI", lastEvent());

        screen.findViewById(R.id.button).performClick();
        Game.idle();
        // Back with the sheet open closes the sheet, not the screen.
        screen.onBackPressed();
        Game.idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, behavior.getState());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void appButtonsShareToTheirAppOrSayItIsNotInstalled() throws IOException {
        InGameAdActivity screen = openShareScreen();
        int[] buttons = {R.id.button_whatsapp, R.id.button_instagram, R.id.button_facebook};
        for (int button : buttons) {
            screen.findViewById(button).performClick();
        }
        // With none of the three apps installed, each tap only shows a toast.
        assertEquals(3, shadowOf(app).getShownToasts().size());
        assertEquals("Application not installed.", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        install("com.whatsapp");
        install("com.facebook.katana");
        screen.findViewById(R.id.button_whatsapp).performClick();
        assertSent("com.whatsapp", screen);
        // no gallery to save the image into: the URL goes alone
        ShadowContentResolver.registerProviderInternal("media", null);
        screen.findViewById(R.id.button_whatsapp).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getIntent().getStringExtra("shareURL"), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(sent.hasExtra(Intent.EXTRA_STREAM));
        // Facebook shares through the SDK's FacebookActivity, with the share URL as the link, even
        // though the Facebook app is installed.
        screen.findViewById(R.id.button_facebook).performClick();
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals(screen.getIntent().getStringExtra("shareURL"), facebook
                .getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
    }

    /** The app was sent the share URL and the image saved in the gallery. */
    private void assertSent(String packageName, InGameAdActivity screen) throws IOException {
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(packageName, sent.getPackage());
        assertEquals("image/png", sent.getType());
        assertEquals(screen.getIntent().getStringExtra("shareURL"), sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // One readable byte shows the image was written where the URI points.
        try (InputStream saved = app.getContentResolver().openInputStream(image)) {
            assertTrue(saved.read() >= 0);
        }
    }

    private InGameAdActivity openShareScreen() {
        game = Game.start(null);
        fetch(200, ShareImageServer.data()).showAd();
        return (InGameAdActivity) Game.open(shadowOf(app).getNextStartedActivity());
    }

    /** A game's fetch, with the stand-in answering this status and JSON. */
    private ShareCrossPromotionAds fetch(int status, String json) {
        ShareImageServer.start(status, json);
        ShareCrossPromotionAds ads = new ShareCrossPromotionAds();
        ads.initialize(game, "42", 3);
        // the answer comes back on a Volley thread, which hands it to the main thread
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            LockSupport.parkNanos(1_000_000);
        }
        Game.idle();
        return ads;
    }

    private PackageInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    private static String lastEvent() {
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getLoggedEvents();
        // Throws when nothing was logged.
        FirebaseAnalytics.LoggedEvent last = events.get(events.size() - 1);
        // Name and language, e.g. "ShareImageViewed HINDI".
        return last.name + " " + last.params.getString("language");
    }
}
