/*
 * A RelativeLayout holding the full-size video view, a centred indeterminate buffering spinner and
 * a thin progress bar along the bottom. It registers itself as a PlayerCallback on its own video
 * view. In init it hands the view and the frame configuration to a VideoPlayerController and
 * requests ads for the configured URL, so loading starts during construction. The progress events
 * that reach it through playDuration drive the bar animation and a buffering check over the
 * recently seen positions.
 */
package com.greedygame.android.core.campaign.uii.video;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.campaign.units.Style;
import com.greedygame.android.core.helper.DisplayHelper;
import com.greedygame.android.core.helper.ViewHelper;
import com.greedygame.android.core.utilities.ResourceUtils;
import com.greedygame.android.core.utilities.SizeBoundArrayList;

import java.util.HashSet;

@SuppressLint("ViewConstructor")
final class VideoFrame extends RelativeLayout implements
        VideoPlayer.PlayerCallback {

    /**
     * Length in milliseconds of each progress animation.
     */
    public static final int PROGRESS_ANIMATION_DURATION = 50;
    /**
     * ObjectAnimator uses this property name to call ProgressBar.setProgress.
     */
    public static String PROGRESS_PROPERTY_NAME = "progress";

    private UiiVideoView mVideoView;
    private FrameConfiguration mFrameConfiguration;
    /**
     * Holds a colour value from DisplayHelper, applied behind the video while it buffers.
     */
    private int mBackgroundOpacity;
    private ProgressBar mBufferProgress;
    private ProgressBar mVideoProgress;
    public static final float INTERPOLATOR_DEGREE = 1.0f;
    /**
     * Recent playback positions in milliseconds; when every stored value is equal, playDuration
     * treats the video as buffering.
     */
    private SizeBoundArrayList<Integer> mSizeBoundArrayList = new SizeBoundArrayList<>();
    /**
     * Starts at 0 and holds the position seen by the previous playDuration call.
     */
    private int previousFrameValue;

    VideoFrame(Context context, FrameConfiguration video) {
        super(context);
        mFrameConfiguration = video;
        init();
    }

    private void init() {

        setClickable(true);

        // Children are added in this order, so the spinner and the progress bar draw on top of the
        // video.
        addVideoViewProperties();
        addBufferProgress();
        addVideoProgress();

        final Style style = mFrameConfiguration.getStyle();
        mBackgroundOpacity = DisplayHelper
                .getOpacityHexColor(DisplayHelper.getFrameBorderOpacity(style.getOpacity()));

        VideoPlayerController videoPlayerController =
                new VideoPlayerController(getContext(), mVideoView, this,mFrameConfiguration);

        // The controller is not kept in a field; it is created and asked to load here.
        videoPlayerController.requestAds(mFrameConfiguration.getUrl());
    }

    UiiVideoView getVideoView() {
        return mVideoView;
    }

    private void addVideoViewProperties() {
        mVideoView = new UiiVideoView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mVideoView.setLayoutParams(lp);
        ViewHelper.addViewSafe(mVideoView, this);
        mVideoView.addPlayerCallback(this);
    }

    private void addVideoProgress() {
        mVideoProgress = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(
                new float[]{0, 0, 0, 0, 0, 0, 0, 0}, null, null));
        int color = ResourceUtils.getColor(getContext(), R.color.gg_red_color);
        pgDrawable.getPaint().setColor(color);
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        mVideoProgress.setProgressDrawable(progress);

        // setBackground exists from JELLY_BEAN on; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mVideoProgress.setBackground(ResourceUtils.getDrawable(getContext(),
                    android.R.drawable.progress_horizontal));
        } else {
            mVideoProgress.setBackgroundDrawable(ResourceUtils.getDrawable(getContext(),
                    android.R.drawable.progress_horizontal));
        }

        int videoProgressSize = getResources().getDimensionPixelSize(R.dimen.gg_video_progress_height);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, videoProgressSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mVideoProgress.setLayoutParams(lp);
        ViewHelper.addViewSafe(mVideoProgress, this);
        // Hidden until playDuration first reports a position of at least one second.
        mVideoProgress.setVisibility(View.GONE);

    }

    private void addBufferProgress() {
        mBufferProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);

        mBufferProgress.setIndeterminate(true);

        int bufferProgressSize = getContext().getResources()
                .getDimensionPixelSize(R.dimen.gg_buffer_progress_size);

        LayoutParams lp = new LayoutParams(
                bufferProgressSize, bufferProgressSize);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mBufferProgress.setLayoutParams(lp);
        ViewHelper.addViewSafe(mBufferProgress, this);

    }

    @Override
    public void onPlay() {
        // No need to implement
    }

    @Override
    public void onPause() {
        // No need to implement
    }

    @Override
    public void onResume() {
        // Once playback resumes, the spinner is hidden.
        mBufferProgress.setVisibility(View.GONE);
    }

    @Override
    public void onCompleted() {
        // playDuration sets the max to the duration, so setting progress to the duration fills the
        // bar.
        mVideoProgress.setProgress(mVideoView.getDuration());
        mBufferProgress.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        // No need to implement
    }

    @Override
    public void playDuration(int value) {
        // value is in whole seconds, so a position of 999 ms gives 0 and the bar stays hidden.
        if (mVideoProgress.getVisibility() == View.GONE && value > 0) {
            mVideoProgress.setVisibility(View.VISIBLE);
        }
        // Both the max and the animated progress are in milliseconds.
        mVideoProgress.setMax(mVideoView.getDuration());

        ObjectAnimator progressAnimation = ObjectAnimator.ofInt(mVideoProgress,
                PROGRESS_PROPERTY_NAME, mVideoView.getCurrentPosition());
        progressAnimation.setDuration(PROGRESS_ANIMATION_DURATION);
        progressAnimation.setInterpolator(new DecelerateInterpolator(
                INTERPOLATOR_DEGREE));
        progressAnimation.start();
        int currentFrameValue = mVideoView.getCurrentPosition();
        mSizeBoundArrayList.add(currentFrameValue);
        // A position that repeats or goes backwards means the video is buffering
        HashSet<Integer> frameDuplicationSet = new HashSet<>(mSizeBoundArrayList);
        // For example, stored positions 4000, 4000 and 4000 form a set of size 1, so the spinner
        // is shown. Positions 4000 and 4250 form a set of size 2 and are increasing, so the
        // spinner is hidden. The very first update also gives size 1, and a seek backwards
        // triggers the second condition.
        if (frameDuplicationSet.size() == 1 || currentFrameValue < previousFrameValue) {
            mVideoView.setBackgroundColor(mBackgroundOpacity);
            mBufferProgress.setVisibility(View.VISIBLE);
        } else {
            mBufferProgress.setVisibility(View.GONE);
            mVideoView.setBackgroundColor(Color.TRANSPARENT);
        }
        previousFrameValue = currentFrameValue;

    }

    @Override
    public void onSkip() {

    }

    @Override
    public void onSeek() {

    }
}
