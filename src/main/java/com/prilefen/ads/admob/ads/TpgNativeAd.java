package com.prilefen.ads.admob.ads;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.R;
import com.briberex.jalebi.callbacks.AdCallback;
import com.prilefen.StatsController;

import java.lang.ref.WeakReference;

public class TpgNativeAd extends TpgAd {
    private NativeAd m_ad = null;
    private NativeAd.OnNativeAdLoadedListener m_loadListener;
    private AdListener m_adListener;
    private OnPaidEventListener m_paidCallback;
    private FrameLayout m_nativeAdLayout;
    private boolean m_visible = false;

    public TpgNativeAd(WeakReference<JalebiActivity> activityRef, AdCallback callback, String adUnitId, int index){
        super(activityRef, callback, adUnitId, "una", index);
        TAG = "native_ad_" + index;
        setOnNativeAdLoadedListener();
        setAdListener();
        setOnPaidEventListener();
    }

    public void show(boolean isMedium, int width, int height, int marginLeft, int marginTop){
        // preparing adView
        NativeAdView adView;
        if (isMedium) {
            // The activity reference is dereferenced without a check; a collected activity throws
            // NullPointerException here.
            adView = (NativeAdView) m_activityRef.get().getLayoutInflater()
                    .inflate(R.layout.gnt_medium_template_view, null);
        } else {
            adView = (NativeAdView) m_activityRef.get().getLayoutInflater()
                    .inflate(R.layout.gnt_small_template_view, null);
        }
        if (adView == null) {
            return;
        }

        if (m_ad == null) {
            // With no ad loaded only the show request is recorded; nothing is drawn and m_visible
            // stays false, so a later hide does nothing.
            sendShowStatus(false, null);
        } else {
            sendShowStatus(false, m_ad.getResponseInfo());
            setNativeAd(adView);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
            p.setMargins(marginLeft, marginTop, 0, 0);
            // A new wrapper layout is made on every show; a show without a hide between leaves the
            // earlier layout in the activity.
            m_nativeAdLayout = new FrameLayout(m_activityRef.get());
            m_nativeAdLayout.setLayoutParams(p);
            m_nativeAdLayout.addView(adView);
            m_activityRef.get().addContentView(m_nativeAdLayout, p);
            m_nativeAdLayout.setVisibility(View.VISIBLE);
            sendAdShownStat("ad_shown", "");
            m_visible = true;
        }
    }


    public void hide(){
        // Guard keeps dismissal stats, destroy and reload from running twice for one shown ad.
        if (!m_visible) {
            return;
        }
        m_visible = false;
        if (m_ad == null) {
            adDismissed(null);
        } else {
            adDismissed(m_ad.getResponseInfo());
            // The ad is destroyed, but m_ad still points to it until the reload set off by
            // adDismissed delivers a new one.
            m_ad.destroy();
        }
        if (m_nativeAdLayout != null) {
            m_nativeAdLayout.setVisibility(View.INVISIBLE);
            if (m_nativeAdLayout.getParent() == null) {
                sendDebugStat(
                        TAG, "hide_ad", "parent_null", "", "");
            } else {
                ((ViewGroup) (m_nativeAdLayout.getParent())).removeView(m_nativeAdLayout);
            }
        }
    }

    // method to load new ad
    // overrides base class method
    @Override
    public void load(){
        super.load();
        AdLoader.Builder builder = new AdLoader.Builder(m_activityRef.get(), m_adUnitId);
        builder.forNativeAd(m_loadListener);
        AdLoader adLoader = builder.withAdListener(m_adListener).build();
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adLoader.loadAd(adRequestBuilder.build());
    }

    // set ad load callback
    private void setOnNativeAdLoadedListener() {
        m_loadListener = (NativeAd nativeAd) -> {
            // Each loaded ad replaces m_ad without destroying the one it replaces.
            m_ad = nativeAd;
            m_ad.setOnPaidEventListener(m_paidCallback);
            adLoaded(m_ad.getResponseInfo());
            sendAdShownStat("ad_loaded", "");
        };
    }

