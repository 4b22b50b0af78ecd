/*
 * Shows one video frame of a unit. It reads the frame configuration and unit id from its
 * arguments, builds a VideoFrame and listens to that frame's UiiVideoView. Pausing the fragment
 * saves the playback position, and resuming reapplies the background colour and seeks back to that
 * position. When the video ends or is skipped, the fragment asks UiiManager for the next frame and
 * passes it to GGUiiActivity, or it finishes the activity when no next id is configured.
 */
package com.greedygame.android.core.campaign.uii.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.uii.BaseFragment;
import com.greedygame.android.core.campaign.uii.GGUiiActivity;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.campaign.units.Style;
import com.greedygame.android.core.helper.DisplayHelper;
import com.greedygame.android.core.helper.ViewHelper;
import com.greedygame.android.core.logger.Logger;

@SuppressLint("ValidFragment")
public class VideoFragment extends BaseFragment {

    private static final String TAG = "VidFgmt";

    /**
     * Created in getChildFragmentViews; the lifecycle methods check the video view for null in
     * case they run before that.
     */
    private VideoFrame mVideoFrame;

    private UiiVideoView mVideoView;

    private FrameConfiguration mFrameConfiguration;

    private String mUnitId;

    /**
     * Milliseconds; zero means onResume performs no seek.
     */
    private int mSavedVideoPosition;

    @Override
    public View getChildFragmentViews() {

        Bundle bundle = getArguments();
        // The arguments must hold a FrameConfiguration under "frames" and the unit id under "id".
        mFrameConfiguration = (FrameConfiguration) bundle.getSerializable("frames");
        mUnitId = bundle.getString("id");

        mVideoFrame = new VideoFrame(getActivity(),mFrameConfiguration);
        mVideoView = mVideoFrame.getVideoView();
        ViewHelper.generateViewId(mVideoFrame);

        // Removed again in onDestroy, so the frame's player stops reaching this fragment after
        // destruction.
        mVideoView.addPlayerCallback(mPlayerCallback);

        return mVideoFrame;
    }

    private void changeOpacity() {
        Style style  = mFrameConfiguration.getStyle();
        // Computes the same colour that VideoFrame derives in its own init, and applies it to both
        // the frame and the video view.
        int color = DisplayHelper.getOpacityHexColor(DisplayHelper.getFrameBorderOpacity(style.getOpacity()));
        mVideoFrame.setBackgroundColor(color);
        mVideoView.setBackgroundColor(color);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the video and remember where it stopped.
        if (mVideoView != null) {
            mVideoView.pause();
            // Read after pause() so that the saved value is where playback actually stopped.
            mSavedVideoPosition = mVideoView.getCurrentPosition();
            Logger.d(TAG, "Video paused at " + mSavedVideoPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // To change the background opacity of the video frame and view
        changeOpacity();

        // Restore the position saved when the fragment was paused
        if (mVideoView != null && mSavedVideoPosition != 0) {
            // The seek completion restarts playback through UiiVideoView.start(), and onSeek
            // follows 500 ms later.
            mVideoView.seekTo(mSavedVideoPosition);
            Logger.d(TAG, "Video seek to " + mSavedVideoPosition);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on getChildFragmentViews having run, since mVideoView is used without a null
        // check.
        mVideoView.removePlayerCallback(mPlayerCallback);
    }

    private VideoPlayer.PlayerCallback mPlayerCallback = new VideoPlayer.PlayerCallback() {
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
            // No need to implement
        }

        @Override
        public void onCompleted() {
            onActionCompleted();
        }

        @Override
        public void onError() {
            if (getActivity() != null) {
                // The error layout is added over the video, filling the frame, and only while the
                // fragment is attached to an activity.
                final View errorView = LayoutInflater.from(getActivity()).inflate(R.layout.gg_error_frame, null);
                mVideoFrame.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        @Override
        public void onSkip() {
            onActionCompleted();
        }

        @Override
        public void onSeek() {
            if (mVideoView != null) {
                // onSeekComplete has already called start, so this usually only logs "Already
                // playing", unless the video was paused in the 500 ms gap.
                mVideoView.play();
            }
        }

        @Override
        public void playDuration(int value) {
            // Do Nothing
        }
    };

    /**
     * Method is called when the video fragment has ended or was skipped.
     */
    private void onActionCompleted() {
        Logger.d(TAG, "Video completed with onActionCompleted call");
        // A null or empty next id finishes the host activity; otherwise the next frame of the same
        // unit is looked up.
        String nextId = mFrameConfiguration.getNext();
        if (!TextUtils.isEmpty(nextId)) {
            FrameConfiguration nextFrame = UiiManager.getInstance().getNextFrameConfiguration(mUnitId, nextId);
            if (getActivity() != null) {
                ((GGUiiActivity) getActivity()).changeFrame(nextFrame);
            }
        } else {
            getActivity().finish();
        }
    }
}
