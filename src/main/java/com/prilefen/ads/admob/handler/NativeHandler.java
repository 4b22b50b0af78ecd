/*
 * Holds a fixed number of native ad slots, all queued for loading at construction through
 * AdQueueLoader. showAd goes round-robin from m_showNextAdFirst and shows the first loaded slot,
 * with the given template flag, size and margins, on the UI thread. hideAd hides every slot, and
 * isAdLoaded reports whether any slot has an ad.
 */
package com.prilefen.ads.admob.handler;

import com.briberex.jalebi.JalebiActivity;
import com.prilefen.ads.admob.ads.TpgNativeAd;
import com.prilefen.ads.constants.AdConfigs;

import java.lang.ref.WeakReference;

public class NativeHandler extends AdQueueLoader {
    private TpgNativeAd[] m_ads;
    private long m_handlerCreateTime = 0;

    private int m_showNextAdFirst = 0;
    private int m_cacheQty;

    public NativeHandler(WeakReference<JalebiActivity> activity_ref) {
        super(activity_ref);
        TAG = "native_ad_handler";
        m_handlerCreateTime = System.currentTimeMillis();

        m_cacheQty = AdConfigs.ADMOB_CACHE_QUANTITY_FOR_NATIVE;
        m_ads = new TpgNativeAd[m_cacheQty];
        for (int i = 0; i < m_cacheQty; i++) {
            m_ads[i] = new TpgNativeAd(activity_ref, this, AdConfigs.ADMOB_NATIVE_AD_UNIT_ID, i);
            addInReloadQueue(m_ads[i]);
        }
    }

    /**
     * Unlike the full-screen handlers, no slot is skipped. For example, with 3 slots and a start
     * of 1, the order is 1, 2, 0.
     */
    public boolean showAd(boolean isMedium, int width, int height, int marginLeft, int marginTop) {
        boolean success = false;
        int loop = 0;
        while (loop < m_cacheQty) {
            int index = (m_showNextAdFirst + loop) % m_cacheQty;
            loop++;
            if (canShowAdOfIndex(index, isMedium, width, height, marginLeft, marginTop)) {
                success = true;
                break;
            }
        }
        if (!success) {
            // On failure, the time elapsed since this handler was created is reported.
            long elapsed_time = System.currentTimeMillis() - m_handlerCreateTime;
            sendDebugStat("on_play_request_normal", "no", "ad_not_loaded", Long.toString(elapsed_time));
        }
        return success;
    }

    private boolean canShowAdOfIndex(int index, boolean isMedium, int width, int height, int marginLeft, int marginTop) {
        if (m_ads[index].isLoaded()) {
            sendDebugStat("on_play_request_normal", "yes", "", Integer.toString(index));
            // Template, size and margins are passed unchanged to the slot's show method on the UI
            // thread.
            m_activityRef.get().runOnUiThread(() -> m_ads[index].show(isMedium, width, height, marginLeft, marginTop));
            // The start point moves past the slot just shown, so repeated requests rotate through
            // the slots. For example, index 2 of 3 wraps to 0.
            m_showNextAdFirst = index + 1;
            if (m_showNextAdFirst == m_cacheQty) m_showNextAdFirst = 0;
            return true;
        }
        return false;
    }

    /**
     * All slots are hidden on the UI thread, whether or not they are showing.
     */
    public void hideAd() {
        m_activityRef.get().runOnUiThread(() -> {
            for (int i = 0; i < m_cacheQty; i++) {
                m_ads[i].hide();
            }
        });
    }

    public boolean isAdLoaded() {
        for (int i = 0; i < m_cacheQty; i++) {
            if (m_ads[i].isLoaded()) {
                return true;
            }
        }
        return false;
    }
}
