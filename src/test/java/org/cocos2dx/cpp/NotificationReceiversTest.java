package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.briberex.jalebi.JalebiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiversTest {

    @Test
    public void eachReceiverPostsItsTextThatOpensTheGame() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each pair is a receiver's class name and the extra it reads its text from.
        String[][] receivers = {{"Day1Notification", "day1"}, {"Day3Notification", "day3"}, {"Day5Notification", "day5"},
                {"MiniRollNotification", "miniroll"}, {"MiniRollMissedNotification", "minirollmiss"}};
        for (String[] receiver : receivers) {
            app.sendBroadcast(new Intent().setClassName(app, "org.cocos2dx.cpp." + receiver[0]).putExtra(receiver[1], "text " + receiver[1]));
            // The broadcast is delivered on the main looper, so it must run before the
            // notification is read.
            ShadowLooper.idleMainLooper();

            // Every receiver posts under id 1016, so each one replaces the last and this reads the
            // newest.
            Notification n = shadowOf(manager).getNotification(1016);
            assertEquals("Jalebi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("text " + receiver[1], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(JalebiActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
