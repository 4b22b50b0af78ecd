package com.briberex.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.briberex.jalebi.Game;
import com.briberex.jalebi.NotificationRoutingTest;
import com.briberex.jalebi.R;
import com.briberex.jalebi.preference.JalebiPreference;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {

    @After
    public void tearDown() {
        GameLibrary.reset();
        FirebaseAnalytics.reset();
        JalebiPreference.getInstance().setLanguageId("ENGLISH");
    }

    @Test
    public void showsTheLanguagesPromotionInTheWebPlayerAndItsActionGoesToTheGame() {
        JalebiPreference.getInstance().setLanguageId("HINDI");
        Game.start(null);
        PromoDataResponse response = new PromoDataResponse();
        response.ENGLISH = promotion("FREE_JALEBI", "Free");
        response.HINDI = promotion("SHOP_JALEBI", "खरीदें");
        Activity screen = open(response);

        assertEquals("https://www.youtube.com/embed/vid42",
                shadowOf((WebView) screen.findViewById(R.id.yuu_player)).getLastLoadedUrl());
        Button action = screen.findViewById(R.id.button_action);
        assertEquals("खरीदें", action.getText());
        assertEquals(Color.YELLOW, ((ColorDrawable) action.getBackground()).getColor());
        assertEquals(Color.BLACK, action.getCurrentTextColor());
        action.performClick();
        Game.idle();
        assertTrue(GameLibrary.calls().contains("showBuyCoinsPopUp()"));
        FirebaseAnalytics.LoggedEvent event = FirebaseAnalytics.getLoggedEvents().get(FirebaseAnalytics.getLoggedEvents().size() - 1);
        assertEquals("CP_CONVERSION", event.name);
        assertEquals("खरीदें", event.params.getString("PERAM_ACTION"));
        assertEquals("spring", event.params.getString("PERAM_CAMPAIGN"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withTheYouTubeAppItsPlayerShowsTheVideoAndTheUrlActionOpensTheUrl() {
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);
        Game.start(null);
        PromoDataResponse response = new PromoDataResponse();
        response.ENGLISH = promotion("URL", "Open");
        Activity screen = open(response);

        assertEquals("YouTube video vid42", ((TextView) screen.findViewById(R.id.youtube_player)).getText());
        assertEquals(View.GONE, screen.findViewById(R.id.yuu_player).getVisibility());
        screen.findViewById(R.id.button_action).performClick();
        assertEquals("https://example.com/offer", started().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareSendsToTheChosenAppAndCloses() {
        Game.start(null);
        NotificationRoutingTest.addShareTarget("com.example.chat", "Chat");
        NotificationRoutingTest.addShareTarget("com.example.mail", "Mail");
        PromoDataResponse response = new PromoDataResponse();
        response.ENGLISH = promotion("SHARE", "Share");
        Activity screen = open(response);
        // a cell the grid recycles shows the app of its new place
        GridView grid = screen.findViewById(R.id.gridview_apps);
        View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals("Mail", ((TextView) cell.findViewById(R.id.itemname)).getText().toString());

        Intent send = NotificationRoutingTest.shareWith(screen, 0);
        assertEquals("com.example.chat", send.getPackage());
        assertEquals("Play now\nhttps://example.com/share", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
        assertTrue(screen.isFinishing());
    }

    private static PromotionElements promotion(String action, String actionText) {
        PromotionElements p = new PromotionElements();
        p.video_url = "vid42";
        p.action_new = action;
        p.actbuttontext = actionText;
        p.actbuttoncolor = "#FFFF00";
        p.actbuttontextcolor = "#000000";
        p.clsbuttontext = "Close";
        p.clsbuttoncolor = "#FFFFFF";
        p.clsbuttontextcolor = "#000000";
        p.action_url = "https://example.com/offer";
        p.sharetext = "Play now";
        p.shareurl = "https://example.com/share";
        p.campaign = "spring";
        return p;
    }

    /** Opens the promotion as Android does for an intent carrying the response. */
    private static Activity open(PromoDataResponse response) {
        return Game.open(new Intent(RuntimeEnvironment.getApplication(), PromotionActivity.class)
                .putExtra("response", response));
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
