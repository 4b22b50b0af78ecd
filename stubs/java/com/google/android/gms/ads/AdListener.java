/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * Told on the main looper about a banner (AdView) or a native ad loaded through AdLoader: load
 * results, and for native ads the impression and clicks.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }
}
