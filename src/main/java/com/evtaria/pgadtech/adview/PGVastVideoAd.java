/*
 * Fetches a VAST video ad, follows wrapper redirects, caches the linear media file and plays it in
 * a VastAdManager hosted in this FrameLayout. initPGVideoView must run first, because it sets the
 * activity, placement, listener and player that the other methods use. loadAd sends a 320x480
 * video request whose response goes to responseListener. That listener either follows a
 * VASTAdTagURI redirect up to the hop limit, or parses the inline ad and calls downloadVastVideo,
 * which retries failed caching with growing delays. showAd plays the parsed result once isCached
 * reports the media file cached, passing the transaction id from the response headers.
 */
package com.evtaria.pgadtech.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evtaria.adcontrol.AdController;
import com.evtaria.display.VastAdManager;
import com.evtaria.core.AdManager;
import com.evtaria.ads.AdLogger;
import com.evtaria.ads.AdRequest;
import com.evtaria.ads.AdRequester;
import com.evtaria.vast.model.Creative;
import com.evtaria.vast.model.Mediafile;
import com.evtaria.vast.model.VastAd;
import com.evtaria.vast.model.VastAdHolder;
import com.evtaria.vast.model.VastResult;
import com.evtaria.i.CachingListener;
import com.evtaria.l.VastErrorCodes;
import com.evtaria.l.XmlParser;
import com.evtaria.pgadtech.vast.VastWrapperParser;
import com.evtaria.config.ConfigLoader;
import com.evtaria.http.AdResponse;
import com.evtaria.http.AdResponseHeaderListener;
import com.evtaria.http.AdResponseListener;

