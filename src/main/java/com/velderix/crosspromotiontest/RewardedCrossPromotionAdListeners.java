package com.velderix.crosspromotiontest;

/**
 * Callbacks from the rewarded cross-promotion ads to the main game.
 */

public interface RewardedCrossPromotionAdListeners {

    void onRCPAdFailedtoLoad(int error);

    void onRCPAdClosed();

    void onRCPAdOpened();

    void onRCPAdLoaded();

    void onRCPAdLeftApplication();

    /**
     * Receives the amount to credit the player; it can be 0.
     */
    void onRCPAdRewarded(int reward);
}
