/*
 * Holds a fixed number of interstitial slots, all queued for loading at construction through
 * AdQueueLoader, and shows them round-robin. showAd scans from m_showNextAdFirst, skips
 * ignore_index, shows the first loaded slot on the UI thread, and moves the start point past that
 * slot. When a slot reports that it failed to show, failedToShow calls showAd with that slot
 * skipped, provided retry is enabled and the activity still exists.
 */
package com.prilefen.ads.admob.handler;

import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.callbacks.InterstitialAdCallback;
import com.prilefen.ads.admob.ads.TpgInterstitialAd;
import com.prilefen.ads.constants.AdConfigs;

import java.lang.ref.WeakReference;

public class InterstitialHandler extends AdQueueLoader implements InterstitialAdCallback {
    private TpgInterstitialAd[] m_ads;
    /**
     * The index to try first on the next request, kept in the range 0 to m_cacheQty - 1.
     */
    private int m_showNextAdFirst = 0;
    private int m_cacheQty;
    private long m_handlerCreateTime;

    public InterstitialHandler(WeakReference<JalebiActivity> activity_ref) {
        super(activity_ref);
        TAG = "interstitial_ad_handler";
        m_handlerCreateTime = System.currentTimeMillis();

        m_cacheQty = AdConfigs.ADMOB_CACHE_QUANTITY_FOR_INTERSTITIAL;
        m_ads = new TpgInterstitialAd[m_cacheQty];
        for (int i = 0; i < m_cacheQty; i++) {
            m_ads[i] = new TpgInterstitialAd(activity_ref, this, AdConfigs.ADMOB_INTERSTITIAL_AD_UNIT_ID, i);
            addInReloadQueue(m_ads[i]);
        }
    }

    /**
     * Each index is tried at most once. For example, with 3 slots and a start of 2, the order is
     * 2, 0, 1. An ignore_index outside the range skips nothing.
     */
    public boolean showAd(int ignore_index, boolean otherAdFailed) {
        boolean success = false;
        int loop = 0;
        while (loop < m_cacheQty) {
            int index = (m_showNextAdFirst + loop) % m_cacheQty;
            loop++;
            if (index != ignore_index && canShowAdOfIndex(index, otherAdFailed)) {
                success = true;
                break;
            }
        }
        if (!success) {
            // When nothing is shown, a stat reports the time elapsed since this handler was
            // created.
            long elapsed_time = System.currentTimeMillis() - m_handlerCreateTime;
            sendDebugStat("on_play_request_" + (otherAdFailed ? "otherAdFailed" : "normal"), "no", "ad_not_loaded", Long.toString(elapsed_time));
        }
        return success;
    }

    public boolean isLoaded() {
        for (int i = 0; i < m_cacheQty; i++) {
            if (m_ads[i].isLoaded()) {
                return true;
            }
        }
        return false;
    }

    private boolean canShowAdOfIndex(int index, boolean otherAdFailed) {
        if (m_ads[index].isLoaded()) {
            sendDebugStat("on_play_request_" + (otherAdFailed ? "otherAdFailed" : "normal"), "yes", "", Integer.toString(index));
            m_activityRef.get().runOnUiThread(() -> m_ads[index].show(otherAdFailed));
            // The start point moves past the slot just shown. For example, index 2 of 3 wraps to
            // 0.
            m_showNextAdFirst = index + 1;
            if (m_showNextAdFirst == m_cacheQty) m_showNextAdFirst = 0;
            return true;
        }
        return false;
    }

    @Override
    public void failedToShow(int index) {
        if (AdConfigs.INTERSTITIAL_RETRY_ON_FAIL_TO_SHOW && m_activityRef.get() != null) {
            showAd(index, true);
        }
    }
}
