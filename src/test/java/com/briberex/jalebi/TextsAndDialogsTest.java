package com.briberex.jalebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briberex.jalebi.constant.AppConstants;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TextsAndDialogsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        GameLibrary.reset();
        FirebaseAnalytics.reset();
        FirebaseMessaging.reset();
        // Activating an empty map leaves the next test with default config values.
        FirebaseRemoteConfig.activate(Map.of());
    }

    @Test
    public void chosenLanguageMovesTheTopicAndIsKept() {
        JalebiActivity activity = Game.start(null);
        Game.call(activity, "selectedlanguage", "HINDI");
        Game.call(activity, "selectedlanguage", "TAMIL");

        // Picking a new language drops the previous topic, so only the last one stays subscribed.
        assertEquals("[TAMIL]", FirebaseMessaging.getSubscribedTopics().toString());
        assertEquals("TAMIL", Game.call(activity, "getSelectedLanguage"));
        assertEquals("TAMIL", FirebaseAnalytics.getUserProperties().get("app_language"));
        // Each of the language ids 0 to 9 must round-trip through selection.
        for (int id = 0; id <= 9; id++) {
            Game.call(activity, "selectedlanguage", AppConstants.getLanguageString(id));
            assertEquals(AppConstants.getLanguageString(id), Game.call(activity, "getSelectedLanguage"));
        }
    }

    @Test
    public void gameReadsTheRemoteConfigValuesAndAnOlderInstallIsToldToUpgrade() {
        Map<String, String> config = new HashMap<>(Map.of("Hint_Bonus", "5_9_2", "Quiz_Jalebies", "4_3", "dailychallenge_language_status", "10101010101",
                "dailychallenge_reward", "20_4", "invite_friend_value", "15_6", "referral_reward", "30_2000_5_50",
                "ads_delay_insecs", "90", "versionCode", "600"));
        FirebaseRemoteConfig.activate(config);
        // the server has changed a value since: the start fetches and reads it
        config.put("Hint_Bonus", "7_1_1");
        FirebaseRemoteConfig.publish(config);
        // An installed version of 599, below the config's 600, brings up the upgrade dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 599;
        JalebiActivity activity = Game.start(null);

        assertEquals("7_1_1", Game.call(activity, "getBonusTimeString"));
        assertEquals("4_3", Game.call(activity, "getQuizJalebis"));
        assertEquals("10101010101", Game.call(activity, "getQzEnabledString"));
        assertEquals("20_4", Game.call(activity, "getDailyChallengeRewards"));
        assertEquals("15_6", Game.call(activity, "getInviteFriendValues"));
        // The second field of referral_reward, 2000, is the referral coins.
        assertEquals(2000, Game.call(activity, "getReferalCoins"));
        assertEquals(90L, Game.call(activity, "getDurationForAds"));
        assertEquals("New version available. Do you want to download?", text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }

    @Test
    public void gameEventsReachAnalyticsWithTheBundlesBuilt() {
        JalebiActivity activity = Game.start(null);
        // Cleared after start, so only the events below are recorded.
        FirebaseAnalytics.reset();
        // Pairs named "null" are dropped; only mode, score and the trailing value of 5 end up in
        // the bundle.
        Game.call(activity, "postFirebaseAnalyticsEvent", "LevelEnd", "mode", "hunt", "null", "x", "null", "x",
                "score", "120", "null", "0", "null", "0", "null", "0", "null", "0", "5", "true");
        Game.call(activity, "sendMfEconomy", "buy", "2", "k", "p", "c", "f", "g", "500", "s1", "t1");
        Game.call(activity, "postFirebaseAnalyticsScreen", "Lobby");
        Game.call(activity, "setUserProperty", "level", "7");

        assertEquals("[LevelEnd {mode=hunt,score=120,value=5}, mf_economy {class=c,count=2,counter=buy,family=f,"
                        + "final=500,genus=g,kingdom=k,phylum=p,pid=5e1f0c2a9d3b4e67,sessionId=s1,timeStamp=t1}]",
                FirebaseAnalytics.getLoggedEvents().toString());
        assertEquals("Lobby", FirebaseAnalytics.getCurrentScreenName());
        assertEquals("7", FirebaseAnalytics.getUserProperties().get("level"));
        // The value and whether it exists are logged under the "Callback" tag.
        assertTrue(ShadowLog.getLogsForTag("Callback").stream().anyMatch(l -> l.msg.endsWith("value = [5], isValueExist = [true]")));
    }

    @Test
    public void signedInPlayerSeesTheReferralOfferInHisLanguage() {
        // A stored UserId makes the player count as signed in.
        app.getSharedPreferences("JalebiPreference", Context.MODE_PRIVATE).edit().putString("UserId", "u1").commit();
        JalebiActivity activity = Game.start(null);
        assertNull(ShadowDialog.getLatestDialog()); // the installed version is the config's
        Game.call(activity, "selectedlanguage", "HINDI");
        Game.call(activity, "showReferalPopUp", "1");

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The texts come from the Hindi set chosen above.
        assertEquals("आमंत्रित करें और जीतें", text(dialog, R.id.text_title));
        assertEquals("+25 संकेत", text(dialog, R.id.text_reward1));
        assertEquals(R.drawable.hint, shadowOf(((ImageView) dialog.findViewById(R.id.image_reward)).getDrawable())
                .getCreatedFromResId());
        dialog.findViewById(R.id.button_refernow).performClick();
        assertEquals("ReferralClicks {Type=Hints}", last(FirebaseAnalytics.getLoggedEvents()).toString());

        // Without a UserId, the referral pop-up opens the sign-in screen instead.
        app.getSharedPreferences("JalebiPreference", Context.MODE_PRIVATE).edit().remove("UserId").commit();
        Game.call(activity, "showReferalPopUp", "2");
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlinePlayerIsToldThereIsNoInternet() {
        JalebiActivity activity = Game.start(null);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Game.call(activity, "showReferalPopUp", "0");
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        // Offline, the referral shows only a toast and no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        Game.call(activity, "requestForDailyChallenge");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Please check your internet connection.", text(alert, android.R.id.message));
        // The no-internet alert has only a positive button, and it starts nothing.
        assertEquals(View.GONE, alert.findViewById(android.R.id.button2).getVisibility());
        alert.findViewById(android.R.id.button1).performClick();
        Game.idle();
        assertFalse(alert.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void claimingTheWelcomeRewardGivesTheJalebis() {
        JalebiActivity activity = Game.start(null);
        List<String> told = new ArrayList<>();
        // The callback must run only after the claim has been reported.
        new Dialogs().showWelcomeDialog(activity, Dialogs.CLAIM, 100, () -> told.add("rewardClaim"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("100 Jalebies", text(dialog, R.id.text_reward1));
        assertEquals("Claim", text(dialog, R.id.button_refernow));
        dialog.findViewById(R.id.button_refernow).performClick();
        Game.idle();

        // A claim tells the game and analytics the amount before the callback runs.
        assertEquals("claimJalebis(100)", last(GameLibrary.calls()));
        assertEquals("REFERRAL_CLAIM {JALEBI=100}", last(FirebaseAnalytics.getLoggedEvents()).toString());
        assertEquals("[rewardClaim]", told.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void languageListReportsTheTappedLanguageAndTicksIt() {
        Activity screen = Game.open(new Intent(app, LanguageSelection.class));
        ArrayList<String> names = new ArrayList<>();
        for (int id = 0; id <= 9; id++) {
            names.add(AppConstants.getLanguageString(id));
        }
        LanguagesRecyclerViewAdapter adapter = new LanguagesRecyclerViewAdapter(names);
        List<Integer> picked = new ArrayList<>();
        adapter.setOnItemClickListener(picked::add);
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        screen.setContentView(list);
        // Without a measure and layout pass, the RecyclerView creates no rows to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        // Row 3 is HINDI, and its position is what the listener receives.
        Button hindi = (Button) list.getChildAt(3);
        assertEquals("HINDI", hindi.getText().toString());
        hindi.performClick();
        assertEquals("[3]", picked.toString());
        // The tick is the right-hand compound drawable.
        assertNotNull(hindi.getCompoundDrawables()[2]);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static <T> T last(List<T> items) {
        // This throws on an empty list.
        return items.get(items.size() - 1);
    }
}
