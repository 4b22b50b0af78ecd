package com.briberex.jalebi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.support.v4.app.BgUploadService;

/**
 * Uploads the game's stats when the network comes back while the app is in the background: it
 * hands the files directory to BgUploadService.
 */
public class StatsUploaderNetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Set by the app. It starts false, so nothing is uploaded before the app reports going to the
     * background.
     */
    private static boolean appInBackground;

    public static void setAppInBackground(boolean inBackground) {
        appInBackground = inBackground;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only an active network starts an upload; a lost connection does nothing.
        if (appInBackground && connectivityManager.getActiveNetworkInfo() != null) {
            BgUploadService.enqueueWork(context, new Intent().putExtra("path", context.getFilesDir().getPath()));
        }
    }
}
