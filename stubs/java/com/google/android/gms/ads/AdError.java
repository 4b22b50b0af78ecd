/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * An error code and message, given when an ad fails to show (and, as LoadAdError, to load).
 */
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
