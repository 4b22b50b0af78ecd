/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * Told on the main looper what happens to a full-screen (interstitial or rewarded) ad after
 * show(): shown then dismissed, or failed to show.
 */
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdImpression and onAdClicked.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
