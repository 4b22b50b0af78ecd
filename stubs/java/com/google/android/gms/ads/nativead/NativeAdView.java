/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * The root view of a native ad layout, inflatable from a layout. The app fills the asset views
 * itself and registers them here; setNativeAd() binds the ad, which then records its impression,
 * and a click on a registered asset view is reported as a click on the ad.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd mNativeAd;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        registerAssetView(view);
    }

    public void setBodyView(View view) {
        registerAssetView(view);
    }

    public void setCallToActionView(View view) {
        registerAssetView(view);
    }

    public void setStoreView(View view) {
        registerAssetView(view);
    }

    public void setAdvertiserView(View view) {
        registerAssetView(view);
    }

    public void setStarRatingView(View view) {
        registerAssetView(view);
    }

    public void setMediaView(MediaView view) {
        registerAssetView(view);
    }

    /**
     * The impression counts on binding here; the real SDK waits for the view to be on screen.
     */
    public void setNativeAd(NativeAd nativeAd) {
        mNativeAd = nativeAd;
        if (nativeAd != null) {
            nativeAd.recordImpression();
        }
    }

    private void registerAssetView(View view) {
        if (view != null) {
            view.setOnClickListener(v -> {
                if (mNativeAd != null) mNativeAd.recordClick();
            });
        }
    }
}
