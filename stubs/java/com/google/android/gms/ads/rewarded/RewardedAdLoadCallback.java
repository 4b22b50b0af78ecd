/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * Told on the main looper how a RewardedAd.load ended.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
