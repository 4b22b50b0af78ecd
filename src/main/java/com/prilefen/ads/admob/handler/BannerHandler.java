/*
 * Places one anchored adaptive banner at the bottom center of the activity's content and keeps two
 * flags. m_show records what the caller asked for, and m_loaded records whether an ad is ready.
 * The view becomes visible only when both are true, whichever of showAd or onAdLoaded happens
 * second, and a failed load immediately requests another ad.
 */
package com.prilefen.ads.admob.handler;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.briberex.jalebi.JalebiActivity;
import com.prilefen.ads.constants.AdConfigs;

import java.lang.ref.WeakReference;

public class BannerHandler {
    private AdView mAdView;
    private WeakReference<JalebiActivity> m_activityRef;
    /**
     * Starts true, so the first loaded ad appears without any showAd call.
     */
    private boolean m_show = true;
    private boolean m_loaded = false;

    public BannerHandler(WeakReference<JalebiActivity> activity_ref) {
        m_activityRef = activity_ref;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        mAdView = new AdView(m_activityRef.get());
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(AdConfigs.ADMOB_BANNER_AD_UNIT_ID);
        mAdView.loadAd(new AdRequest.Builder().build());
        // The view stays GONE until onAdLoaded finds m_show set.
        mAdView.setVisibility(View.GONE);

        m_activityRef.get().addContentView(mAdView, params);
        setAdListener();
    }

    public void showAd() {
        m_show = true;
        // If no ad is loaded yet, only the flag changes, and onAdLoaded makes the view visible
        // later.
        if (m_loaded) m_activityRef.get().runOnUiThread(() -> mAdView.setVisibility(View.VISIBLE));
    }

    public void hideAd() {
        m_show = false;
        // Hides whatever the load state is. A later onAdLoaded keeps the view hidden because
        // m_show is now false.
        m_activityRef.get().runOnUiThread(() -> mAdView.setVisibility(View.GONE));
    }

    private AdSize getAdSize() {
        Display display = m_activityRef.get().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp is pixels divided by density. For example, 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(m_activityRef.get(), adWidth);
    }

    private void setAdListener() {
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                m_loaded = true;
                if (m_show) m_activityRef.get().runOnUiThread(() -> mAdView.setVisibility(View.VISIBLE));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                m_loaded = false;
                // A new request is sent at once, with no delay and no limit on attempts.
                mAdView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
            }
        });
    }
}
