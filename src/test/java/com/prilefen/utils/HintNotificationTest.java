package com.prilefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.briberex.jalebi.Game;
import com.briberex.jalebi.JalebiActivity;

import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class HintNotificationTest {

    @After
    public void tearDown() {
        GameLibrary.reset();
    }

    @Test
    public void hintAlarmRepeatsAndNotifiesOnlyInTheBackground() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        JalebiActivity activity = Game.start(null);
        // The game answers with 6 hours, which sets both the first delay and the repeat interval.
        GameLibrary.answer("getFutureTimeInHour", "6");
        long before = System.currentTimeMillis();
        Game.call(activity, "AppUtils.registerHintNotification");

        ShadowAlarmManager.ScheduledAlarm hint = hintAlarm(alarms);
        assertEquals(AlarmManager.RTC_WAKEUP, hint.getType());
        // 6 × 3600 × 1000 = 21,600,000 ms before the trigger must fall inside the registration
        // call.
        long from = hint.getTriggerAtMs() - 6 * 3600 * 1000L;
        assertTrue(from >= before && from <= System.currentTimeMillis());
        assertEquals(6 * 3600 * 1000L, hint.getIntervalMs());

        alarms.fireAlarm(hint);
        // Lets the work started by the receiver run.
        Game.idle();
        // While the app is in the foreground, the alarm posts nothing.
        assertEquals(0, notifications.size());

        Game.call(activity, "AppUtils.setAppInForeGround", "false");
        // The alarm repeats, so it is still scheduled and is looked up again.
        alarms.fireAlarm(hintAlarm(alarms));
        Game.idle();
        // Id 103 is used both for the notification and for the extra in its tap intent.
        Notification n = notifications.getNotification(103);
        // Since Android 8 a notification needs a channel to be shown.
        assertEquals("com_prilefen_channel", n.getChannelId());
        assertEquals("Your free hints are ready.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(JalebiActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(103, tap.getIntExtra("com.briberex.jalebi.NOTIFICATION_TAG", 0));

        Game.call(activity, "AppUtils.cancelLocalNotification");
        // Cancelling removes the alarm, so the lookup finds none.
        assertNull(hintAlarm(alarms));
    }

    /**
     * Finds the alarm by its receiver class and ignores all other alarms.
     */
    private static ShadowAlarmManager.ScheduledAlarm hintAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(HintNotificationReceiver.class.getName())) {
                return alarm;
            }
        }
        return null;
    }
}
