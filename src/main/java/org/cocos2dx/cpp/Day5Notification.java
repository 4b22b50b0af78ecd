/*
 * Receives a scheduled broadcast, takes its message from the "day5" string extra and posts it as a
 * notification with the default sound that opens JalebiActivity when tapped.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.R;

public class Day5Notification extends BroadcastReceiver {
    String notificationText;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry extras, since getExtras() returns null otherwise; a missing "day5"
        // key yields null text.
        notificationText = intent.getExtras().getString("day5");
        showNotification(context, notificationText);
    }

    public void showNotification(Context context, String notificationText)
    {
        Intent notificationIntent = new Intent(context, JalebiActivity.class);
        // Request code 1016 with flags 0 reuses any matching pending intent for the same activity.
        PendingIntent pi = PendingIntent.getActivity(context, 1016,notificationIntent, 0);
        Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_silhoutte_512)
                        .setLargeIcon(large_icon)

                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(notificationText)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));

        mBuilder.setContentIntent(pi);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // Tapping the notification also dismisses it.
        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1016 is shared with the other notification receivers here, so posting replaces
        // whichever of their notifications is still shown.
        mNotificationManager.notify(1016, mBuilder.build());

    }
}
