/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * The error given to a load callback when a load fails (see MobileAds.setLoadErrorCode).
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
