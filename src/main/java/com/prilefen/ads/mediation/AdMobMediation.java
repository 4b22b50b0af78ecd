/*
 * Implements the ad provider on top of the Google Mobile Ads SDK. Construction starts SDK
 * initialization on the UI thread, and only its completion callback creates the format handlers,
 * so every show, hide and availability call first checks its handler for null. Until the callback
 * runs, show requests record a "no" stat with the milliseconds since initialization began.
 * Interstitial and rewarded requests then fall back to the base class failure path, as they also
 * do when the handler reports the ad was not shown.
 */
package com.prilefen.ads.mediation;

import android.app.Activity;
import android.os.Build;

import com.google.android.gms.ads.MobileAds;
import com.briberex.jalebi.JalebiActivity;
import com.prilefen.StatsController;
import com.prilefen.ads.admob.handler.BannerHandler;
import com.prilefen.ads.admob.handler.InterstitialHandler;
import com.prilefen.ads.admob.handler.NativeHandler;
import com.prilefen.ads.admob.handler.RewardedHandler;
import com.prilefen.ads.constants.AdLogger;

import java.lang.ref.WeakReference;

public class AdMobMediation extends AdMediation {

    /**
     * Set once when SDK init starts. Later "no" stats subtract it to report how long
     * initialization has been pending.
     */
    private long m_mobileAdsInitializeStartTime;

    private RewardedHandler m_rewardedHandler = null;
    private InterstitialHandler m_interstitialHandler = null;
    private NativeHandler m_nativeHandler = null;
    private BannerHandler m_bannerHandler = null;

    public AdMobMediation(WeakReference<JalebiActivity> ref) {
        super(ref);
        initSdk();
    }

    private void initSdk() {
        m_mobileAdsInitializeStartTime = System.currentTimeMillis();
        AdLogger.logDebugStat("ad_debug", "sdk_init_start", "", getName(), Long.toString(m_mobileAdsInitializeStartTime));

        // The lambda re-reads the weak reference when it runs, so the activity must still be alive
        // when the UI thread picks it up.
        m_activityRef.get().runOnUiThread(() -> MobileAds.initialize(m_activityRef.get(), initializationStatus -> {
            long loadTime = System.currentTimeMillis() - m_mobileAdsInitializeStartTime;
            AdLogger.logDebugStat("ad_debug", "sdk_init_done", "", getName(), Long.toString(loadTime));

            m_rewardedHandler = new RewardedHandler(m_activityRef);
            m_interstitialHandler = new InterstitialHandler(m_activityRef);
            // Below API 21 no native handler is created. Native hide calls then do nothing, and
            // native show calls only record the "no" stat.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                m_nativeHandler = new NativeHandler(m_activityRef);
            m_bannerHandler = new BannerHandler(m_activityRef);
        }));
    }

    @Override
    public String getName() {
        return "ad_mob";
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void showBanner() {
        if (m_bannerHandler != null) {
            m_bannerHandler.showAd();
        }
    }

    @Override
    public void hideBanner() {
        if (m_bannerHandler != null) {
            m_bannerHandler.hideAd();
        }
    }

    @Override
    public void openInterstitials() {
        // Stays false when the handler is missing, so a request made before init completes goes
        // straight to failToShowInterstitial.
        boolean shown = false;
        if (m_interstitialHandler != null) {
            StatsController.statsCountBackground("debug", 1, "ad_mob_mediation", "interstitial_ad_handler", "yes", "", "");
            shown = m_interstitialHandler.showAd(-1, false);
        } else {
            StatsController.statsCountBackground("debug", 1, "ad_mob_mediation", "interstitial_ad_handler", "no", Long.toString(System.currentTimeMillis() - m_mobileAdsInitializeStartTime), "");
        }
        if (!shown) {
            failToShowInterstitial();
        }
    }

    @Override
    public void openRewardedVideo() {
        boolean shown = false;
        if (m_rewardedHandler != null) {
            StatsController.statsCountBackground("debug", 1, "ad_mob_mediation", "rewarded_ad_manager", "yes", "", "");
            shown = m_rewardedHandler.showAd(-1, false);
        } else {
            StatsController.statsCountBackground("debug", 1, "ad_mob_mediation", "rewarded_ad_manager", "no", Long.toString(System.currentTimeMillis() - m_mobileAdsInitializeStartTime), "");
        }
        // Reached both before init completes and when the handler declines to show, so the user
        // sees the toast and the native failure callback in either case.
        if (!shown) {
            failToShowVideoAd();
        }
    }

    @Override
    public boolean isVideoAdAvailable() {
        // False until SDK init completes, then whatever the rewarded handler reports as loaded.
        return m_rewardedHandler != null && m_rewardedHandler.isLoaded();
    }

    @Override
    public void showUnifiedNativeAds(boolean isMedium, int width, int height, int leftMargin, int topMargin) {
        if (m_nativeHandler != null) {
            StatsController.statsCountBackground("debug", 1, "ad_mob_mediation", "native_ad_handler", "yes", "", "");
            m_nativeHandler.showAd(isMedium, width, height, leftMargin, topMargin);
        } else {
            StatsController.statsCountBackground("debug", 1, "ad_mob_mediation", "native_ad_handler", "no", Long.toString(System.currentTimeMillis() - m_mobileAdsInitializeStartTime), "");
        }
    }

    @Override
    public void hideNativeAds() {
        if (m_nativeHandler != null) {
            m_nativeHandler.hideAd();
        }
    }
}
