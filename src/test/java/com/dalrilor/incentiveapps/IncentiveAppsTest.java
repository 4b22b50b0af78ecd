package com.dalrilor.incentiveapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.briberex.jalebi.Game;
import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.preference.JalebiPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standins.GameBackend;

@RunWith(RobolectricTestRunner.class)
public class IncentiveAppsTest {

    @Rule
    public final TestRule process = Game.newProcess();

    private final Context app = RuntimeEnvironment.getApplication();
    private final GameBackend backend = GameBackend.start().use("{\"players\": [], \"incentiveTexts\": "
            + "{\"title\": \"Earn\", \"subTitle\": \"\", \"desc\": \"\", \"makeSure\": \"\", \"noThanks\": \"No thanks\"},"
            + " \"incentiveApps\": [{\"id\": \"com.example.installed\", \"name\": \"Installed\", \"jalebies\": 50},"
            + " {\"id\": \"com.example.wordhunt\", \"name\": \"Word Hunt\", \"jalebies\": 500,"
            + " \"trackUrl\": \"https://store.example/wordhunt\"}, {\"id\": \"com.example.quiz\", \"name\": \"Quiz\", \"jalebies\": 50}]}");

    @Test
    public void installingAnOfferedAppEarnsItsReward() {
        shadowOf(app.getPackageManager()).addPackage("com.example.installed");
        JalebiPreference.getInstance().setUserId("g-1");
        JalebiActivity game = Game.start(null);
        Game.call(game, "showIncentivisePopUp", "2");
        Activity offers = Game.open(shadowOf(game).getNextStartedActivity());
        Game.settle();

        RecyclerView list = offers.findViewById(R.id.recyclerview_apps);
        assertEquals("only the offers not installed yet", 2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("both offers on the screen", 2, list.getChildCount());
        list.getChildAt(0).performClick();
        Game.settle();
        assertEquals("https://store.example/wordhunt", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(offers.isFinishing());

        install("com.example.wordhunt");

        assertEquals(Arrays.asList("POST /incentiveapps2?id=g-1&package=com.briberex.jalebi&lan=0&type=2",
                "POST /incentivestart?id=g-1&package=com.example.wordhunt&type=2",
                "POST /validateincentiveapps?id=g-1&package=com.example.wordhunt&type=2"), backend.requests());
        Notification reward = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1016);
        assertEquals("You have earned 500 jalebies", reward.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(500, Game.call(game, "getIncentiveCoins"));
        assertEquals(0, Game.call(game, "getIncentiveCoins"));

        // uninstalled, it is offered again, but the backend refuses to start it once more
        shadowOf(app.getPackageManager()).removePackage("com.example.wordhunt");
        Game.call(game, "showIncentivisePopUp", "2");
        offers = Game.open(shadowOf(game).getNextStartedActivity());
        Game.settle();
        list = offers.findViewById(R.id.recyclerview_apps);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        Game.settle();
        assertEquals("Conflict", ShadowToast.getTextOfLatestToast());
        assertFalse(offers.isFinishing());
    }

    @Test
    public void anInstallTheBackendRefusesEarnsNothing() {
        JalebiActivity game = Game.start(null);
        // the offer screen kept the tapped offer, but the backend never started it
        app.getSharedPreferences("Incentive", Context.MODE_PRIVATE).edit().putString("userid", "g-1")
                .putString("app", "com.example.wordhunt").putLong("jalebies", 500).putInt("type", 2).apply();

        install("com.example.wordhunt");

        assertEquals("[POST /validateincentiveapps?id=g-1&package=com.example.wordhunt&type=2]", backend.requests().toString());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1016));
        assertEquals(0, Game.call(game, "getIncentiveCoins"));
    }

    private void install(String packageName) {
        shadowOf(app.getPackageManager()).addPackage(packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .setClass(app, ApplicationInstallReceiver.class));
        Game.settle();
    }
}
