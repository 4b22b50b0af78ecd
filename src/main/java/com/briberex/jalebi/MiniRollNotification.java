/*
 * Receives a broadcast carrying a "miniroll" extra and posts that text as a notification that
 * opens JalebiActivity when tapped. onReceive stores the text in a field and passes it to
 * showNotification, which builds the pending intent and the notification and then posts it.
 */
package com.briberex.jalebi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public class MiniRollNotification extends BroadcastReceiver {
    String notificationText, notificationText2;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        notificationText = extras.getString("miniroll");
        showNotification(context, notificationText, notificationText2);
    }

    public void showNotification(Context context, String text, String text2) {

        Intent resultIntent = new Intent(context,
                JalebiActivity.class);
        // Same request code and target as DayNotification, so the two share one PendingIntent;
        // FLAG_IMMUTABLE stops the intent from being changed when it is sent.
        PendingIntent pIntent = PendingIntent.getActivity(context, 1016,
                resultIntent, PendingIntent.FLAG_IMMUTABLE);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        // BigTextStyle lets longer text be expanded in full; the title is the app name.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.ic_stat_silhoutte_512).setLargeIcon(icon)
                .setContentTitle(context.getString(R.string.app_name)).setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setContentIntent(pIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Id 1016 matches DayNotification, so a new post from either receiver replaces the
        // notification currently shown.
        notificationManager.notify(1016, notification);
    }

}
