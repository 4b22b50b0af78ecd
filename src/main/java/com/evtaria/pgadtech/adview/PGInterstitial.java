/*
 * Loads and shows one full-screen interstitial ad at a time. loadInterstitial builds a fixed
 * 320x480 non-banner request and sends it when the device is online. On the UI thread it turns a
 * successful response into either an MRAID interstitial or an Intent for InterstitialActivity,
 * then sets adReady. showAd then displays whichever of the two was prepared, trying the Intent
 * first. Each load replaces the request and controller, and the last successful response decides
 * what showAd opens.
 */
package com.evtaria.pgadtech.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evtaria.adcontrol.AdController;
import com.evtaria.display.AdListenerHolder;
import com.evtaria.core.AdManager;
import com.evtaria.ads.AdRequest;
import com.evtaria.ads.AdRequester;
import com.evtaria.ads.NetworkChecker;
import com.evtaria.http.AdResponse;
import com.evtaria.http.AdResponseListener;

/**
 * PGInterstitial is the ad control for displaying various interstitial ads
 */
public class PGInterstitial {

    AdController adController;
    /**
     * Built from the response body when it contains "mraid.js"; showAd uses it only when adIntent
     * is null.
     */
    MraidInterstitial mraidAd;
    Context context;
    private AdRequest adRequest;
    /**
     * Set to true by a successful response in either branch; showAd does nothing until then.
     */
    boolean adReady;
    /**
     * Holds the launch Intent for InterstitialActivity after a non-MRAID response, and is cleared
     * by an MRAID response.
     */
    Intent adIntent;

    /**
     * PGInterstital Default CTOR
     *
     * @param context
     */
    public PGInterstitial(Context context) {
        this.context = context;
        // AdManager is initialised here and again at the start and end of each loadInterstitial
        // call.
        AdManager.init(context);
    }


    /**
     * Requests an interstitial ad for the placement
     *
     * @param wrapperAdListener
     */
    public void loadInterstitial(String pgPlacementId, OnAdEventListener wrapperAdListener) {
        try {
            AdManager.init(context);
            // If AdManager still has no context, the method returns without sending a request or
            // calling the listener.
            if(AdManager.getContext() != null) {
                adRequest = new AdRequest(AdManager.getContext(), pgPlacementId);
                // The size is fixed at 320x480, and setBanner(false) marks the request as an
                // interstitial.
                adRequest.setWidth(320);
                adRequest.setHeight(480);
                adRequest.setBanner(false);
                adController = new AdController(adRequest);
                // A response is handled by the controller of its own request, not by that of a
                // later load.
                final AdController controller = adController;
                // The listener may be null; every callback below checks it before use.
                adController.adEventListener = wrapperAdListener;
                adController.setAdType("default");
                adController.build();
                // When offline, no request is sent and the listener receives no callback at all.
                if(NetworkChecker.isConnected(AdManager.getContext())) {
                    if(wrapperAdListener != null) {
                        wrapperAdListener.onAdRequested();
                    }
                    AdRequester.getInstance().sendRequest(adController.getRequestUrl(), new AdResponseListener() {
                        // The response is handled on the UI thread through the constructor's
                        // context, so that context must be an Activity or the cast fails.
                        @Override
                        public void onResponse(final String response) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    controller.handleResponse(response);
                                    // An error response is passed to onAdRequestFailed as the
                                    // failure message.
                                    if (controller.isErrorResponse(response)) {
                                        if (controller.adEventListener != null) {
                                            controller.adEventListener.onAdRequestFailed(controller.getPlacementId(), response);
                                        }
                                    } else {
                                        // This is a single global slot, so each successful load
                                        // overwrites the listener of the previous one.
                                        AdListenerHolder.listener = controller.adEventListener;
                                        // MRAID is detected only by this substring in the body;
                                        // any other successful body goes to InterstitialActivity.
                                        if (response.contains("mraid.js")) {
                                            mraidAd = new MraidInterstitial(response);
                                            // showAd tries the intent first: an earlier load's
                                            // intent must not show in place of this ad.
                                            adIntent = null;
                                            adReady = true;
                                        } else {
                                            if (AdManager.getContext() != null) {
                                                adIntent = new Intent(AdManager.getContext(), InterstitialActivity.class);
                                                // The controller's current ad travels to
                                                // InterstitialActivity as the "currentAd" extra.
                                                adIntent.putExtra("currentAd", controller.getCurrentAd());
                                                adReady = true;
                                                if (controller.adEventListener != null) {
                                                    controller.adEventListener.onAdLoaded();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }


                        @Override
                        public void onError(AdResponse response, Exception exception) {
                            // Any exception thrown by the listener or by the message lookup is
                            // discarded.
                            try {
                                if (controller.adEventListener != null) {
                                    controller.adEventListener.onAdRequestFailed(controller.getPlacementId(), exception.getMessage());
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }catch(Exception e){
        }
        // AdManager is initialised again after the request has been started, and any failure is
        // ignored.
        try{
            AdManager.init(context);
        }catch(Exception e){
        }
    }

    /**
     * Opens the prepared ad only after a successful load and while AdManager has a context.
     */
    public void showAd() {
        if (adReady && AdManager.getContext() != null) {
            if(adIntent != null) {
                AdManager.getContext().startActivity(adIntent);
            }else if(mraidAd != null){
                mraidAd.controller.show();
            }
        }
    }


}