    // set ad listener (load failure, click, close and impression) callback
    private void setAdListener() {
        m_adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // call to Base class failed to load function
                adFailedToLoad(error);
                //Sending failure status to ads api
                StatsController.statsCountBackground("ads", 1, "failure",
                        Integer.toString(error.getCode()),
                        "admob", "", "ads_native");
            }
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                sendAdShownStat("ad_clicked", "");
            }
            @Override
            public void onAdClosed() {
                // Called when ad is dismissed
                sendAdShownStat("ad_closed", "");
            }
            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad
                adShowed(m_ad==null ? null : m_ad.getResponseInfo());
            }
        };
    }


    // set ad impression callback
    private void setOnPaidEventListener() {
        m_paidCallback = value -> {
            adPaidEvent(value, m_ad==null ? null : m_ad.getResponseInfo());
        };
    }

    public void setNativeAd(NativeAdView nativeAdView) {
        // m_ad must be non-null; show() calls this only in its non-null branch.
        String store = m_ad.getStore();
        String advertiser = m_ad.getAdvertiser();
        String headline = m_ad.getHeadline();
        String body = m_ad.getBody();
        String cta = m_ad.getCallToAction();
        Double rating = m_ad.getStarRating();
        NativeAd.Image icon = m_ad.getIcon();

        TextView headlineView = nativeAdView.findViewById(R.id.primary);
        TextView bodyView = nativeAdView.findViewById(R.id.body);
        TextView tertiaryView = nativeAdView.findViewById(R.id.secondary);
        final RatingBar ratingView = nativeAdView.findViewById(R.id.rating_bar);
        // Rating bar is display only and must never take user input.
        ratingView.setEnabled(false);
        Button callToActionView = nativeAdView.findViewById(R.id.cta);
        ImageView iconView = nativeAdView.findViewById(R.id.icon);

        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(headlineView);
        MediaView mediaView = nativeAdView.findViewById(R.id.media_view);
        nativeAdView.setMediaView(mediaView);

        tertiaryView.setVisibility(View.VISIBLE);

        // there are 2 tertiary views
        // one is generic and the other is rating
        // the generic tertiary view shows either the store or the advertiser
        // the store is used only when no advertiser is present
        if (adHasOnlyStore()) {
            nativeAdView.setStoreView(tertiaryView);
        } else if (!TextUtils.isEmpty(advertiser)) {
            // this means either both store and advertiser are available
            // OR, store is not available but advertiser is available
            // in both cases, the advertiser is shown in the generic tertiary view
            nativeAdView.setAdvertiserView(tertiaryView);
            // store is reused as the text for the tertiary view, so it now holds the advertiser.
            store = advertiser;
        } else {
            // this means store is unavailable and so is advertiser
            // we will show rating bar if rating is available
            // but if not, we will show nothing in the generic tertiary view
            store = "";
        }

        // set all normal layouts
        headlineView.setText(headline);
        callToActionView.setText(cta);

        // set star rating (prefer star rating in place of store)
        if (rating != null && rating > 0) {
            tertiaryView.setVisibility(View.GONE);
            ratingView.setVisibility(View.VISIBLE);
            ratingView.setRating(rating.floatValue());
            nativeAdView.setStarRatingView(ratingView);
        } else {
            tertiaryView.setText(store);
            tertiaryView.setVisibility(View.VISIBLE);
            ratingView.setVisibility(View.GONE);
        }


        // If there is no image view or app icon is null, hide the icon view.
        if (iconView == null || icon == null) {
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        }

        if (bodyView != null) {
            bodyView.setText(body);
            nativeAdView.setBodyView(bodyView);
        }

        // Called last so the view already holds every asset view when the ad is bound.
        nativeAdView.setNativeAd(m_ad);
    }

    private boolean adHasOnlyStore() {
        String store = m_ad.getStore();
        String advertiser = m_ad.getAdvertiser();
        // True only for a non-empty store with an empty or null advertiser.
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    private void sendAdShownStat(String kingdom, String phylum) {
        StatsController.statsCountBackground("ads", 1, kingdom, phylum, "admob", "", "ads_native");
    }
}
