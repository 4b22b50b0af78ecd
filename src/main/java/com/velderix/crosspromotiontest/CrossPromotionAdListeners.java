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
     * The entry's reward on the first click, then 0 once the install is found.
     */
    public void onCPAdRewarded(int reward);
}
