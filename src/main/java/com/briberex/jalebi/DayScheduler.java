/*
 * Writes to the private "CP_DATE" preferences file each time a broadcast arrives.
 */
package com.briberex.jalebi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Resets the session count and the daily challenge score when triggered.
 */
public class DayScheduler extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("CP_DATE", Context.MODE_PRIVATE).edit();
        // The session count is reset to 1, not 0. Writing a null string removes the score key.
        prefs.putInt("sessionsCount", 1);
        prefs.putString("DAILYCHALLENGE_SCORE", null);
        // apply saves in the background, so onReceive returns without waiting for the disk write.
        prefs.apply();
    }
}
