package com.briberex.jalebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.briberex.jalebi.util.DateUtils;
import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        GameLibrary.reset();
    }

    @Test
    public void launcherActivityRunsOnCreateThrough() {
        JalebiActivity activity = Game.start(null);

        // With no remote config, the referral coins default to 1000.
        assertEquals(1000, Game.call(activity, "getReferalCoins"));
        assertTrue(contains(activity.getWindow().getDecorView(), AdView.class));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The first alarm is the day reset at the start of the next day.
        assertEquals(DateUtils.startOfDay(1), alarm.getTriggerAtMs());
        assertEquals(DayScheduler.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Before the looper runs, only this call has been made.
        assertEquals("[appInteractionFromNotification(false)]", GameLibrary.calls().toString());

        // The remote config fetch reports back only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[appInteractionFromNotification(false), firebaseConfigFetched(true)]",
                GameLibrary.calls().toString());

        // the language texts were loaded: the offline message comes from them
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Game.call(activity, "showIncentivisePopUp", "0");
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
    }

    /**
     * This searches the view tree depth first.
     */
    private static boolean contains(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
