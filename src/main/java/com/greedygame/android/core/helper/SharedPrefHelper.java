package com.greedygame.android.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the SDK's own preferences.
 */
public class SharedPrefHelper {

    public static final String PREFS_NAME = "greedygame";
    private final SharedPreferences mPrefs;

    private SharedPrefHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefHelper with(Context context) {
        // A new helper is made on each call, and all of them use the same app-private file named
        // by PREFS_NAME.
        return new SharedPrefHelper(context);
    }

    public String getPrefs(String key, String defaultValue) {
        // A missing key gives defaultValue.
        return mPrefs.getString(key, defaultValue);
    }
}
