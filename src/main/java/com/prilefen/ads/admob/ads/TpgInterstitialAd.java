package com.prilefen.ads.admob.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.callbacks.InterstitialAdCallback;
import com.prilefen.StatsController;

import java.lang.ref.WeakReference;

public class TpgInterstitialAd extends TpgAd {
    private InterstitialAd m_ad = null;
    private InterstitialAdCallback m_callback;
    private InterstitialAdLoadCallback m_loadCallback;
    private FullScreenContentCallback m_showCallback;
    private OnPaidEventListener m_paidCallback;

    public TpgInterstitialAd(WeakReference<JalebiActivity> activityRef, InterstitialAdCallback callback, String adUnitId, int index){
        super(activityRef, callback, adUnitId, "interstitial", index);
        m_callback = callback;
        // TAG is set only after super() returns, so the base class must not use it while
        // constructing.
        TAG = "interstitial_ad_" + index;
        // setting load callback
        setAdLoadCallback();
        // setting full screen content(show) callback
        setFullScreenContentCallback();
        // setting on paid event(impression) callback
        setOnPaidEventListener();
    }

    // this show function is called from activity
    public void show(boolean otherAdFailed){
        if (m_ad == null) {
            sendShowStatus(otherAdFailed, null);
            // With no loaded ad the caller hears of the failure at once and no show is attempted.
            m_callback.failedToShow(m_index);
        } else {
            sendShowStatus(otherAdFailed, m_ad.getResponseInfo());
            m_ad.show(m_activityRef.get());
        }
    }

    // method to load new ad
    // overrides base class method
    @Override
    public void load(){
        super.load();
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                m_activityRef.get(),
                m_adUnitId,
                adRequest,
                m_loadCallback
        );
    }

    // set ad load callback
    private void setAdLoadCallback() {
        m_loadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // call to Base class failed to load function
                adFailedToLoad(error);
                //Sending failure status to ads api
                StatsController.statsCountBackground("ads", 1, "failure", Integer.toString(error.getCode()),
                        "AdMob", "room_summary", "interstitials");
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Show and paid listeners are attached on each newly loaded ad, since each load
                // returns a new InterstitialAd.
                m_ad = interstitialAd;
                // setting full screen show callback
                m_ad.setFullScreenContentCallback(m_showCallback);

                // setting on paid event(impression) callback
                m_ad.setOnPaidEventListener(m_paidCallback);

                adLoaded(m_ad.getResponseInfo());
            }
        };
    }

    // set ad fullScreenContent(show) callback
    private void setFullScreenContentCallback() {
        m_showCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed
                adDismissed(m_ad==null ? null : m_ad.getResponseInfo());
                // Cleared after the dismissal stat so that stat still carries this ad's response
                // info.
                m_ad = null;
            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad failed to show
                long timeTakenToFailToShow = adFailedToShow(adError, m_ad==null ? null : m_ad.getResponseInfo());
                m_ad = null;
                // Failures more than 1000 ms after the request are only logged and reloaded, not
                // reported to the caller.
                if (timeTakenToFailToShow <= 1000) {
                    // only failures within a second of the show request are passed on
                    m_callback.failedToShow(m_index);
                }
            }
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown
                adShowed(m_ad==null ? null : m_ad.getResponseInfo());
                // Both "initiate" and "ad_closed" are sent as soon as the ad shows, not when it is
                // closed.
                StatsController.statsCountBackground("ads", 1, "initiate", "",
                        "AdMob", "room_summary", "interstitials");
                StatsController.statsCountBackground("ads", 1, "ad_closed", "",
                        "AdMob", "room_summary", "interstitials");
            }
        };
    }


    // set ad impression callback
    private void setOnPaidEventListener() {
        m_paidCallback = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue value) {
                adPaidEvent(value, m_ad==null ? null : m_ad.getResponseInfo());
                StatsController.statsCountBackground("ads", 1, "complete", "",
                        "AdMob", "room_summary", "interstitials");
            }
        };
    }
}
