/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * Told on the main looper when the user has earned the reward of a rewarded ad being shown.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
