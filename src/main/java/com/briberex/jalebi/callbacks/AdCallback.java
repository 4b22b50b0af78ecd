package com.briberex.jalebi.callbacks;

import com.prilefen.ads.admob.ads.TpgAd;

/**
 * Receives an ad slot that has to be loaded again, for example after a load failure that may be
 * retried.
 */
public interface AdCallback {

    /**
     * Takes the slot itself, so it can be queued and loaded later.
     */
    void addInReloadQueue(TpgAd ad);
}
