package com.greedygame.android.core.campaign.uii.video;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.greedygame.android.core.campaign.uii.video.VideoTracker.TrackerType;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.MacroHelper;
import com.greedygame.android.core.network.requests.TrackerRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This controller class will handle all the functions of
 * media player with VAST ad XML
 */
class VideoPlayerController
        implements AdErrorEvent.AdErrorListener,
        AdsLoader.AdsLoadedListener,
        AdEvent.AdEventListener {
    /**
     * Tag attached to every debug log line written by this controller.
     */
    private static final String TAG = "VPlCtlr";

    private VideoPlayer mVideoPlayer;
    private VideoPlayback mVideoPlayback;
    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    /**
     * Holds one URL list per tracker type. A type that appears twice in the configuration keeps
     * only the last list, and a type that is absent maps to null, which sendRequest ignores.
     */
    private Map<TrackerType, List<String>> mTrackerUrlMap = new HashMap<>();

    VideoPlayerController(Context context, VideoPlayer videoPlayer,
                          ViewGroup adUiContainer, FrameConfiguration configuration) {

        // The playback wrapper is created and initialised first because requestAds later takes its
        // ad player and ad UI container.
        mVideoPlayback = new VideoPlayback(videoPlayer, adUiContainer);
        mVideoPlayback.init();

        // Content or content player.
        mVideoPlayer = videoPlayer;

        // Get kit tracker list
        List<VideoTracker> list = configuration.getVideoTrackerList();
        // Fills the tracker map before any ad event can arrive, so the first event already finds
        // its URLs.
        populateTrackers(list);

        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(context);

        // Add listeners for when ads are loaded and for errors.
        mAdsLoader.addAdErrorListener(this);
        // The loader reports to this controller, so onAdsManagerLoaded and onAdError are only
        // reached through these registrations.
        mAdsLoader.addAdsLoadedListener(this);
    }

    /**
     * Builds an ads request for the given VAST tag and hands it to the ads loader
     * @param vastAdTagUrl VAST ad tag URL, macros are applied before the request
     */
    void requestAds(String vastAdTagUrl) {
        // A new display container is built for every request, so each request is bound to the
        // current ad player and ad UI container.
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(mVideoPlayback.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(mVideoPlayback.getAdUiContainer());

        // Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        // Macros are substituted into the tag URL before the request is built, so the tag is sent
        // with the substituted values.
        request.setAdTagUrl(MacroHelper.applyMacros(vastAdTagUrl));
        request.setAdDisplayContainer(adDisplayContainer);

        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        mAdsLoader.requestAds(request);

    }

    /**
     * This event will be called by SDK when a VAST response has to be parsed and performed any
     * actions on Ad events
     * @param adsManagerLoadedEvent will notify that VAST response event is ready for a callbacks
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // The manager replaces any earlier one. Listeners are attached before init() so that no
        // event or error raised during init is missed.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);

        // Initializes the mAdsManager.
        mAdsManager.init();

    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Logger.d(TAG, "AdEvent received : " + adEvent.getType());

        // pass trackers to kit
        sendEvent(adEvent);

        // Trackers have already been sent at this point, so a SKIPPED event fires the skip URLs
        // before the player is told to skip.
        switch (adEvent.getType()) {
            case LOADED:
                // This is the first time an ad is ready, so start the ad
                mAdsManager.start();
                break;
            case ALL_ADS_COMPLETED:
                // The null check keeps a second completion from destroying the manager twice,
                // because the field is cleared below.
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    mAdsLoader.contentComplete();
                    mAdsManager = null;
                }
                break;
            case SKIPPED:
                mVideoPlayer.skip();
                break;
            // CLICKED has its tracker sent in sendEvent and then falls through to default with no
            // further action.
            case CLICKED:
                //Do nothing
            default:
                break;
        }
    }

    private void sendEvent(AdEvent adEvent) {
        TrackerType trackerType = getTrackerType(adEvent);
        // Events with no mapping, such as LOADED or ALL_ADS_COMPLETED, send no URLs.
        if (trackerType == TrackerType.NOT_SUPPORTED_TRACKER) {
            Logger.d(TAG, "Not a valid tracker event");
            return;
        } else if (trackerType == TrackerType.START) {
            // The impression tracker is sent together with the start tracker
            Logger.d(TAG, "VideoTracker to be sent : " + TrackerType.IMPRESSION.toString());
            // The impression URLs go out on STARTED, immediately before the start URLs. No other
            // event sends them.
            sendRequest(mTrackerUrlMap.get(TrackerType.IMPRESSION));
        }
        Logger.d(TAG, "VideoTracker to be sent : " + trackerType);
        sendRequest(mTrackerUrlMap.get(trackerType));
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Logger.d(TAG, "[ERROR] onAdError received " + adErrorEvent.getError().getMessage());
        // The player is notified before the error URLs are sent. The ad manager is then released
        // in the same way as on ALL_ADS_COMPLETED.
        mVideoPlayer.error();
        sendRequest(mTrackerUrlMap.get(TrackerType.ERROR));
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsLoader.contentComplete();
            mAdsManager = null;
        }
    }

    private void sendRequest(List<String> trackerUrlList) {
        // A null list means the type was never configured. An empty list sends nothing.
        if (trackerUrlList == null || trackerUrlList.isEmpty()) {
            return;
        }
        for (int idx = 0; idx < trackerUrlList.size(); idx++) {
            String url = trackerUrlList.get(idx);
            // The count is 1-based in the log, so the first URL is logged as "url 1".
            Logger.d(TAG, "VideoTracker url " + (idx + 1) + " - " + url);
            // Each URL gets its own request, submitted in list order.
            TrackerRequest request = new TrackerRequest(url);
            request.submit();
        }
    }

    /**
     * Translates an SDK event type into the kit tracker type. Anything unlisted becomes
     * NOT_SUPPORTED_TRACKER.
     */
    private TrackerType getTrackerType(AdEvent adEvent) {
        switch (adEvent.getType()) {
            case SKIPPED:
                return TrackerType.SKIP;
            case STARTED:
                return TrackerType.START;
            case FIRST_QUARTILE:
                return TrackerType.FIRST_QUARTILE;
            case MIDPOINT:
                return TrackerType.MID_POINT;
            case THIRD_QUARTILE:
                return TrackerType.THIRD_QUARTILE;
            case COMPLETED:
                return TrackerType.COMPLETE;
            case CLICKED:
                return TrackerType.CLICK;
            case PAUSED:
                return TrackerType.PAUSE;
            case RESUMED:
                return TrackerType.RESUME;
            default:
                return TrackerType.NOT_SUPPORTED_TRACKER;
        }
    }

    private void populateTrackers(List<VideoTracker> list) {
        // A null list throws here. A tracker with a null type is stored under a null key.
        for (int i = 0; i < list.size(); i++) {
            mTrackerUrlMap.put(list.get(i).getType(), list.get(i).getUrls());
        }
    }
}
