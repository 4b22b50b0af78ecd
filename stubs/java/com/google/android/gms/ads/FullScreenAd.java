/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * What the interstitial and rewarded stand-ins share: their response info, callbacks, and the
 * show sequence, each step on the main looper: onAdShowedFullScreenContent, onPaidEvent, the
 * reward (rewarded ads only), onAdDismissedFullScreenContent; or only
 * onAdFailedToShowFullScreenContent when shows are made to fail (MobileAds.setShowFails).
 */
package com.google.android.gms.ads;

public abstract class FullScreenAd {
    private final ResponseInfo mResponseInfo = new ResponseInfo();
    private FullScreenContentCallback mContentCallback;
    private OnPaidEventListener mPaidEventListener;

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidEventListener = listener;
    }

    /** Runs the show sequence; reward (or null) runs between the paid event and the dismissal. */
    protected void show(Runnable reward) {
        AdError error = MobileAds.showError();
        if (error != null) {
            MobileAds.post(() -> {
                if (mContentCallback != null) mContentCallback.onAdFailedToShowFullScreenContent(error);
            });
            return;
        }
        MobileAds.post(() -> {
            if (mContentCallback != null) mContentCallback.onAdShowedFullScreenContent();
        });
        MobileAds.post(() -> {
            if (mPaidEventListener != null) mPaidEventListener.onPaidEvent(new AdValue());
        });
        if (reward != null) {
            MobileAds.post(reward);
        }
        // Dismissed at once, with no user action, unlike the SDK, where dismissal waits for the
        // user to close the ad.
        MobileAds.post(() -> {
            if (mContentCallback != null) mContentCallback.onAdDismissedFullScreenContent();
        });
    }
}
