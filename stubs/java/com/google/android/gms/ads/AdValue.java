/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * The value of one impression, given to OnPaidEventListener: always 1000 micros (0.001) USD,
 * precision type 1 (estimated).
 */
package com.google.android.gms.ads;

public class AdValue {

    public long getValueMicros() {
        return 1000L;
    }

    public String getCurrencyCode() {
        return "USD";
    }

    public int getPrecisionType() {
        return 1;
    }
}
