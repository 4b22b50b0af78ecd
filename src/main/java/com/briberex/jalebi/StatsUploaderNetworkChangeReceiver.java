package com.briberex.jalebi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Uploads the game's stats when the network comes back while the app is in the background.
 */
public class StatsUploaderNetworkChangeReceiver extends BroadcastReceiver {
    private static boolean appInBackground;

    public static void setAppInBackground(boolean inBackground) {
        appInBackground = inBackground;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
