/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * An interstitial ad. load() answers on the main looper with a new InterstitialAd, or with
 * onAdFailedToLoad when loads are made to fail (MobileAds.setLoadErrorCode). show() then runs,
 * each step on the main looper: onAdShowedFullScreenContent, onPaidEvent,
 * onAdDismissedFullScreenContent; or only onAdFailedToShowFullScreenContent when shows are made
 * to fail (MobileAds.setShowFails). Nothing is drawn.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd() {
    }

    /**
     * The context, ad unit id and request are ignored here, unlike the real SDK, which requests an
     * ad for that unit.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        LoadAdError error = MobileAds.loadError();
        MobileAds.postLoadResult(() -> {
            if (error == null) {
                loadCallback.onAdLoaded(new InterstitialAd());
            } else {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity) {
        show((Runnable) null);
    }
}
