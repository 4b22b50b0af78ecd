/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * Loads native ads: loadAd() answers on the main looper with a new NativeAd to the
 * OnNativeAdLoadedListener, or with onAdFailedToLoad to the AdListener when loads are made to
 * fail (MobileAds.setLoadErrorCode).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener mNativeAdLoadedListener;
    private final AdListener mAdListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener, AdListener adListener) {
        mNativeAdLoadedListener = nativeAdLoadedListener;
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        LoadAdError error = MobileAds.loadError();
        MobileAds.postLoadResult(() -> {
            if (error == null) {
                if (mNativeAdLoadedListener != null) {
                    mNativeAdLoadedListener.onNativeAdLoaded(new NativeAd(mAdListener));
                }
            } else if (mAdListener != null) {
                mAdListener.onAdFailedToLoad(error);
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener mNativeAdLoadedListener;
        private AdListener mAdListener;

        /**
         * Context and ad unit id are ignored, so every unit loads alike.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mNativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mNativeAdLoadedListener, mAdListener);
        }
    }
}
