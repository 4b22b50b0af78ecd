package com.greedygame.android.core.logger;

import android.util.Log;

/**
 * A logger class to be used throughout the SDK.
 * Use this class for logging instead of using {@link Log}
 */

public class Logger {

    /**
     * Every tag is prefixed with this, so "Net" is logged as "GG[Net]".
     */
    private static final String DEFAULT_TAG = "GG";

    private static long previousProfileTime = System.currentTimeMillis();

    /**
     * Shared by all callers, so the last checkDebug call decides for the whole SDK.
     */
    public static boolean DEBUG = false;

    public static void i(String tag, String msg) {
        Log.i(DEFAULT_TAG + "[" + tag + "]", msg);
    }

    public static void d(String tag, String msg) {
        // Debug messages go out at verbose level and only while DEBUG is set.
        if (DEBUG)
            Log.v(DEFAULT_TAG + "[" + tag + "]", msg);
    }

    public static void e(String tag, String msg) {
        Log.e(DEFAULT_TAG + "[" + tag + "]", msg);
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(DEFAULT_TAG + "[" + tag + "]", msg + "\n" + "Exception : " + e.getMessage());
        e.printStackTrace();
    }

    /**
     * Checks if the Debug tag is set for the corresponding tag.
     *
     * @param debugTag - The tag used in that particular file.
     */
    public static void checkDebug(String debugTag) {
        // Enable DEBUG to verbose the Logs
        DEBUG = Log.isLoggable(DEFAULT_TAG + "_" + debugTag, Log.DEBUG);
    }

    /**
     * TO Be used only for Performance logging
     * Shows the time difference from the last trigger called
     *
     * @param log - Message to be shown along with time difference.
     */
    public static void logProfiler(String log) {
        long currentProfileTime = System.currentTimeMillis();
        // The first call measures from class load, and later calls measure from the previous call.
        Log.d("PROFILE", log + "\n" + "Time difference: " + (currentProfileTime - previousProfileTime) + " ms");
        previousProfileTime = currentProfileTime;
    }
}
