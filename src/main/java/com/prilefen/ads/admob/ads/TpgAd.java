/*
 * Holds the load, retry and timing state of one AdMob ad slot and turns each SDK event into debug
 * stats sent to StatsController, logcat and Crashlytics. Subclasses run super.load() and then
 * forward SDK callbacks to the protected hooks here. Each hook reads a timestamp set by an earlier
 * step: load start, loaded time, show request and show time. Failed loads are retried only through
 * the callback's reload queue, while show failures and dismissals reload directly.
 */
package com.prilefen.ads.admob.ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.callbacks.AdCallback;
import com.prilefen.StatsController;
import com.prilefen.ads.constants.AdConfigs;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class TpgAd {
    protected WeakReference<JalebiActivity> m_activityRef;
    private AdCallback m_callback;
    protected String m_adUnitId;
    protected String m_adType;
    protected int m_index;
    protected String TAG = "";
    /**
     * Set true only by adLoaded; cleared by a failed load, a failed show or a dismissal.
     */
    private boolean m_loaded = false;
    private int m_loadCount = 0;
    /**
     * Consecutive retried load failures; reset to 0 on each successful load, so the limit applies
     * per run of failures.
     */
    private int m_retryCount = 0;
    /**
     * Sent with the next "loading" stat; changed by a retried load failure, a show failure or a
     * dismissal.
     */
    private String m_reloadReason = "on_create";

    // time stamps
    private long m_loadStartTime = 0;
    private long m_loadedTime = 0;
    private long m_showRequestTime = 0;
    private long m_showTime = 0;

    TpgAd(WeakReference<JalebiActivity> activityRef, AdCallback callback, String adUnitId, String adType, int index){
        m_activityRef = activityRef;
        m_callback = callback;
        m_adUnitId = adUnitId;
        m_adType = adType;
        m_index = index;
    }

    public boolean isLoaded(){
        return m_loaded;
    }

    public int getRetryCount(){
        return m_retryCount;
    }

    public String getAdType(){
        return m_adType;
    }

    public String getReloadReason(){
        return m_reloadReason;
    }

    /**
     * Each stat goes to three sinks: the "debug" stats group with value 1, an info log tagged with
     * kingdom, and a Crashlytics log line.
     */
    protected void sendDebugStat(String kingdom, String phylum, String clazz, String family, String genus) {
        StatsController.statsCountBackground("debug", 1, kingdom, phylum, clazz, family, genus);
        Log.i(kingdom, "phylum: " + phylum + " class: " + clazz + " family: " + family + " genus: " + genus);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(kingdom + ": phylum: " + phylum + " class: " + clazz + " family: " + family + " genus: " + genus);
    }

    /**
     * Example: "Error while connecting to ad server: timeout" becomes "EWC: timeout"; the 36
     * characters compared are exactly errorRsn, and the +1 drops the space after the colon. Other
     * messages pass through unchanged.
     */
    private String getFilteredErrorMessage(LoadAdError error) {
        // shortening the "error while connecting to ad server" message
        String errorMessage = error.getMessage();
        String errorRsn = "Error while connecting to ad server:";
        // the text after errorRsn and its following space is kept,
        // so the message must be longer than errorRsn
        if (errorMessage.length() > errorRsn.length()
                && errorMessage.substring(0, 36).equals(errorRsn)) {
            // classifying it as error while connecting to ad server;
            errorMessage = "EWC: " + errorMessage.substring(errorRsn.length() + 1);
            // EWC stands for error while connecting
        }
        return errorMessage;
    }

    /**
     * Grants a retry only while m_retryCount is under the type's limit and the error code is in
     * the type's list, incrementing the count when granted. With a limit of 2, two matching
     * failures retry and the third does not. A type missing from either AdConfigs map makes
     * requireNonNull throw.
     */
    private boolean canRetryForLoad(LoadAdError error) {
        if (m_retryCount < Objects.requireNonNull(AdConfigs.AD_RETRY_LIMIT.get(m_adType))) {
            for (int errorCode : Objects.requireNonNull(AdConfigs.AD_RETRY_FOR_ERROR_CODE.get(m_adType))) {
                if (error.getCode() == errorCode) {
                    m_retryCount++;
                    return true;
                }
            }
        }
        return false;
    }

    private String getShowCallbackKingdom() {
        return TAG + "_show_callback";
    }

    private String getLoadCallbackKingdom() {
        return TAG + "_load_callback";
    }

    public String getTag() {
        return TAG;
    }

    // these are the functions called from child class objects to report any callback
    protected void sendShowStatus(boolean adOtherAdFailed, ResponseInfo responseInfo) {
        // Stamped first so adShowed and adFailedToShow can measure from it; the delay since load
        // is 0-based on m_loadedTime, which stays 0 until a load succeeds.
        m_showRequestTime = System.currentTimeMillis();
        String kingdom = "on_play_request_" + (adOtherAdFailed ? "otherAdFailed" : "normal");
        long timeTakenToRequestSinceLoad = m_showRequestTime - m_loadedTime;
        if (responseInfo != null) {
            sendDebugStat(
                    TAG, kingdom, responseInfo.getResponseId(), responseInfo.getMediationAdapterClassName(),
                    Long.toString(timeTakenToRequestSinceLoad));
        } else {
            sendDebugStat(
                    TAG, kingdom, "non", "unknown", Long.toString(timeTakenToRequestSinceLoad));
        }
    }

    // base load function
    // to be overridden by child objects
    // must call super.load() in override
    public void load() {
        // Overrides call this before issuing the SDK request so the count and start time cover it;
        // the stat reports reason, total loads and current retry count.
        m_loadCount++;
        m_loadStartTime = System.currentTimeMillis();
        sendDebugStat(
                TAG, "loading", m_reloadReason, Integer.toString(m_loadCount), Integer.toString(m_retryCount));
    }

    protected void adLoaded(ResponseInfo responseInfo) {
        m_loadedTime = System.currentTimeMillis();
        long timeTakenToLoad = m_loadedTime - m_loadStartTime;
        if (responseInfo != null) {
            sendDebugStat(
                    getLoadCallbackKingdom(), "onAdLoaded_" + m_retryCount, responseInfo.getResponseId(),
                    responseInfo.getMediationAdapterClassName(), Long.toString(timeTakenToLoad));
        } else {
            sendDebugStat(
                    getLoadCallbackKingdom(), "onAdLoaded_" + m_retryCount, "non", "unknown",
                    Long.toString(timeTakenToLoad));
        }
        m_loaded = true;
        m_retryCount = 0;
    }

    protected void adFailedToLoad(LoadAdError error) {
        long timeTakenToLoad = System.currentTimeMillis() - m_loadStartTime;
        // Sent before canRetryForLoad increments the count, so the first failure reports
        // "onAdFailedToLoad_0" while its reload reason becomes "onAdFailedToLoad_1".
        sendDebugStat(
                getLoadCallbackKingdom(), "onAdFailedToLoad_" + m_retryCount, Integer.toString(error.getCode()),
                getFilteredErrorMessage(error), Long.toString(timeTakenToLoad));
        m_loaded = false;
        boolean shouldReload = canRetryForLoad(error);
        if (shouldReload) {
            m_reloadReason = "onAdFailedToLoad_" + m_retryCount;
            // No reload starts here; the ad is handed to the callback's reload queue, and a
            // failure that is not retried leaves the ad unloaded until load() is called again.
            m_callback.addInReloadQueue(this);
        }
    }

    protected void adShowed(ResponseInfo responseInfo) {
        m_showTime = System.currentTimeMillis();
        long timeTakenToShowSinceRequest = m_showTime - m_showRequestTime;
        if (responseInfo != null) {
            sendDebugStat(
                    getShowCallbackKingdom(), "onAdShowed", responseInfo.getResponseId(),
                    responseInfo.getMediationAdapterClassName(), Long.toString(timeTakenToShowSinceRequest));
        } else {
            sendDebugStat(
                    getShowCallbackKingdom(), "onAdShowed", "non", "unknown",
                    Long.toString(timeTakenToShowSinceRequest));
        }
    }

    /**
     * Returns milliseconds since the show request so the caller can decide whether to pass the
     * failure on; stat _1 carries the error, stat _2 the response details.
     */
    protected long adFailedToShow(AdError error, ResponseInfo responseInfo) {
        m_loaded = false;
        m_reloadReason = "onAdFailedToShow";
        long timeTakenToFailToShow = System.currentTimeMillis() - m_showRequestTime;
        sendDebugStat(
                getShowCallbackKingdom(), m_reloadReason + "_1", Integer.toString(error.getCode()),
                error.getMessage(), Long.toString(timeTakenToFailToShow));
        if (responseInfo != null) {
            sendDebugStat(
                    getShowCallbackKingdom(), m_reloadReason + "_2", responseInfo.getResponseId(),
                    responseInfo.getMediationAdapterClassName(), Long.toString(timeTakenToFailToShow));
        } else {
            sendDebugStat(
                    getShowCallbackKingdom(), m_reloadReason + "_2", "non", "unknown",
                    Long.toString(timeTakenToFailToShow));
        }
        // Because m_reloadReason was set above, this reload's "loading" stat reports
        // "onAdFailedToShow".
        load();
        return timeTakenToFailToShow;
    }

    protected void adDismissed(ResponseInfo responseInfo) {
        m_loaded = false;
        m_reloadReason = "onAdDismissed";
        // Measured from m_showTime, which stays 0 if adShowed never ran for this slot.
        long timeTakenToExitSinceShow = System.currentTimeMillis() - m_showTime;
        if (responseInfo != null) {
            sendDebugStat(
                    getShowCallbackKingdom(), m_reloadReason, responseInfo.getResponseId(),
                    responseInfo.getMediationAdapterClassName(), Long.toString(timeTakenToExitSinceShow));
        } else {
            sendDebugStat(
                    getShowCallbackKingdom(), m_reloadReason, "non", "unknown",
                    Long.toString(timeTakenToExitSinceShow));
        }
        // A dismissal always starts a fresh load with reason "onAdDismissed", without going
        // through the reload queue.
        load();
    }

    /**
     * Reports revenue twice: a debug stat, and an "ads" impression stat with the value in micros,
     * the adapter class or "unknown", currency and precision joined by an underscore, and TAG
     * last.
     */
    protected void adPaidEvent(AdValue adValue, ResponseInfo responseInfo) {
        String kingdom = TAG + "_paid_callback";
        String phylum = Long.toString(adValue.getValueMicros());
        String genus = adValue.getCurrencyCode() + "_" + adValue.getPrecisionType();
        if (responseInfo != null) {
            sendDebugStat(
                    kingdom, phylum, responseInfo.getResponseId(),
                    responseInfo.getMediationAdapterClassName(), genus);
            StatsController.statsCountBackground("ads", 1, "ad_impression_recorded", phylum,
                    responseInfo.getMediationAdapterClassName(), genus, TAG);
        } else {
            sendDebugStat(kingdom, phylum, "non", "unknown", genus);
            StatsController.statsCountBackground("ads", 1, "ad_impression_recorded", phylum,
                    "unknown", genus, TAG);
        }
    }
}
