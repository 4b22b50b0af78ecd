package com.velderix.crosspromotiontest;

/**
 * Callbacks a host app implements to follow the ad life cycle.
 */
public interface CrossPromotionAdListeners {
    public void onCPAdClosed();

    public void onCPAdFailedtoLoad(int error);

    public void onCPAdLeftApplication();

    public void onCPAdLoaded();

    public void onCPAdOpened();

    /**
     * The reward is always 0 in the calls shown.
     */
    public void onCPAdRewarded(int reward);
}
