/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * A rewarded ad. load() answers on the main looper with a new RewardedAd, or with
 * onAdFailedToLoad when loads are made to fail (MobileAds.setLoadErrorCode). show() then runs,
 * each step on the main looper: onAdShowedFullScreenContent, onPaidEvent, onUserEarnedReward
 * (1 "Reward"), onAdDismissedFullScreenContent; or only onAdFailedToShowFullScreenContent when
 * shows are made to fail (MobileAds.setShowFails). Nothing is drawn.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    /**
     * Always 1 "Reward" here; the real SDK gives the type and amount set for the ad unit.
     */
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "Reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        LoadAdError error = MobileAds.loadError();
        MobileAds.postLoadResult(() -> {
            if (error == null) {
                loadCallback.onAdLoaded(new RewardedAd());
            } else {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        show(() -> {
            if (rewardListener != null) rewardListener.onUserEarnedReward(REWARD);
        });
    }
}
