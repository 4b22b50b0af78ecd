/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * A native ad with plain content: headline "Test ad", a body, call to action "Install", 4.5
 * stars, store "Google Play", advertiser "Test advertiser" and a coloured square icon. Once it
 * is bound to a NativeAdView it records one impression (AdListener.onAdImpression, then
 * onPaidEvent); a click on one of the view's asset views gives onAdClicked, onAdOpened and
 * onAdClosed. All of these run on the main looper; none after destroy().
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    private final AdListener mAdListener;
    private final ResponseInfo mResponseInfo = new ResponseInfo();
    private final Image mIcon = new Image(new ColorDrawable(0xFF3F51B5));
    private OnPaidEventListener mPaidEventListener;
    private boolean mImpressionRecorded = false;
    private boolean mDestroyed = false;

    /** Made by AdLoader; adListener is the loader's listener, told of impression and clicks. */
    public NativeAd(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * These are fixed values here; the real SDK gives the served ad's assets, and null for any it
     * lacks.
     */
    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "A plain ad from the ad service stand-in.";
    }

    public String getCallToAction() {
        return "Install";
    }

    public Double getStarRating() {
        return 4.5;
    }

    public String getStore() {
        return "Google Play";
    }

    public String getAdvertiser() {
        return "Test advertiser";
    }

    public Image getIcon() {
        return mIcon;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidEventListener = listener;
    }

    public void destroy() {
        mDestroyed = true;
    }

    /** Called by NativeAdView when the ad is bound to it; only the first call counts. */
    void recordImpression() {
        if (mImpressionRecorded || mDestroyed) {
            return;
        }
        mImpressionRecorded = true;
        MobileAds.post(() -> {
            if (!mDestroyed && mAdListener != null) mAdListener.onAdImpression();
        });
        MobileAds.post(() -> {
            if (!mDestroyed && mPaidEventListener != null) mPaidEventListener.onPaidEvent(new AdValue());
        });
    }

    /** Called by NativeAdView when one of its asset views is clicked. */
    void recordClick() {
        if (mDestroyed || mAdListener == null) {
            return;
        }
        MobileAds.post(() -> {
            if (!mDestroyed) mAdListener.onAdClicked();
        });
        MobileAds.post(() -> {
            if (!mDestroyed) mAdListener.onAdOpened();
        });
        MobileAds.post(() -> {
            if (!mDestroyed) mAdListener.onAdClosed();
        });
    }

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable mDrawable;

        Image(Drawable drawable) {
            mDrawable = drawable;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }
    }
}
