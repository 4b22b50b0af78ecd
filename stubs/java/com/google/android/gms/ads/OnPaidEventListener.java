/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * Told on the main looper when an ad records an impression, with the impression's value.
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {

    void onPaidEvent(AdValue value);
}
