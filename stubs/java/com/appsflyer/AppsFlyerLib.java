/*
 * Stand-in for the AppsFlyer 4.x SDK, which no registry serves. Nothing is tracked or sent: it
 * keeps the dev key and conversion listener given to init and whether startTracking was called,
 * readable through the static getters. With no attribution server, the listener is never called.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private static String devKey;
    private static AppsFlyerConversionListener conversionListener;
    private static boolean trackingStarted;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        synchronized (AppsFlyerLib.class) {
            devKey = key;
            conversionListener = listener;
        }
        return this;
    }

    public void startTracking(Application application) {
        synchronized (AppsFlyerLib.class) {
            trackingStarted = true;
        }
    }

    public static synchronized String getDevKey() {
        return devKey;
    }

    public static synchronized AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    public static synchronized boolean isTrackingStarted() {
        return trackingStarted;
    }

    public static synchronized void reset() {
        devKey = null;
        conversionListener = null;
        trackingStarted = false;
    }
}
