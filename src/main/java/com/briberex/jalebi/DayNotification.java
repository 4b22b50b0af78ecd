/*
 * Receives a broadcast carrying a "text" extra and posts that text as a notification that opens
 * JalebiActivity when tapped. onReceive stores the text in mText and hands it to showNotification,
 * which builds the pending intent and the notification and then posts it.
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

public class DayNotification extends BroadcastReceiver {
    String mText;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        mText = extras.getString("text");
        showNotification(context, mText);
    }


    public void showNotification(Context context, String text) {

        // Tapping the notification launches JalebiActivity with no extras.
        Intent resultIntent = new Intent(context,
                JalebiActivity.class);

        int requestID = 1016;
        // Request code 1016 and this target are the same as in MiniRollNotification, so both
        // resolve to one shared PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(context, requestID,
                resultIntent,
                PendingIntent.FLAG_IMMUTABLE);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        // BigTextStyle lets text longer than one line be expanded in full; the title is the app
        // name.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.ic_stat_silhoutte_512)
                .setLargeIcon(icon).setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setContentIntent(pIntent);
        // Only the default sound is requested, with no vibration or light defaults.
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Id 1016 is also used by MiniRollNotification, so a new post from either receiver
        // replaces the notification currently shown.
        notificationManager.notify(1016, notification);
    }
}