import java.util.ArrayList;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PGVastVideoAd extends FrameLayout {
    private Activity activity;
    public OnPGVastListener listener;
    private String videoUrl;
    private boolean inline;
    private String requestId;

    /**
     * Set by hasRedirect to the text of the last VASTAdTagURI element found, and keeps its old
     * value when none is found.
     */
    public String adRedirectedUrl = "";
    private Document vastDocument;

    /**
     * Result of the last inline parse, read by isCached and passed to the player by showAd.
     */
    VastResult parsedVast;
    // vast player view
    private VastAdManager playerView = null;
    private Context context;
    private Handler handler = new Handler();
    /**
     * Caching failures of the current download, reset to 0 before each new download.
     */
    public int counter = 0;
    public int MAX_RETRIES = 3;
    String placementId;
    AdController adController;
    AdRequest adRequest;
    /**
     * Wrapper hops since the last loadAd.
     */
    int vastRequestCount;
    /**
     * Taken from the X-PG-Request-Id header of the latest response, so a redirect's headers
     * replace the first one's.
     */
    public String transactionId = "";
    /**
     * Set on the first successful showAd and never cleared in this class.
     */
    boolean showRequested = false;

    public PGVastVideoAd(Context context) {
        this(context, null);
    }

    public PGVastVideoAd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PGVastVideoAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void initPGVideoView(Activity _activity, String placementId, boolean inline,
                                final OnPGVastListener _listener) {
        this.placementId = placementId;
        this.listener = _listener;
        this.inline = inline;
        activity = _activity;
        // The global wrapper list is reset here only; loadAd appends to the same list.
        VastAdHolder.ads = new ArrayList<VastAd>();
        if (this.playerView == null) {
            // The player is created once, and later calls keep the first activity and inline flag
            // for it.
            this.playerView = new VastAdManager(this.activity, this.context, this, inline);
        }

    }

    /**
     * Shared by the first request and every redirect, so each wrapper response passes through the
     * same logic again.
     */
    AdResponseHeaderListener responseListener = new AdResponseHeaderListener() {

        public void onResponse(final String response) {

            try {
                AdLogger.log("PGF","PGVast responseloader "+response);
                // A body that fails to parse throws and reaches the catch below, which reports
                // vastFailedToLoad.
                vastDocument = XmlParser.parse(response);
                if(!hasRedirect()){
                    AdLogger.log("PGF","PGVast parsing ");
                    parsedVast = new com.evtaria.vast.parser.VastParser().parse(vastDocument,response);
                    // An inline document with no ads reports the noAdsError code rather than
                    // vastFailedToLoad.
                    if (parsedVast.ads.size() == 0) {
                        listener.error(new VastErrorCodes().noAdsError);
                    } else {
                        listener.vastLoaded();
                        // If the parser already marks the media as cached, no download starts and
                        // cachingCompleted fires at once.
                        if(!parsedVast.cached) {

                            // Only the first ad is searched, and the first linear creative wins;
                            // if there is none, no download starts and no further callback follows
                            // vastLoaded.
                            for(Creative track: parsedVast.ads.get(0).creatives.getAll()){
                                if(track.isLinear()){
                                    Mediafile mediaFile = track.getMediaFile();
                                    videoUrl = mediaFile.getUrl(context);
                                    // Each download gets a fresh request id, which is attached to
                                    // the media file, and its own retries. A retry reuses the same
                                    // id and URL.
                                    requestId= UUID.randomUUID().toString();
                                    counter = 0;
                                    mediaFile.setRequestId(requestId);
                                    downloadVastVideo(mediaFile);
                                    return;
                                }
                            }
                        }else{
                            listener.cachingCompleted();
                        }
                    }
                }else{
                    // wrapper ad: keep it and follow the redirect, at most 5 times
                    VastWrapperParser parser = new VastWrapperParser(vastDocument);
                    VastAd entry = parser.parse();
                    // Each wrapper entry is kept in the global holder, in hop order.
                    VastAdHolder.ads.add(entry);
                    vastRequestCount++;
                    // Each wrapper response counts as one hop, and loadAd resets the count. With
                    // the limit of 5, four redirects are followed and the fifth wrapper reports
                    // vastFailedToLoad instead.
                    if(vastRequestCount < 5) {
                        try {
                            AdRequester.getInstance().sendRequest(adRedirectedUrl, responseListener);
                            // vastRequested fires after each redirect request is started, just as
                            // it does after the first.
                            listener.vastRequested();
                        } catch (Exception e) {
                            AdLogger.log("DEBUG", "Failed to Load VastAdManager");
                            listener.vastFailedToLoad();
                        }
                    }else{
                        listener.vastFailedToLoad();
                    }
                }
            }catch(Exception e){
                    e.printStackTrace();
                AdLogger.log("PGF","PGVast Loader exception "+e.toString());
                listener.vastFailedToLoad();
            }

        }

        @Override
        public void onHeadersReceived(AdResponse response) {
            transactionId = response.getConnection().getHeaderField("X-PG-Request-Id");
        }

        @Override
        public void onError(AdResponse response, Exception exception) {

            try {
                listener.vastFailedToLoad();
            }catch(Exception e){

            }
        }

    };

    /**
     * Decides between wrapper and inline by searching the whole document for VASTAdTagURI
     * elements.
     */
    boolean hasRedirect() {
        boolean isRedirected = false;
        // Any exception during the lookup yields false, so the document is then parsed as inline.
        try {
            NodeList nodes = vastDocument.getElementsByTagName("VASTAdTagURI");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                adRedirectedUrl = node.getTextContent();
                isRedirected = true;
            }
        } catch (Exception e) {
        }
        return isRedirected;

    }

    public void downloadVastVideo(final Mediafile mFile){

        // The request id and URL fields are read at call time, and the URL is trimmed of
        // surrounding whitespace.
        AdRequester.getInstance().cacheVideo(context, requestId,
                videoUrl.trim(),
                new CachingListener() {
                    @Override
                    public void onCachingCompleted() {
                        AdLogger.log("PGF","PGVast Caching completed");
                        mFile.setCached();
                        listener.cachingCompleted();
                    }

                    @Override
                    public void onCachingFailed() {
                        // cachingFailed fires on every failure, including the ones followed by a
                        // retry; after the last one nothing more is reported.
                        listener.cachingFailed();
                        counter++;
                        // With MAX_RETRIES 3, at most two retries run, after a 15 s and then a 30
                        // s delay (15000 * counter).
                        if (counter < MAX_RETRIES) {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    downloadVastVideo(mFile);
                                }
                            }, 15000 * counter);
                        }
                    }

                });

    }

    /**
     * Needs initPGVideoView first, for the activity, placement id and listener.
     */
    public void loadAd(){
        vastRequestCount = 0;
            // the ad request is sent whether or not this lookup succeeds
        ConfigLoader.getInstance(activity).load(placementId, new AdResponseListener() {
            @Override
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adRequest = new AdRequest(AdManager.getContext(),placementId);
                            adRequest.setVideo();
                            adRequest.setWidth(320);
                            adRequest.setHeight(480);
                            adController = new AdController(adRequest);
                            adController.setAdType("default");
                            adController.build();
                            // Any failure to build or send the request is reported as
                            // vastFailedToLoad.
                            AdRequester.getInstance().sendRequest(adController.getRequestUrl(),responseListener);
                            listener.vastRequested();
                        }catch(Exception e){
                            AdLogger.log("DEBUG","Failed to Load VastAdManager");
                            listener.vastFailedToLoad();
                        }
                    }
                });
            }

            @Override
            public void onError(final AdResponse response, Exception exception) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adRequest = new AdRequest(AdManager.getContext(),placementId);
                            adRequest.setVideo();
                            adRequest.setWidth(320);
                            adRequest.setHeight(480);
                            adController = new AdController(adRequest);
                            adController.setAdType("default");
                            adController.build();
                            AdRequester.getInstance().sendRequest(adController.getRequestUrl(),responseListener);
                            listener.vastRequested();
                        }catch(Exception e){
                            AdLogger.log("DEBUG","Failed to Load VastAdManager");
                            listener.vastFailedToLoad();
                        }
                    }
                });
            }
        });



    }
    /**
     * show ad
     */
    public void showAd() {
        // Without a cached video, showAd returns silently and has no effect; after one successful
        // call, any later call also does nothing.
        if (showRequested || !isCached()) {
            return;
        }
        showRequested = true;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The transaction id from the latest response headers goes to the player with the
                // parsed ad.
                playerView.show(parsedVast,transactionId);
            }
        });

    }

    /**
     * check for cached urls
     *
     * @return flag based on available urls
     */
    public synchronized boolean isCached() {

        // Null until an inline response has been parsed.
        if(parsedVast == null){
            return false;
        }

        if(parsedVast.ads.size() > 0){
            // Only the first linear creative of the first ad is checked, so a cached file in a
            // later creative is not counted.
            for(Creative track: parsedVast.ads.get(0).creatives.getAll()){
                if(track.isLinear()){
                     Mediafile mediaFile = track.getMediaFile();
                     if(mediaFile.isCached()){
                         return true;
                     }else{
                         return false;
                     }
                }
            }
        }
        return false;
    }

    /**
     * set listener
     *
     * @param pgVastEventListener
     */
    public void setVastEventListener(OnPGVastVideoAdEventListener pgVastEventListener) {
        // playerView is null until initPGVideoView runs, so this and the playback methods below
        // need that call first.
        playerView.setVastEventListener(pgVastEventListener);
    }

    /**
     * choose whether links open in the in-app browser
     *
     * @param flag
     */
    public void openInAppBrowser(boolean flag) {
        playerView.openInAppBrowser(flag);
    }

    /**
     * pause playing on lifecycle events
     */
    public void pausePlaying() {
        // Passes the call straight to the player inside playerView.
        playerView.player.pause();
    }

    /**
     * resume playing on lifecylce events
     */
    public void resumePlaying() {
        // Passes the call straight to the player inside playerView.
        playerView.player.resume();
    }

}
