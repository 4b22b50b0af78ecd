/*
 * Abstract base for an ad provider. Subclasses implement the lifecycle hooks and the rewarded,
 * interstitial, banner and native display calls. The base keeps a weak reference to the host
 * activity, an enabled flag toggled by enable and disable, and shared failure fallbacks.
 * Constructing any subclass reruns AdConfigs.init(false), so the non-debug unit IDs are set before
 * the subclass constructor body runs.
 */
package com.prilefen.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.NativeCall;
import com.prilefen.ads.constants.AdConfigs;

import java.lang.ref.WeakReference;

public abstract class AdMediation {

    protected final WeakReference<JalebiActivity> m_activityRef;
    protected boolean enabled =false;
    protected boolean isVideoAdAvailable = false;
    AdMediation(WeakReference<JalebiActivity> ref){
        m_activityRef = ref;

        AdConfigs.init(false);
    }

    public abstract void onResume(final Activity activity);
    public abstract void onPause(final Activity activity);
    public abstract void onDestroy(final Activity activity);

    public abstract void openRewardedVideo();
    public abstract boolean isVideoAdAvailable();
    public abstract void openInterstitials();

    public abstract void showBanner();
    public abstract void hideBanner();

    public abstract void showUnifiedNativeAds(boolean isMedium, int width, int height, int leftMargin,int topMargin);
    public abstract void hideNativeAds();

    public void enable(){
        Log.i("AdMediation", "enabled");
        enabled=true;
    }
    public void disable(){
        enabled=false;
        Log.i("AdMediation", "disabled");
    }

    public abstract String getName();

    protected void failToShowInterstitial() {
    }

    /**
     * Posts a short toast and the native failure callback to the UI thread. The activity must
     * still be reachable, because get() is dereferenced without a null check.
     */
    protected void failToShowVideoAd() {
        m_activityRef.get().runOnUiThread(() -> {
            Toast.makeText(m_activityRef.get(),"No videos available.",Toast.LENGTH_SHORT).show();
            NativeCall.onVideoAdsFailed();
        });
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) m_activityRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever an active network is reported, whether or not it is connected.
        return activeNetworkInfo != null;
    }
}
