/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * Describes the answer that delivered an ad: every loaded ad gets its own response id.
 */
package com.google.android.gms.ads;

import java.util.concurrent.atomic.AtomicInteger;

public class ResponseInfo {
    private static final AtomicInteger sResponseCount = new AtomicInteger();

    private final String mResponseId;

    public ResponseInfo() {
        mResponseId = "response-" + sResponseCount.incrementAndGet();
    }

    public String getResponseId() {
        return mResponseId;
    }

    /**
     * Always the AdMob adapter here; the real SDK names the adapter that filled the ad.
     */
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
