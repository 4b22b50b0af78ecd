/*
 * Receives the repeating hint alarm set by AppUtils.registerHintNotification and posts a
 * notification with the carried message, but only while the app is not in the foreground. On
 * Android O and later it creates the notification channel the first time it is missing; on older
 * versions it sets priority on the builder instead. Tapping the notification opens JalebiActivity
 * with the tag attached. Each attempt is counted in stats as success or unknown_error.
 */
package com.prilefen.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.R;
import com.prilefen.StatsController;

public class HintNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms keep firing while the app is open, and those broadcasts are dropped rather than
        // queued.
        if (AppUtils.appInForeGround) { //do nothing
            return;
        }

        try {
            // A broadcast with no extras throws here, and the catch below records it as
            // unknown_error.
            String notificationMessage = intent.getExtras().getString("com.briberex.jalebi.NOTIFICATION_MSG", "");
            // Defaults to 0 when absent. The tag doubles as the notification ID and as the request
            // code of the tap PendingIntent.
            int notificationTag = intent.getIntExtra("com.briberex.jalebi.NOTIFICATION_TAG", 0);

            Log.d("LOCAL_NOTIFICATION_TEST", "2. NOTIFICATION_MSG = " + notificationMessage);
            Log.d("LOCAL_NOTIFICATION_TEST", "2. NOTIFICATION_TAG = " + notificationTag);

            NotificationCompat.Builder notificationBuilder;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String notificationChannelId = "com_prilefen_channel";
                CharSequence channelName = "Jalebi";
                String channelDescription = notificationMessage;

                // Channel settings, including the description taken from this message, are fixed
                // at creation, so later messages do not change them.
                if (notificationManager.getNotificationChannel(notificationChannelId) == null) {
                    int channelImportance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel channel = new NotificationChannel(notificationChannelId, channelName, channelImportance);
                    channel.setDescription(channelDescription);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationManager.createNotificationChannel(channel);
                }
                notificationBuilder = new NotificationCompat.Builder(context, notificationChannelId);

                Intent resultIntent = new Intent(context, JalebiActivity.class);
                resultIntent.putExtra("com.briberex.jalebi.NOTIFICATION_TAG", notificationTag);
                // CLEAR_TOP with SINGLE_TOP brings an existing JalebiActivity to the front,
                // clearing activities above it and delivering the intent to it, rather than
                // starting another copy.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Using the tag as the request code keeps tap intents for different tags distinct.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationTag, resultIntent, PendingIntent.FLAG_IMMUTABLE);

                notificationBuilder.setContentTitle(notificationMessage).setSmallIcon(R.drawable.ic_stat_silhoutte_512).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentIntent(resultPendingIntent)
                        .setTicker(notificationMessage)
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setContentText(notificationMessage).setAutoCancel(true);
            } else {
                // Before O there are no channels, so the builder takes no channel ID and urgency
                // comes from setPriority.
                notificationBuilder = new NotificationCompat.Builder(context);

                //Setting up resultPendingIntent
                Intent resultIntent = new Intent(context, JalebiActivity.class);
                resultIntent.putExtra("com.briberex.jalebi.NOTIFICATION_TAG", notificationTag);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationTag, resultIntent, PendingIntent.FLAG_IMMUTABLE);

                notificationBuilder.setContentTitle(notificationMessage).setSmallIcon(R.drawable.ic_stat_silhoutte_512).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentIntent(resultPendingIntent)
                        .setTicker(notificationMessage)
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
            }

            // Posting with the same tag replaces an earlier notification with that ID instead of
            // adding another.
            notificationManager.notify(notificationTag, notificationBuilder.build());
            StatsController.statsCountBackground("local_notif_display", 1, "success", "hint_local_notif","","","");
        } catch (Exception e) {
            e.printStackTrace();
            StatsController.statsCountBackground("local_notif_display", 1, "unknown_error", "hint_local_notif","","","");
        }
    }
}
