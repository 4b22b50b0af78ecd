/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * A banner view. loadAd() answers on the main looper through the AdListener set at that time:
 * onAdLoaded, after which the view shows a plain "Test ad" banner of its AdSize, or
 * onAdFailedToLoad when loads are made to fail (MobileAds.setLoadErrorCode).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private AdListener mAdListener;
    private TextView mBanner;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    /** Every ad unit gets the same answers, so the id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Loads even with no ad size or unit id set, which the SDK refuses with an
     * IllegalStateException.
     */
    public void loadAd(AdRequest adRequest) {
        LoadAdError error = MobileAds.loadError();
        MobileAds.postLoadResult(() -> {
            if (error == null) {
                showBanner();
            }
            AdListener listener = mAdListener;
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(error);
            }
        });
    }

    private void showBanner() {
        if (mBanner != null) {
            return;
        }
        mBanner = new TextView(getContext());
        mBanner.setText("Test ad");
        mBanner.setGravity(Gravity.CENTER);
        mBanner.setTextColor(Color.BLACK);
        mBanner.setBackgroundColor(Color.LTGRAY);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (mAdSize != null) {
            float density = getResources().getDisplayMetrics().density;
            params = new LayoutParams(Math.round(mAdSize.mWidthDp * density), Math.round(mAdSize.mHeightDp * density));
        }
        addView(mBanner, params);
    }
}
