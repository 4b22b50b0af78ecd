/*
 * Plays a native video ad inline, inside a layout inflated by resource name, with a seek bar, an
 * elapsed-time counter, and replay, expand and collapse controls. The constructor gets the media
 * ad from a shared registry and prepares the video. The player's prepared, completion and error
 * callbacks then report attach success or failure to the native listener and fire tracking urls,
 * while a countdown timer fails attach if preparation outlasts the ad view's timeout. A Handler
 * loop refreshes progress about once a second while playing. Tapping the inline view moves
 * rootLayout into a full-screen popup, and dismissing the popup moves it back; handlePauseVideo
 * stores a position that handleResumeVideo reads to seek and restart.
 */
package com.dorvero.android.ads.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.AdUtils;
import com.dorvero.android.ads.common.vast.data.VastAdData;
import com.dorvero.android.ads.common.vast.model.VastAdRegistry;
import com.dorvero.android.ads.common.vast.model.VastMediaAd;
import com.dorvero.android.ads.reporting.AdEventReporter;
import com.dorvero.android.ads.vast.VmaxNativeVastView;
import com.dorvero.android.ads.vast.VmaxVastTimeTracker;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as its own listener for the player, for the timer's result through the prepared and error
 * callbacks, and for clicks on the video, the root layout and the three control containers;
 * onClick tells them apart by view id.
 */
