/*
 * Wraps one AdMob rewarded ad slot on top of TpgAd. The constructor builds four listeners once,
 * load() requests an ad with the load listener, and onAdLoaded stores the ad and attaches the show
 * and paid listeners to it. show() either shows the stored ad with the reward listener or, when
 * there is none, calls the handler's failedToShow with this slot's index. The stored ad is the
 * shared state: dismissal or a failed show clears it, so the slot holds no ad until the next
 * successful load.
 */
package com.prilefen.ads.admob.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.NativeCall;
import com.briberex.jalebi.callbacks.RewardedAdCallback;
import com.briberex.jalebi.preference.JalebiPreference;
import com.prilefen.StatsController;

import java.lang.ref.WeakReference;

public class TpgRewardedAd extends TpgAd {

    /**
     * Null until onAdLoaded stores an ad, and set back to null after dismissal or a failed show.
     * The show, paid and reward listeners check it for null before reading response info.
     */
    private RewardedAd m_ad = null;

    private OnUserEarnedRewardListener m_earnedCallback;

    private RewardedAdLoadCallback m_loadCallback;
    private FullScreenContentCallback m_showCallback;
    private OnPaidEventListener m_paidCallback;
    private RewardedAdCallback m_callback;
    /**
     * Read once from JalebiPreference at construction; used as the user id in
     * getServerSideVerificationOptions.
     */
    private String m_pid = "";

    public TpgRewardedAd(WeakReference<JalebiActivity> activityRef, RewardedAdCallback callback, String adUnitId, int index) {
        super(activityRef, callback, adUnitId, "rewarded", index);
        m_callback = callback;
        TAG = "rewarded_ad_" + index;

        m_pid = JalebiPreference.getInstance().getUserId();

        // The listeners are built once and reused for every load and show of this slot. load()
        // hands m_loadCallback to the SDK, so it must be set before load runs.
        setAdLoadCallback();
        setFullScreenContentCallback();
        setOnPaidEventListener();
        setOnUserEarnedRewardListener();
    }

    /**
     * otherAdFailed is only passed on to sendShowStatus for reporting. With no ad stored, the
     * handler is told synchronously so it can try another slot.
     */
    public void show(boolean otherAdFailed) {
        if (m_ad == null) {
            sendShowStatus(otherAdFailed, null);
            m_callback.failedToShow(m_index);
        } else {
            sendShowStatus(otherAdFailed, m_ad.getResponseInfo());
            m_ad.show(m_activityRef.get(), m_earnedCallback);
        }
    }

    /**
     * Combines the stored user id with the caller's custom data.
     */
    private ServerSideVerificationOptions getServerSideVerificationOptions(String customData) {
        return new ServerSideVerificationOptions.Builder()
                .setUserId(m_pid)
                .setCustomData(customData)
                .build();
    }

    @Override
    public void load() {
        // The base class's load runs before the request; the result arrives later on
        // m_loadCallback.
        super.load();
        RewardedAd.load(m_activityRef.get(), m_adUnitId, new AdRequest.Builder().build(), m_loadCallback);
    }

    private void setAdLoadCallback() {
        m_loadCallback = new RewardedAdLoadCallback() {

            @Override
            public void onAdLoaded(RewardedAd ad) {
                m_ad = ad;
                // Show and paid listeners are attached to each newly loaded ad object, because the
                // SDK binds them to the ad instance, not to this slot.
                m_ad.setFullScreenContentCallback(m_showCallback);
                m_ad.setOnPaidEventListener(m_paidCallback);
                adLoaded(m_ad.getResponseInfo());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The failure goes to the base class and is also counted as an "ads"/"failure"
                // stat with the SDK's error message.
                adFailedToLoad(loadAdError);

                StatsController.statsCountBackground("ads",1, "failure", loadAdError.getMessage(),"AdMob","m_buttonLocation","");

            }
        };
    }

    private void setFullScreenContentCallback() {
        m_showCallback = new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // Response info is read before the ad is cleared, so the dismissal report still
                // carries it.
                adDismissed(m_ad == null ? null : m_ad.getResponseInfo());
                m_ad = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                long duration = adFailedToShow(adError, m_ad == null ? null : m_ad.getResponseInfo());
                m_ad = null;
                // The base class returns a duration, and only a value of at most 1000 notifies the
                // handler so it can try another slot. For example, 800 calls
                // failedToShow(m_index), while 1500 does nothing further.
                if (duration <= 1000L) m_callback.failedToShow(m_index);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                adShowed(m_ad == null ? null : m_ad.getResponseInfo());
                // Each time full-screen content appears, an "initiate" stat is counted.
                StatsController.statsCountBackground("ads",1, "initiate", "", "AdMob","m_buttonLocation","");

            }
        };
    }

    private void setOnUserEarnedRewardListener() {
        m_earnedCallback = new OnUserEarnedRewardListener() {

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // The category is this slot's tag plus "_user_earned". With no stored ad, the
                // response id and adapter name are sent as "non" and "unknown".
                String cat = TAG + "_user_earned";
                if (m_ad == null) {
                    sendDebugStat(cat, rewardItem.getType(), "non", "unknown", Integer.toString(rewardItem.getAmount()));
                } else {
                    sendDebugStat(cat, rewardItem.getType(), m_ad.getResponseInfo().getResponseId(), m_ad.getResponseInfo().getMediationAdapterClassName(), Integer.toString(rewardItem.getAmount()));
                }
                // The game is told of the reward on the GL thread, and then a "complete" stat is
                // counted.
                m_activityRef.get().runOnGLThread(() -> NativeCall.onVideoAdsSuccess());
                StatsController.statsCountBackground("ads",1, "complete", "", "AdMob","m_buttonLocation","");

            }
        };
    }

    private void setOnPaidEventListener() {
        m_paidCallback = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // Forwards revenue events to the base class along with the current ad's response
                // info, or null if the ad is already cleared.
                adPaidEvent(adValue, m_ad == null ? null : m_ad.getResponseInfo());
            }
        };
    }

}
