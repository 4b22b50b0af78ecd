package com.briberex.jalebi.callbacks;

/**
 * Told by an interstitial slot that it could not show its ad, so another slot can be tried.
 */
public interface InterstitialAdCallback extends AdCallback {

    /**
     * index tells which slot failed, so another one can be picked.
     */
    void failedToShow(int index);
}