public class VmaxNativeMediaView extends RelativeLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

    /**
     * Video view found in the inflated layout; the listeners, playback, volume and the progress
     * loop all go through it.
     */
    VmaxNativeVastView vastView;
    /**
     * Player handed over in onPrepared; it stays null until then, and handleResumeVideo seeks and
     * starts through it.
     */
    private MediaPlayer mediaPlayer;
    private String videoUrl;
    private Context context;
    PopupWindow popupWindow;
    VmaxAdView adView;
    NativeViewListener nativeListener;
    private CountDownTimer timeoutTimer;
    private ProgressBar loadingProgress;
    private TextView errorText;

    FrameLayout fullscreenContainer;
    FrameLayout smallscreenContainer;
    private FrameLayout progressContainer;
    private FrameLayout replayContainer;
    ProgressBar seekProgressBar;
    TextView progressCounter;
    StringBuilder timeBuilder;
    Formatter timeFormatter;
    private VmaxVastTimeTracker vastTimeTracker;
    /**
     * Playback position in thousandths of the duration, written by the progress loop and read by
     * the posted seek bar update.
     */
    long progress = 0;
    /**
     * Last read playback position in milliseconds; the counter text and the next tick's delay are
     * both derived from it.
     */
    int currentPosition = 0;
    private Handler progressHandler;

    RelativeLayout rootLayout;
    VmaxNativeVideoViewListener videoViewListener;
    VastMediaAd mediaAd;
    /**
     * Set in onPrepared before the timer's onFinish is called, so the timeout path returns early;
     * onError reports failure itself only once this is true.
     */
    boolean prepared = false;
    /**
     * Set on completion so "complete" is tracked once and "resume" is skipped; onPrepared clears
     * it instead of restarting tracking.
     */
    private boolean completed = false;
    private boolean finished = false;
    /**
     * Set by handleResumeVideo so a later onPrepared does not fire "start" a second time.
     */
    private boolean started = false;
    private boolean pending = false;
    /**
     * Holds "video_paused_position" (Integer, ms) and "do_video_paused" (Boolean), written by
     * handlePauseVideo and read by handleResumeVideo.
     */
    private HashMap pausedState;
    /**
     * True while rootLayout is shown in the popup; it switches onClick from expanding to
     * click-through handling.
     */
    boolean isFullScreen = false;
    /**
     * Set just before the popup is dismissed after a click-through, so the dismiss listener skips
     * onVideoMinimized.
     */
    boolean adInteracted = false;

    /**
     * didVideoInteracted follows a full-screen click-through, onVideoMaximised follows expansion,
     * and onVideoMinimized follows popup dismissal unless a click-through caused it.
     */
    public interface VmaxNativeVideoViewListener {
        void didVideoInteracted();

        void onVideoMaximised();

        void onVideoMinimized();
    }

    /**
     * Looks up the media ad by key, inflates the layout by resource name and starts preparing the
     * video; a missing url reports the ad's error urls and fails attach instead. Any exception
     * during setup fails attach too, leaving a partly built view.
     */
    public VmaxNativeMediaView(Context context, String url, VmaxAdView adView, String mediaAdKey, NativeViewListener nativeListener) {
        // The Handler is built first, before the try block, so show() works even if layout setup
        // fails partway.
        super(context);
        // Message 1 hides the progress bar, message 2 updates it and repeats while the video plays
        progressHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                int pos;
                int duration;
                switch (msg.what) {
                    case 1:
                        seekProgressBar.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        seekProgressBar.setVisibility(View.VISIBLE);
                        pos = 0;
                        if ((vastView != null)) {
                            pos = vastView.getCurrentPosition();
                            currentPosition = pos;
                            duration = vastView.getDuration();
                            if (seekProgressBar != null && duration > 0) {
                                // For example, at 15000 ms of a 60000 ms video this gives 250; a
                                // zero duration is skipped to avoid division by zero.
                                progress = 1000L * pos / duration;
                                seekProgressBar.post(new Runnable() {
                                    public void run() {
                                        try {
                                            seekProgressBar.setProgress((int) progress);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                progressCounter.post(
                                        new Runnable() {
                                            public void run() {
                                                try {
                                                    try {
                                                        int seconds = currentPosition / 1000;
                                                        int minutes = seconds / 60;
                                                        seconds %= 60;
                                                        // Minutes and seconds take two digits, so 75 seconds
                                                        // shows as 01:15 and 605 seconds as 10:05.
                                                        String videoTimePass = (minutes < 10 ? "0" + minutes : Integer.valueOf(minutes)) + ":" + (seconds < 10 ? "0" + seconds : Integer.valueOf(seconds));
                                                        progressCounter.setText(videoTimePass);
                                                    } catch (Exception e) {
                                                        Log.e("vmax", "Exception is : " + e);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                            }

                        }
                        // currentPosition keeps the last value read, so a tick without the video
                        // view reuses it.
                        pos = currentPosition;
                        if ((vastView != null)) {
                            try {
                                if (vastView.isPlaying()) {
                                    // Aligns the next tick to the next whole second: at 2300 ms
                                    // the delay is 700 ms, at 3000 ms it is 1000 ms. The loop
                                    // stops once the video is no longer playing.
                                    duration = 1000 - (pos % 1000);
                                    msg = obtainMessage(2);
                                    sendMessageDelayed(msg, duration);
                                }
                            } catch (Exception e) {
                            }
                        }

                    // Case 2 has no break and falls through to here, which only breaks.
                    default:
                        break;
                }

            }
        };

        try {
            LayoutInflater inflater;
            this.context = context;
            this.videoUrl = url;
            this.adView = adView;
            this.nativeListener = nativeListener;

            // The media ad is shared through the registry by key; tracking, clicks, and expand and
            // collapse callbacks all go through it.
            mediaAd = (VastMediaAd) VastAdRegistry.getInstance().getAdMap().get(mediaAdKey);

            pausedState = new HashMap();

            ((Activity) getContext()).getRequestedOrientation();
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Layout and view ids are resolved by name in the host package at runtime; a missing
            // layout makes inflation throw, and the catch below then reports attach failure.
            rootLayout = (RelativeLayout) inflater.inflate(
                    context.getResources().getIdentifier("vmax_native_mediaview_layout", "layout", context.getPackageName()), null);

            vastView = (VmaxNativeVastView) rootLayout.findViewById(this
                    .getResources().getIdentifier("vv_vast_video", "id", context.getPackageName()));
            seekProgressBar = (ProgressBar) rootLayout.findViewById(this
                    .getResources().getIdentifier("mediacontroller_progress", "id", context.getPackageName()));

            progressCounter = (TextView) rootLayout.findViewById(this
                    .getResources().getIdentifier("progressCount", "id", context.getPackageName()));
            progressContainer = (FrameLayout) rootLayout.findViewById(this
                    .getResources().getIdentifier("progressLayout", "id", context.getPackageName()));
            replayContainer = (FrameLayout) rootLayout.findViewById(this
                    .getResources().getIdentifier("replayLayout", "id", context.getPackageName()));
            fullscreenContainer = (FrameLayout) rootLayout.findViewById(this
                    .getResources().getIdentifier("fullscreenLayout", "id", context.getPackageName()));
            smallscreenContainer = (FrameLayout) rootLayout.findViewById(this
                    .getResources().getIdentifier("smallscreenLayout", "id", context.getPackageName()));
            timeBuilder = new StringBuilder();
            timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

            loadingProgress = (ProgressBar) rootLayout.findViewById(this
                    .getResources().getIdentifier("pb_video_loading", "id", context.getPackageName()));
            errorText = (TextView) rootLayout.findViewById(this
                    .getResources().getIdentifier("video_errortext", "id", context.getPackageName()));

            // Clears any earlier children so this view holds only rootLayout until it is moved
            // into the popup.
            this.removeAllViews();
            this.addView(rootLayout);

            // Only a non-empty url starts preparation; otherwise the ad's error urls are fired and
            // attach fails at once.
            if (!TextUtils.isEmpty(videoUrl)) {
                prepareVideo(videoUrl);
            } else {
                reportAdView();
                if (this.nativeListener != null)
                    this.nativeListener.onAttachFailed("Could not prepare Video. Video Url missing.");
            }
        } catch (Exception e) {
            if (this.nativeListener != null)
                this.nativeListener.onAttachFailed(e.getMessage());
        }
    }

    /**
     * Fires the ad's error urls only when its ad data is non-null; it has no catch of its own, so
     * exceptions reach the caller.
     */
    private void reportAdView() {
        AdEventReporter reporter = new AdEventReporter();
        VastAdData ad = (VastAdData) mediaAd.getAdData();
        if (ad != null) {
            reporter.fireErrorUrls(mediaAd.getErrorUrls());
        }
    }

    /**
     * Must run before playback: it wires the callbacks that drive attach success or failure and
     * starts the timeout timer. Exceptions are swallowed, so a failure here only surfaces through
     * the timer or the error callback.
     */
    private void prepareVideo(String videoUrl) {
        try {
            if (vastView != null) {
                vastView.setOnPreparedListener(this);
                vastView.setOnCompletionListener(this);
                vastView.setOnErrorListener(this);

                replayContainer.setOnClickListener(this);
                fullscreenContainer.setOnClickListener(this);
                smallscreenContainer.setOnClickListener(this);

                Log.i("vmax", "launchVastVideo: " + videoUrl);
                vastView.setVideoURI(Uri.parse(videoUrl.trim()));

                // Lasts adView.getTimeOut() ms with one-second ticks; onPrepared and onError
                // cancel it and null the field.
                timeoutTimer = new CountDownTimer(adView.getTimeOut(), 1000) {

                    @Override
                    public void onFinish() {
                        Log.i("vmax", "Native Video Timed out ");
                        // Preparation already succeeded, so the timeout has nothing to report;
                        // onPrepared depends on this when it calls onFinish directly.
                        if (prepared) return;
                        try {
                            if (nativeListener != null)
                                nativeListener.onAttachFailed("Could not prepare Video");
                            // Stops playback on a separate thread and ignores any exception it
                            // throws.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        if (vastView != null)
                                            vastView.stopPlayback();
                                    } catch (Exception e) {
                                    }
                                }
                            }.start();

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.i("vmax", "Video Preparing...");
                    }
                }.start();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Fires the urls for the named event; "start" also fires the ad's separate start urls. Errors
     * are swallowed so tracking never interrupts playback.
     */
    private void trackEvent(String event) {
        AdEventReporter reporter = new AdEventReporter();
        try {
            reporter.fireEventUrls(mediaAd.getEventUrls(event));
            if (event.equals("start")) {
                reporter.fireStartUrls(mediaAd.getStartUrls());
            }

        } catch (Exception e) {

        }
    }

    /**
     * Hides the controls, records where to resume, pauses and hides the video; a later
     * handleResumeVideo call consumes the record.
     */
    public void handlePauseVideo() {

        try {
            int pausePos = 0;
            Log.e("vmax", "handlePauseVideo ");

            fullscreenContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            replayContainer.setVisibility(View.GONE);

            // A null or non-playing player records position 0, so resuming starts from the
            // beginning while the resume flag is still set.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    pausePos = mediaPlayer.getCurrentPosition();
                    pausedState.put("video_paused_position", pausePos);
                    pausedState.put("do_video_paused", true);
                } else {
                    pausedState.put("video_paused_position", 0);
                    pausedState.put("do_video_paused", true);
                }
            } else {
                pausedState.put("video_paused_position", 0);
                pausedState.put("do_video_paused", true);
            }
            Log.i("vmax", "handlePauseVideo pausePos: " + pausePos);
            if (vastView.isPlaying()) {
                vastView.pause();
                try {
                    // "pause" is tracked only when the video was actually playing.
                    trackEvent("pause");
                } catch (Exception e) {
                }
            }
            if (vastView != null) {
                vastView.setVisibility(View.INVISIBLE);
                // Hands the view's current surface texture to its own destroyed handler while the
                // video is hidden.
                vastView.onSurfaceTextureDestroyed(vastView.surfaceTexture);
            }

        } catch (Exception e) {
            // Any failure while pausing leaves the controls hidden and shows the error text
            // instead.
            fullscreenContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            replayContainer.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tracks "resume" and marks the video started unless it completed, then restarts from the
     * stored position if a pause is pending. Errors, such as a player not yet prepared, are
     * swallowed.
     */
    public void handleResumeVideo() {

        try {
            Log.i("vmax", "handleResumeVideo");

            if (completed == false) {
                trackEvent("resume");
                started = true;
            }

            rootLayout.setOnClickListener(this);
            if (vastView != null) {
                vastView.setVisibility(View.VISIBLE);
            }
            // Resumes only after a recorded pause; clearing the flag makes a second resume call
            // skip the seek and restart.
            if (pausedState.containsKey("do_video_paused")) {
                boolean doResume = (Boolean) pausedState.get("do_video_paused");
                if (doResume) {
                    int pausePos = (Integer) pausedState.get("video_paused_position");
                    pausedState.put("do_video_paused", false);
                    Log.i("vmax", "onPrepared handleResumeVideo pausePos: " + pausePos);

                    mediaPlayer.seekTo(pausePos);
                    mediaPlayer.start();

                    // The expand control is shown only inline; the popup shows the collapse
                    // control instead.
                    if (!isFullScreen) {
                        fullscreenContainer.setVisibility(View.VISIBLE);

                    }
                    progressContainer.setVisibility(View.VISIBLE);
                    // 3600 * 10000 is 36,000,000 ms, ten hours, so the seek bar stays visible for
                    // the whole playback.
                    show(3600 * 10000);

                }
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onClick(View v) {
        Log.i("vmax", "MediaView onclick");
        if (v.getId() == getResources().getIdentifier("replayLayout", "id", context.getPackageName())) {
            replayContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            show(3600 * 10000);
            // Replay reuses the prepared video by seeking to zero rather than preparing it again.
            vastView.seekTo(0);
            vastView.start();
        } else if (v.getId() == getResources().getIdentifier("smallscreenLayout", "id", context.getPackageName())) {
            // Collapsing is left to the popup's dismiss listener, which moves rootLayout back.
            popupWindow.dismiss();
        } else if (isFullScreen) {
            if (v.getId() == getResources().getIdentifier("vv_vast_video", "id", context.getPackageName())) {
                AdEventReporter reporter = new AdEventReporter();
                try {
                    reporter.fireClickUrls(mediaAd.getClickUrls());
                } catch (Exception e) {

                }

                String link = adView.getNativeAd().getLink();
                // The browser opens only for a non-empty link that AdUtils accepts and when the
                // context is ready; click urls fire even when this check fails.
                if (!TextUtils.isEmpty(link) && AdUtils.isReady(context) && AdUtils.isValidLink(context, link)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(link));
                    context.startActivity(browserIntent);

                    mediaAd.trackClickThrough();
                    mediaAd.notifyClickThrough();

                    // adInteracted is set before dismiss so the dismiss listener does not also
                    // report onVideoMinimized.
                    if (videoViewListener != null) {
                        adInteracted = true;
                        popupWindow.dismiss();
                        videoViewListener.didVideoInteracted();
                    }
                }
            }
        } else {
            // Any click while inline, on the video or the root layout, expands to full screen.
            mediaAd.onExpanded();
            Log.i("vmax", "MediaView onclick expand");
            try {
                // The popup is focusable and fills the screen; its content is replaced with
                // rootLayout below.
                popupWindow = new PopupWindow(adView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(
                        Color.BLACK));

                // Reverses the expansion: moves rootLayout back into this view, restores the
                // inline controls and mutes the video.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.i("vmax", "popup dismissed");
                        View view = rootLayout;
                        if (view.getParent() != null)
                            ((ViewGroup) view.getParent()).removeView(view);
                        if (videoViewListener != null && !adInteracted) {
                            videoViewListener.onVideoMinimized();
                        }
                        mediaAd.onCollapsed();
                        addView(rootLayout);
                        rootLayout.requestFocus();
                        isFullScreen = false;
                        vastView.setFullScreen(false);
                        smallscreenContainer.setVisibility(View.GONE);
                        if (vastView != null) {
                            vastView.setVisibility(View.VISIBLE);
                        }
                        fullscreenContainer.setVisibility(View.VISIBLE);
                        vastView.setVolume(0);
                    }
                });

                if (this.videoViewListener != null) {
                    videoViewListener.onVideoMaximised();
                }

                // A view can have only one parent, so rootLayout must leave this view before it
                // becomes the popup's content.
                View view = this.rootLayout;
                if (view.getParent() != null)
                    ((ViewGroup) view.getParent()).removeView(view);

                smallscreenContainer.setVisibility(View.VISIBLE);
                adInteracted = false;
                fullscreenContainer.setVisibility(View.GONE);

                popupWindow.setContentView(rootLayout);
                isFullScreen = true;
                vastView.setFullScreen(true);
                // Full screen plays with sound at volume 1; inline playback is muted at 0.
                vastView.setVolume(1);

                try {
                    // Unwraps a MutableContextWrapper to reach the Activity needed to check
                    // whether the popup can be shown.
                    Context mContext = adView.getContext();
                    if (mContext instanceof MutableContextWrapper)
                        mContext = ((MutableContextWrapper) mContext).getBaseContext();

                    WeakReference mWeakReference = new WeakReference((Activity) mContext);
                    boolean isTargetActivityFinished = false;
                    // Activity.isDestroyed exists only from API 17, so older devices rely on the
                    // isFinishing check alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        isTargetActivityFinished = ((Activity) mWeakReference.get()).isDestroyed();
                    }
                    Log.i("vmax", "WeakReference Activity isTargetActivityFinished: " + isTargetActivityFinished);

                    // Showing a popup over a finishing or destroyed activity is skipped; the view
                    // still remains moved and marked full screen.
                    if (mWeakReference.get() == null || ((Activity) mWeakReference.get()).isFinishing() || isTargetActivityFinished) {
                        Log.i("vmax", "Cannot show icon PopUp on finish of Activity.");
                    } else {
                        Log.i("vmax", "WeakReference Activity.");
                        Handler handler = new Handler();
                        // Showing is delayed 100 ms, after the layout moves are done. The popup
                        // is anchored to this view, which stays in the window; rootLayout is the
                        // popup's own content and has no window yet.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                popupWindow.showAtLocation(VmaxNativeMediaView.this, Gravity.CENTER, 0, 0);
                            }
                        }, 100);
                    }
                } catch (Exception e) {
                    Log.i("vmax", "WeakReference icon: " + e.getMessage());
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * "complete" is tracked only when neither this view nor the ad has recorded it, so a replay to
     * the end does not fire it again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (completed == false && !mediaAd.isCompletionTracked()) {
                trackEvent("complete");
                mediaAd.onVideoComplete(true, mp.getCurrentPosition(), mp.getDuration());
                Log.d("vmax", "VIDEO COMPLETED NOTIFIED ");
            }
            // Completion is recorded on the ad and the replay control replaces the progress bar.
            completed = true;
            finished = true;
            mediaAd.setVideoCompleted(finished);
            replayContainer.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.INVISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Runs the timer's onFinish directly, which reports attach failure if not yet prepared, then
     * cancels it; the error itself is reported only once prepared, so a failure is reported once.
     * Returning true marks the error as handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (timeoutTimer != null) {
                timeoutTimer.onFinish();
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        } catch (Exception e) {
        }
        // Replaces the video and all controls with the error text.
        vastView.setVisibility(View.INVISIBLE);
        replayContainer.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        fullscreenContainer.setVisibility(View.GONE);
        if (nativeListener != null && prepared)
            nativeListener.onAttachFailed("Error occured in video");
        Log.i("vmax", "onError what: " + what + " onError extra: " + extra);

        // The ad's error urls fire on every error, whether or not the video had prepared.
        reportAdView();

        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            Log.i("vmax", "onPrepared vast view");
            // Must be set before the timer's onFinish call below, so that call returns without
            // reporting failure.
            prepared = true;

            // Kept for handleResumeVideo, which seeks and starts through the player directly.
            mediaPlayer = mp;
            try {
                if (timeoutTimer != null) {
                    timeoutTimer.onFinish();
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
            } catch (Exception e) {
            }

            // Attach success is reported here, once the video is ready, not when the view is
            // built.
            if (nativeListener != null)
                nativeListener.onAttachSuccess(null);

            // Playback starts muted inline, with the expand control shown.
            vastView.setVolume(0);
            fullscreenContainer.setVisibility(View.VISIBLE);

            vastView.setOnClickListener(this);
            rootLayout.setOnClickListener(this);


            // Restarts time tracking for the ad, cancelling any earlier tracker; after completion
            // it only clears the flag, leaving tracking untouched.
            if (!completed) {
                if (vastTimeTracker != null)
                    vastTimeTracker.cancel(true);
                vastTimeTracker = new VmaxVastTimeTracker();
                if (!started)
                    trackEvent("start");
                vastTimeTracker.execute(vastView, mediaAd);
            } else {
                completed = false;
            }

            loadingProgress.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }


    public void setVmaxNativeVideoViewListener(VmaxNativeVideoViewListener listener) {
        this.videoViewListener = listener;
    }

    /**
     * Message 2 starts the progress loop at once; removing pending message 1 keeps only the newest
     * hide time. A timeout of 0 schedules no hide.
     */
    public void show(int timeout) {
        progressHandler.sendEmptyMessage(2);

        Message msg = progressHandler.obtainMessage(1);
        if (timeout != 0) {
            progressHandler.removeMessages(1);
            progressHandler.sendMessageDelayed(msg, timeout);
        }
    }


    /**
     * Starts playback and the progress loop with the same ten-hour hide delay as replay and
     * resume.
     */
    public void startVideo() {
        Log.i("vmax", "startVideo");
        vastView.start();
        progressContainer.setVisibility(View.VISIBLE);
        show(3600 * 10000);
    }
}
