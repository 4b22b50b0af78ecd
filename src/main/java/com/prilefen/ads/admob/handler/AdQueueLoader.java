/*
 * Loads ads one at a time from a FIFO queue on the main looper. addInReloadQueue appends an ad,
 * and processReloadQueue posts one delayed runnable for the head only while none is pending. The
 * runnable loads the head, clears the pending flag, removes the head and schedules the next, so
 * successive loads are spaced by the per-type delay scaled by the head's retry count. Subclasses
 * set TAG and report through sendDebugStat.
 */
package com.prilefen.ads.admob.handler;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.callbacks.AdCallback;
import com.prilefen.StatsController;
import com.prilefen.ads.admob.ads.TpgAd;
import com.prilefen.ads.constants.AdConfigs;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

public class AdQueueLoader implements AdCallback {
    protected WeakReference<JalebiActivity> m_activityRef;
    private Handler m_handler;
    private Runnable m_runnable;
    protected Queue<TpgAd> m_reloadQueue = new LinkedList<TpgAd>();
    protected String TAG = "";
    /**
     * True from the moment a runnable is posted until it runs; it stops later calls from posting a
     * second one.
     */
    private boolean m_reloadQueueInProcess = false;

    AdQueueLoader(WeakReference<JalebiActivity> activity_ref) {
        m_activityRef = activity_ref;
        m_handler = new Handler(Looper.getMainLooper());
        // The flag is cleared before processReloadQueue runs, so that call can schedule the next
        // queued ad.
        m_runnable = () -> {
            TpgAd top_ad = m_reloadQueue.peek();
            if (top_ad != null) {
                top_ad.load();
                m_reloadQueueInProcess = false;
                m_reloadQueue.remove();
            }
            processReloadQueue();
        };
    }

    public void addInReloadQueue(TpgAd ad) {
        // This value only appears in the log. For example, a delay of 2000 with two ads already
        // queued gives 2000 × 3 = 6000. The real delay is computed in processReloadQueue.
        int wait_time = AdConfigs.DELAY_BETWEEN_AD_LOAD.get(ad.getAdType()) * (m_reloadQueue.size() + 1);
        Log.i(TAG, "adding " + ad.getTag() + " in reload queue, with wait time of: " + wait_time);
        m_reloadQueue.add(ad);
        processReloadQueue();
    }

    private void processReloadQueue() {
        if (m_reloadQueue.size() > 0 && !m_reloadQueueInProcess) {
            m_reloadQueueInProcess = true;
            TpgAd top_ad = m_reloadQueue.peek();
            if (top_ad != null) {
                // A retry count of 0 counts as 1. For example, a delay of 2000 gives 2000 with no
                // retries and 6000 with 3 retries.
                int multiplier = top_ad.getRetryCount() > 0 ? top_ad.getRetryCount() : 1;
                int wait_time = AdConfigs.DELAY_BETWEEN_AD_LOAD.get(top_ad.getAdType()) * multiplier;
                sendDebugStat("reload_ad", top_ad.getTag(), top_ad.getReloadReason(), Integer.toString(m_reloadQueue.size()));
                m_handler.postDelayed(m_runnable, wait_time);
            }
        }
    }

    /**
     * Each event goes to three places: a background "debug" stat, logcat, and the Crashlytics log.
     */
    protected void sendDebugStat(String phylum, String class_type, String family, String genus) {
        StatsController.statsCountBackground("debug",1,TAG,phylum,class_type,family,genus);
        Log.i(TAG, "phylum: " + phylum + " class: " + class_type + " family: " + family + " genus: " + genus);
        FirebaseCrashlytics.getInstance().log(TAG + ": phylum: " + phylum + " class: " + class_type + " family: " + family + " genus: " + genus);
    }

}
