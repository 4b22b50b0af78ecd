/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * initialize() reports completion on the main looper. This class also holds the stand-in's two
 * test switches (failing loads, failing shows) and the small helpers the stand-in's ad classes
 * share to deliver their results on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** A load's result arrives this long after the request, as an ad server's answer would. */
    private static final long LOAD_TIME_MS = 100;

    private static volatile int sLoadErrorCode = 0;
    private static volatile boolean sShowFails = false;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> {
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    /**
     * Test switch: every load requested from now on fails with a LoadAdError of this code.
     * 0 makes loads succeed again.
     */
    public static void setLoadErrorCode(int code) {
        sLoadErrorCode = code;
    }

    /** Test switch: while true, every show fails with onAdFailedToShowFullScreenContent. */
    public static void setShowFails(boolean fails) {
        sShowFails = fails;
    }

    /** Turns both test switches off: loads and shows succeed. */
    public static void reset() {
        sLoadErrorCode = 0;
        sShowFails = false;
    }

    // The members below are the stand-in's own plumbing, used by its ad classes in other
    // packages; they are not part of the SDK.

    /** Runs the callback on the main looper, after the caller has returned. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Runs a load's result on the main looper once the load time has passed. */
    public static void postLoadResult(Runnable callback) {
        // Always 100 ms after the request, where the SDK's answer time depends on the network.
        new Handler(Looper.getMainLooper()).postDelayed(callback, LOAD_TIME_MS);
    }

    /** The error a load requested now gets, or null when loads succeed. */
    public static LoadAdError loadError() {
        int code = sLoadErrorCode;
        return code == 0 ? null : new LoadAdError(code, "Ad failed to load (code " + code + ").");
    }

    /** The error a show requested now gets, or null when shows succeed. */
    public static AdError showError() {
        return sShowFails ? new AdError(0, "Ad failed to show.") : null;
    }
}
