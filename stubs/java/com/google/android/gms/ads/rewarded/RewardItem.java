/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * The reward given to OnUserEarnedRewardListener.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    String getType();

    int getAmount();
}
