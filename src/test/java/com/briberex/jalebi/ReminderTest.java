package com.briberex.jalebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Milliseconds per hour, 3,600,000; it is a long, so products with it such as 5 * 24 * HOUR
     * are worked out in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    @After
    public void tearDown() {
        // GameLibrary keeps its recorded calls and answers in static state, so they are cleared or
        // they would carry into the next test.
        GameLibrary.reset();
    }

    @Test
    public void dayRemindersAreScheduledFiredAndCancelledWhenDisabled() {
        JalebiActivity activity = Game.start(null);
        long before = System.currentTimeMillis();
        Game.call(activity, "notificationStatus", "true");

        List<ScheduledAlarm> alarms = alarmsTo(DayNotification.class);
        assertEquals(3, alarms.size());
        // One day before the earliest alarm is when the reminders were set; the bounds check that
        // this falls inside the call.
        long first = alarms.get(0).getTriggerAtMs() - 24 * HOUR;
        assertTrue(first >= before && first <= System.currentTimeMillis());
        // If they were set at T, the alarms are at T+24h, T+72h and T+120h.
        assertEquals(first + 3 * 24 * HOUR, alarms.get(1).getTriggerAtMs());
        assertEquals(first + 5 * 24 * HOUR, alarms.get(2).getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());

        alarmManager().fireAlarm(alarms.get(0));
        // Firing only sends the broadcast; the receiver posts the notification once the main
        // looper runs.
        Game.idle();
        assertPosted("Your daily bonus is waiting.");

        GameLibrary.answer("isNotificationEnabled", "false");
        Game.call(activity, "notificationStatus", "false");
        assertEquals(0, alarmsTo(DayNotification.class).size());

        // With the game answering true again, showing an interstitial schedules all three day
        // reminders again.
        GameLibrary.answer("isNotificationEnabled", "true");
        Game.call(activity, "showInterstitial", "1", "level");
        assertEquals(3, alarmsTo(DayNotification.class).size());
    }

    @Test
    public void miniRollRemindersComeAfterTheBonusHoursAndAQuarterHourLater() {
        JalebiActivity activity = Game.start(null);
        long before = System.currentTimeMillis();
        Game.call(activity, "showNotification", "7", "2", "roll");

        List<ScheduledAlarm> alarms = alarmsTo(MiniRollNotification.class);
        assertEquals(2, alarms.size());
        // The first alarm is two hours after the call, matching the "2" argument.
        long first = alarms.get(0).getTriggerAtMs() - 2 * HOUR;
        assertTrue(first >= before && first <= System.currentTimeMillis());
        // The second alarm is a quarter hour after the first, for example T+2h and T+2h15m.
        assertEquals(first + 2 * HOUR + 15 * 60 * 1000, alarms.get(1).getTriggerAtMs());

        alarmManager().fireAlarm(alarms.get(1));
        Game.idle();
        assertPosted("Don't forget your mini roll.");
    }

    @Test
    public void dayResetAlarmAtNextMidnightResetsTheDayCounters() {
        Game.start(null);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CP_DATE", Context.MODE_PRIVATE);
        // Stored values that the midnight reset must clear.
        prefs.edit().putInt("sessionsCount", 6).putString("DAILYCHALLENGE_SCORE", "420").commit();

        ScheduledAlarm alarm = alarmsTo(DayScheduler.class).get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Each field is non-negative, so a sum of zero means exactly 00:00:00 local time.
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE) + at.get(Calendar.SECOND));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The alarm is the next midnight, so it is at most one day ahead.
        assertTrue(ahead > 0 && ahead <= 24 * HOUR);

        alarmManager().fireAlarm(alarm);
        Game.idle();
        // The count restarts at 1, not 0.
        assertEquals(1, prefs.getInt("sessionsCount", 0));
        assertNull(prefs.getString("DAILYCHALLENGE_SCORE", null));
    }

    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarms whose broadcast goes to the receiver, earliest first. */
    private static List<ScheduledAlarm> alarmsTo(Class<?> receiver) {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            // Alarms are matched on the receiver class named by their PendingIntent's saved
            // intent.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarms.add(alarm);
            }
        }
        // Sorting makes index 0 the earliest, whatever order the alarms were set in.
        alarms.sort((a, b) -> Long.compare(a.getTriggerAtMs(), b.getTriggerAtMs()));
        return alarms;
    }

    /** Notification 1016 shows the text under the app's name and opens the game when tapped. */
    static void assertPosted(String text) {
        Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1016);
        assertEquals("Jalebi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(JalebiActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
