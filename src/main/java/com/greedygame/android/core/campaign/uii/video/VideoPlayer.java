package com.greedygame.android.core.campaign.uii.video;

/**
 * <p>
 * Interface which defines the methods which needs to implemented by the video player so
 * handle video playback. Implementation of this interface is necessary for video rendering
 * and needs to be provided to IMA SDK for video ads.
 * </p>
 */
public interface VideoPlayer {

    /**
     * <p>
     * Interface to define methods to inform video playback status.
     * </p>
     */
    interface PlayerCallback {

        /**
         * <code>onPlay</code> is called when a video starts to play
         */
        void onPlay();

        /**
         * <code>onPause</code> is called when a video pauses
         */
        void onPause();

        /**
         * <code>onResume</code> is called when a video resumes
         */
        void onResume();

        /**
         * <code>onError</code> is called if there is any error while playing a video.
         */
        void onError();

        /**
         * <code>onSkip</code> is called if a user skips a video.
         */
        void onSkip();

        /**
         * <code>onSeek</code> is called after a seek of the video has completed
         */
        void onSeek();

        /**
         * <code>playDuration</code> is called whenever the player posts its progress events.
         *
         * @param value current playback position in seconds
         */
        void playDuration(int value);

        /**
         * <code>onCompleted</code> is called when the video fully ends.
         */
        void onCompleted();
    }

    /**
     * Start playing video
     */
    void play();

    /**
     * <code>seekTo</code> seeks a video to certain position
     *
     * @param milliSeconds to which video needs to seek
     */
    void seekTo(int milliSeconds);

    /**
     * <code>pause</code> pauses a video player.
     */
    void pause();

    /**
     * <code>stopPlayback</code> stops video playback.
     */
    void stopPlayback();

    /**
     * Add events to the video player
     * <p>
     * {@link VideoPlayer.PlayerCallback}
     */
    void addPlayerCallback(PlayerCallback callback);

    /**
     * Remove the events from the video player
     * <p>
     * {@link VideoPlayer.PlayerCallback}
     */
    void removePlayerCallback(PlayerCallback callback);

    /**
     * <code>setVideoPath</code> sets the resource path of a video
     *
     * @param path is the video path
     */
    void setVideoPath(String path);

    /**
     * <p>
     * <code>postEvents</code> lets the video player send its progress to subscribed callbacks
     * through <code>playDuration</code>. It is called while the IMA SDK polls the ad progress.
     * </p>
     */
    void postEvents();

    /**
     * <p>
     * <code>getCurrentPosition</code> exposes the control of querying the current position of
     * video player.
     * </p>
     *
     * @return current position of the video being played
     */
    int getCurrentPosition();

    /**
     * <p>
     *     <code>skip</code> notifies the subscribed callbacks that the video is being skipped
     * </p>
     */
    void skip();

    /**
     * <p>
     *     <code>error</code> notifies the subscribed callbacks of an error while playing video
     * </p>
     */
    void error();

    /**
     * <p>
     *     <code>getDuration</code> exposes the control of querying total duration of the video
     * </p>
     * @return duration of the video
     */
    int getDuration();


}
