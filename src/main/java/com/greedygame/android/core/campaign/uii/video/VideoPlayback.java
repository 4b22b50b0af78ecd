/*
 * Adapts a VideoPlayer to the IMA SDK's VideoAdPlayer interface. init builds an adapter whose ad
 * commands map onto the player. It also registers a PlayerCallback that relays the player's play,
 * pause, resume, error and completion events to every VideoAdPlayerCallback the SDK has added.
 * getVideoAdPlayer returns null until init has run, and the container is only stored and handed
 * back.
 */
package com.greedygame.android.core.campaign.uii.video;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

class VideoPlayback {

    private static final String TAG = "VidPlyr";

    /**
     * Null until init is called.
     */
    private VideoAdPlayer mVideoAdPlayer;
    private VideoPlayer mVideoPlayer;

    /**
     * The adapter adds and removes SDK callbacks here, and every relayed player event iterates it.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks
            = new ArrayList<>(1);
    private ViewGroup mAdUiContainer;

    VideoPlayback(VideoPlayer videoPlayer,
                         ViewGroup adUiContainer) {
        mVideoPlayer = videoPlayer;
        mAdUiContainer = adUiContainer;
    }

    // Implement VideoAdPlayer to play the ad media and provide updates for ad progress.
    public void init() {

        mVideoAdPlayer = new VideoAdPlayer() {
            @Override
            public void playAd() {
                mVideoPlayer.play();
            }

            @Override
            public void loadAd(String url) {
                mVideoPlayer.setVideoPath(url);
            }

            @Override
            public void stopAd() {
                mVideoPlayer.stopPlayback();
            }

            @Override
            public void pauseAd() {
                mVideoPlayer.pause();
            }

            @Override
            public void resumeAd() {
                // Resuming reuses playAd; with UiiVideoView as the player, start() after PAUSED
                // reports onResume.
                playAd();
            }

            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                // No duplicate check, so a callback added twice receives each event twice.
                mAdCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // A duration of zero or less means the media is not ready yet, so neither progress
                // nor postEvents is produced.
                if (mVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                mVideoPlayer.postEvents();
                // For example, with a duration of 30000 ms and a position of 12500 ms, the SDK
                // receives (12500, 30000) and the player's callbacks receive playDuration(12) just
                // before.
                return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(),
                        mVideoPlayer.getDuration());
            }
        };


        mVideoPlayer.addPlayerCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onPlay();
                }

            }

            @Override
            public void onPause() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onPause();
                }
            }

            @Override
            public void onResume() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onResume();
                }
            }

            @Override
            public void onError() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onError();
                }
            }

            // Skip, seek and progress events from the player are not relayed to the SDK.
            @Override
            public void onSkip() {
                // No need to implement
            }

            @Override
            public void onSeek() {
                // No need to implement
            }

            @Override
            public void playDuration(int value) {
                // No need to implement
            }

            @Override
            public void onCompleted() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    // The player's completion is reported to the SDK as onEnded.
                    callback.onEnded();
                }
            }
        });
    }

    ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }

    VideoAdPlayer getVideoAdPlayer() {
        return mVideoAdPlayer;
    }
}
