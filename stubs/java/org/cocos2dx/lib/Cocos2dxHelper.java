/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: GL-thread forwarding to the running
 * activity and the engine's UserDefault store, kept in the shared preferences file the engine
 * uses.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    public static void runOnGLThread(Runnable runnable) {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(runnable);
    }

    /** Returns defaultValue itself when the key is absent. */
    public static String getStringForKey(String key, String defaultValue) {
        return Cocos2dxActivity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        Cocos2dxActivity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}
