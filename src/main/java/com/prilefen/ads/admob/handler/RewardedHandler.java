/*
 * Holds a fixed number of rewarded slots. Slot 0 loads at once and the rest go through the
 * AdQueueLoader queue. showAd goes round-robin from m_showNextAdFirst, skips ignore_index, and
 * shows the first loaded slot on the UI thread. A slot that fails to show calls failedToShow. If
 * retry is enabled, that method tries the other slots and sends onVideoAdsFailed to the game when
 * none can show. Stats here go through AdLogger instead of sendDebugStat.
 */
package com.prilefen.ads.admob.handler;

import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.NativeCall;
import com.briberex.jalebi.callbacks.RewardedAdCallback;
import com.prilefen.ads.admob.ads.TpgRewardedAd;
import com.prilefen.ads.constants.AdConfigs;
import com.prilefen.ads.constants.AdLogger;

import java.lang.ref.WeakReference;

/**
 * Keeps rewarded slots and shows them round-robin. It declares its own m_activityRef, which hides
 * the field of AdQueueLoader.
 */
public class RewardedHandler extends AdQueueLoader implements RewardedAdCallback {
    private TpgRewardedAd[] m_ads;
    private int m_cacheQty;
    /**
     * The index to try first on the next request, kept in the range 0 to m_cacheQty - 1.
     */
    private int m_showNextAdFirst = 0;
    private boolean m_availabilityStatus = false;
    private WeakReference<JalebiActivity> m_activityRef;

    private long m_handlerCreateTime;

    public RewardedHandler(WeakReference<JalebiActivity> activity_ref) {
        super(activity_ref);
        m_activityRef = activity_ref;
        m_cacheQty = AdConfigs.ADMOB_CACHE_QUANTITY_FOR_REWARDED;
        m_ads = new TpgRewardedAd[m_cacheQty];
        TAG = "rewarded_ad_handler";
        m_handlerCreateTime = System.currentTimeMillis();

        for (int i = 0; i < m_cacheQty; i++) {
            m_ads[i] = new TpgRewardedAd(activity_ref, this, AdConfigs.ADMOB_REWARDED_AD_UNIT_ID, i);
        }
        loadAll();
    }

    /**
     * Slot 0 skips the queue delay so that a rewarded ad can be ready as early as possible. For
     * example, with 3 slots, slot 0 loads now, slot 1 after one delay, and slot 2 after another
     * delay once slot 1's load has started.
     */
    private void loadAll() {
        for (int i = 0; i < m_cacheQty; i++) {
            if (i == 0) {
                m_ads[i].load();
            } else {
                addInReloadQueue(m_ads[i]);
            }
        }
    }

    /**
     * Each index is tried at most once and ignore_index is skipped. For example, with 3 slots, a
     * start of 1 and ignore_index 2, only 1 and 0 are checked. Returns false when none of the
     * checked slots is loaded.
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
            // The failure stat carries the time elapsed since this handler was created.
            long elapsed_time = System.currentTimeMillis() - m_handlerCreateTime;
            AdLogger.logDebugStat(TAG, "on_play_request_" + (otherAdFailed ? "otherAdFailed" : "normal"), "no", "ad_not_loaded", Long.toString(elapsed_time));
        }
        return success;
    }

    /**
     * True if at least one slot has an ad, using the slot's own isLoaded.
     */
    public boolean isLoaded() {
        for (TpgRewardedAd ad : m_ads) {
            if (ad.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    private boolean canShowAdOfIndex(int index, boolean otherAdFailed) {
        if (m_ads[index].isLoaded()) {
            AdLogger.logDebugStat(TAG, "on_play_request_" + (otherAdFailed ? "otherAdFailed" : "normal"), "yes", "", Integer.toString(index));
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
    public void failedToShow(int ignore_index) {
        if (AdConfigs.REWARDED_RETRY_ON_FAIL_TO_SHOW && m_activityRef.get() != null) {
            // The retry is posted to the UI thread, so the failing slot's callback finishes before
            // another show begins; with no other slot loaded the game hears of the failure.
            m_activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!showAd(ignore_index, true)) {
                        NativeCall.onVideoAdsFailed();
                    }
                }
            });
        }
    }
}
