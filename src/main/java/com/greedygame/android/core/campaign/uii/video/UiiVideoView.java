/*
 * Extends VideoView to track a stopped, paused or playing state and to send playback events to
 * every registered PlayerCallback. The constructor installs the completion, error and prepared
 * listeners through super. The public listener setters are empty overrides, so outside code cannot
 * replace those listeners. Once prepared, the player starts itself and attaches the seek listener;
 * a finished seek restarts playback and fires onSeek half a second later. start() chooses onPlay
 * or onResume from the previous state, while completion, handled errors and stopPlayback reset the
 * state to STOPPED.
 */
package com.greedygame.android.core.campaign.uii.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.greedygame.android.core.logger.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
final class UiiVideoView extends VideoView implements VideoPlayer {

    private static final String TAG = "UiVView";

    /**
     * postEvents divides the millisecond position by this using integer division, so 12500 ms
     * becomes 12.
     */
    public static final int MILLIS_TO_SECONDS = 1000;
    /**
     * Delay in milliseconds passed to postDelayed before onSeek is sent.
     */
    public static final int SEEK_LISTENER_DELAY = 500;

    /**
     * An error "what" code that the error listener only logs: it returns before the state reset,
     * so no callback gets onError.
     */
    private static final int MEDIA_PLAYER_NOT_FOUND_EXCEPTION = -38;

    /**
     * Set in init, changed by start, pause, stopPlayback, completion and handled errors, and read
     * by start to choose between onPlay and onResume.
     */
    private PlaybackState mPlaybackState;
    /**
     * addPlayerCallback keeps duplicates out, and every playback event iterates this list in
     * insertion order.
     */
    private final List<PlayerCallback> mVideoPlayerCallbacks = new ArrayList<>(2);

    private enum PlaybackState {
        STOPPED,
        PAUSED,
        PLAYING;
    }

    UiiVideoView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mPlaybackState = PlaybackState.STOPPED;
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // reset returns the MediaPlayer to its idle state, and the surface holder is set
                // on it again for the next load.
                mp.reset();
                mp.setDisplay(getHolder());
                mPlaybackState = PlaybackState.STOPPED;
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onCompleted();
                }
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener and VideoView shows no error dialog of its own.
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    Logger.d(TAG, "[ERROR] Video stopped, Server DIED!");
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    Logger.d(TAG, "[ERROR] Video stopped, Unknown error");
                } else if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    Logger.d(TAG, "[ERROR] Video stopped, Not supported");
                } else if (what == MEDIA_PLAYER_NOT_FOUND_EXCEPTION) {
                    Logger.d(TAG, "[ERROR] Media player not available");
                    return true;
                }
                mPlaybackState = PlaybackState.STOPPED;
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onError();
                }
                return true;
            }
        });
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer videoPlayer) {
                Logger.d(TAG, "Video player prepared");
                // This is MediaPlayer.start, not the view's start(), so it neither changes
                // mPlaybackState nor fires onPlay; those happen only through play() or start() on
                // the view.
                videoPlayer.start();
                videoPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
            }
        });
    }

    /**
     * Both setters are empty so the listeners installed in init stay in place.
     */
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
    }

    @Override
    public void play() {
        start();
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
        Logger.d(TAG, "Video seekTo " + msec);
    }

    /**
     * Each callback receives the current position in whole seconds, not milliseconds.
     */
    @Override
    public void postEvents() {
        for (PlayerCallback callback : mVideoPlayerCallbacks) {
            callback.playDuration(
                    getCurrentPosition() / MILLIS_TO_SECONDS);
        }
    }

    /**
     * Only notifies callbacks; unlike the error listener it leaves mPlaybackState unchanged.
     */
    @Override
    public void error() {
        for (PlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onError();
        }
    }

    /**
     * Only notifies; the state stays as it was.
     */
    @Override
    public void skip() {
        for (PlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onSkip();
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        Logger.d(TAG, "Video play uri " + uri);
    }

    /**
     * The old state is captured before it is overwritten. For example, PAUSED leads to onResume,
     * STOPPED leads to onPlay, and PLAYING only logs.
     */
    @Override
    public synchronized void start() {
        super.start();
        PlaybackState oldPlaybackState = mPlaybackState;
        mPlaybackState = PlaybackState.PLAYING;
        switch (oldPlaybackState) {
            case STOPPED:
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onPlay();
                }
                break;
            case PAUSED:
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onResume();
                }
                break;
            default:
                Logger.d(TAG, "Already playing");
        }
    }

    /**
     * Assigned as a field initialiser, so it exists before any prepare can attach it in the
     * prepared listener.
     */
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Playback restarts through the view, so a seek made while paused moves the state to
            // PLAYING and fires onResume.
            start();
            // onSeek is posted on the view's handler 500 ms after the restart, not sent at once.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (PlayerCallback callback : mVideoPlayerCallbacks) {
                        callback.onSeek();
                    }
                }
            },SEEK_LISTENER_DELAY);
        }
    };

    /**
     * onPause fires on every call, even when the state is already PAUSED.
     */
    @Override
    public synchronized void pause() {
        super.pause();
        Logger.d(TAG, "Video paused");
        mPlaybackState = PlaybackState.PAUSED;
        for (PlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onPause();
        }

    }

    /**
     * Sets STOPPED without notifying callbacks, so the next start() reports onPlay rather than
     * onResume.
     */
    @Override
    public void stopPlayback() {
        super.stopPlayback();
        Logger.d(TAG, "Video stop playback");
        mPlaybackState = PlaybackState.STOPPED;
    }

    @Override
    public synchronized void addPlayerCallback(PlayerCallback callback) {
        if (!mVideoPlayerCallbacks.contains(callback)) {
            mVideoPlayerCallbacks.add(callback);
        }
    }

    /**
     * removeAll with a one-element list removes every entry equal to the callback, not only the
     * first.
     */
    @Override
    public synchronized void removePlayerCallback(PlayerCallback callback) {
        List<PlayerCallback> removeList = new ArrayList<>();
        removeList.add(callback);
        mVideoPlayerCallbacks.removeAll(removeList);
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        Logger.d(TAG, "Video play path " + path);
    }
}
