/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * Called on the main looper once MobileAds.initialize has finished.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
