package com.briberex.jalebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.GridView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationRoutingTest {

    @After
    public void tearDown() {
        // The game library's call record is static, so it is cleared after each test.
        GameLibrary.reset();
    }

    @Test
    public void promotionTapOpensTheNotificationScreenWhoseActionGoesToTheGame() {
        // The extras are those a tapped promotion notification brings, type "10" with its action
        // text.
        JalebiActivity game = Game.start(new Intent().putExtra("type", "10").putExtra("action_text", "Play"));
        Game.call(game, "initialize");
        // The notification screen is picked up from what the app started by the time initialize
        // has run.
        Activity screen = Game.open(started());

        assertEquals(NotificationActivity.class, screen.getClass());
        assertEquals("CLOSE", ((Button) screen.findViewById(R.id.button_close)).getText());
        screen.findViewById(R.id.button_action).performClick();
        Game.idle();
        // The action reaches the game through the game library, so its call record shows it.
        assertTrue(GameLibrary.calls().contains("showDailychallenge()"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newIntentOpensThePromoUrlAndNothingWithoutOneOrPastTypeFifteen() {
        JalebiActivity game = Game.start(null);
        game.onNewIntent(new Intent().putExtra("type", "04").putExtra("promo_url", "https://example.com/p"));
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/p", view.getDataString());

        // Neither of these starts anything: one has no promo URL, and "16" is past fifteen.
        game.onNewIntent(new Intent().putExtra("type", "04"));
        game.onNewIntent(new Intent().putExtra("type", "16").putExtra("promo_url", "https://example.com/p"));
        assertNull(started());
    }

    @Test
    public void closeFinishesAndTheUrlTypeOpensThePromoUrl() {
        Game.start(null);
        // Type "14" is the URL type, whose action opens the promo URL.
        Activity closed = Game.open(notification("14"));
        closed.findViewById(R.id.button_close).performClick();
        assertTrue(closed.isFinishing());
        assertNull(started());

        Activity screen = Game.open(notification("14"));
        screen.findViewById(R.id.button_action).performClick();
        assertEquals("https://example.com/p", started().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareSendsThePromotionImageToTheChosenAppAndFacebookGetsTheShareDialog() {
        Game.start(null);
        addShareTarget("com.example.chat", "Chat");
        addShareTarget("com.facebook.katana", "Facebook");
        Activity screen = Game.open(notification("15"));

        Intent send = shareWith(screen, 0);
        // The share sheet is fully open once an app has been chosen.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(screen.findViewById(R.id.layout_bottom_sheet)).getState());
        assertEquals("com.example.chat", send.getPackage());
        assertEquals("Come play\nhttps://example.com/p", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
        // Facebook does not get the send intent; it gets the Facebook share dialog.
        assertEquals("com.facebook.FacebookActivity", choose(screen, 1).getComponent().getClassName());
    }

    /**
     * Taps the share action: the first tap asks for storage, which the user allows, the next opens
     * the share sheet, where the app at this position is chosen. Returns the intent then started.
     */
    public static Intent shareWith(Activity screen, int position) {
        screen.findViewById(R.id.button_action).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request is itself recorded as a started activity, so it is consumed here
        // before the chooser's intent.
        started();  // the permission request
        // Android grants internet at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        screen.findViewById(R.id.button_action).performClick();
        Game.idle();
        return choose(screen, position);
    }

    private static Intent choose(Activity screen, int position) {
        GridView grid = screen.findViewById(R.id.gridview_apps);
        // The item view comes from the adapter, so the tap goes through the grid's click listener.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        return started();
    }

    /** An installed app that takes a shared image, as the share sheets query them. */
    public static void addShareTarget(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        // Only intents with ACTION_SEND and type "image/png" resolve to this app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), info);
    }

    private static Intent notification(String type) {
        return new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("type", type)
                .putExtra("promo_url", "https://example.com/p").putExtra("share_message", "Come play")
                .putExtra("promo_image_url", "https://example.com/p.png");
    }

    /**
     * Each call removes the intent it returns, and gives null once none is left.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
