/*
 * Sends one event to three sinks with the same four fields: a background stats count under
 * category "debug", a logcat debug line, and a Crashlytics breadcrumb prefixed with the tag.
 */
package com.prilefen.ads.constants;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prilefen.StatsController;

public class AdLogger {

    public static void logDebugStat(String tag,String phylum, String clazz, String family, String genus){
        StatsController.statsCountBackground("debug",1,tag,phylum,clazz,
                family,genus);
        Log.d(tag,"phylum: "+phylum+" class: "+clazz+" family: " + family + " genus: " + genus);
        FirebaseCrashlytics.getInstance().log(tag +": phylum: "+phylum+" class: "+clazz+" family: " + family + " genus: " + genus);
    }
}
