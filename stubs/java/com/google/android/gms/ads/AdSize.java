/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * A banner size in dp. The anchored adaptive size keeps the asked width and is 50 dp high
 * (90 dp from a width of 728 dp, as on tablets).
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    // Read by AdView to size the loaded banner.
    final int mWidthDp;
    final int mHeightDp;

    private AdSize(int widthDp, int heightDp) {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, width >= 728 ? 90 : 50);
    }
}
