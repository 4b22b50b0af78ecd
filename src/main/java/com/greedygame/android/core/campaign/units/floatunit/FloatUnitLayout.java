/*
 * Shows one unit's creative file as a GifImageView inside a FrameLayout placed on screen from
 * UnitData. configureWith must run before show: it stores the file path and unit id and computes
 * mFloatParams, turning the dp size into pixels and the percentage position into top-left margins.
 * show builds the image view and loads the file. It then attaches a press-scale animation and a
 * click that launches the UII for the unit, and tells the display listener. isRendered blocks a
 * second render until remove clears the view and the flag.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.units.UnitData;
import com.greedygame.android.core.helper.DisplayHelper;
import com.greedygame.android.core.logger.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("ViewConstructor")
public class FloatUnitLayout extends FrameLayout implements IFloatUnit {
    private GifImageView mFloatView;
    private String mLocalPath;
    private String mUnitId;
    /**
     * Pairs each scale-down with one scale-up, so repeated ACTION_DOWN events don't restart the
     * shrink.
     */
    private boolean isPressed;
    private AtomicBoolean isRendered = new AtomicBoolean(false);
    private static final String TAG = "FltLayt";
    private FrameLayout.LayoutParams mFloatParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private onDisplayListener mOnDisplayListener;


    private View.OnClickListener onBannerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses mUnitId as it is at click time; remove() sets it to null.
            UiiManager.getInstance().launchUII(mUnitId);
        }
    };

    /**
     * Installed on the image view but animates this whole layout; returning false lets the image
     * view still process the touch, so the click listener fires.
     */
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isPressed) {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gg_scale_down);
                        // setFillAfter keeps the shrunken size after the animation ends until the
                        // release animation runs.
                        animation.setFillAfter(true);
                        startAnimation(animation);
                        isPressed=true;
                    }
                    break;
                // Cancel is handled like up, so the unit regains its size when a gesture is taken
                // away.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if(isPressed){
                        clearAnimation();
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gg_scale_up);
                        animation.setFillAfter(true);
                        startAnimation(animation);
                        isPressed=false;
                    }
            }
            return false;
        }
    };


    FloatUnitLayout(Context context) {
        super(context);
    }

    void configureWith(Asset asset, String path) {

        // A null asset logs and returns, keeping the previous path, id and params.
        if(asset == null){
            Logger.d(TAG, "FloatUnit configure called with null asset");
            return;
        }
        UnitData floatUnitData;
        mLocalPath = path;
        floatUnitData = asset.getUnitData();
        mFloatParams.width = Math.round(DisplayHelper.pxFromDp(getContext(), floatUnitData.getWidth()));
        mFloatParams.height = Math.round(DisplayHelper.pxFromDp(getContext(), floatUnitData.getHeight()));
        int height = mFloatParams.height;
        int width = mFloatParams.width;
        int unitX = floatUnitData.getX();
        int unitY = floatUnitData.getY();

        Logger.d(TAG, "Float params received from the server " +
                " height: " + height + " | width: " + width + " | x: " + unitX + " | y: " + unitY);

        // x and y are percentages of the screen and become the intended centre point, e.g. 50 on a
        // 1080 px wide screen gives 540.
        unitX = (int) (DisplayHelper.screenWidth * unitX * 0.01);
        unitY = (int) (DisplayHelper.screenHeight * unitY * 0.01);
        //Condition added to restrict the left and top margin to be within the border of the screen
        {
            // Keeps the centre at least half the unit away from each edge. With width 200 on 1080
            // the range is 100..980, so x 100 gives 1080, clamped to 980, left margin 880 and
            // right edge at 1080. If the unit is wider than the screen, the lower bound is checked
            // last and wins: width 1200 gives range 600..480, centre 600, margin 0.
            int minWidth = width / 2;
            int maxWidth = DisplayHelper.screenWidth - minWidth;

            int minHeight = height / 2;
            int maxHeight = DisplayHelper.screenHeight - minHeight;

            if (unitX > maxWidth) {
                unitX = maxWidth;
            }

            if (unitX < minWidth) {
                unitX = minWidth;
            }

            if (unitY > maxHeight) {
                unitY = maxHeight;
            }

            if (unitY < minHeight) {
                unitY = minHeight;
            }
        }

        // Shifts from the centre to the top-left corner that the margins describe.
        unitX = unitX - width / 2;
        unitY = unitY - height / 2;

        Logger.d(TAG, "Float content mUnitX: " + unitX + ", mUnitY: " + unitY);
        mUnitId = asset.getUnitData().getId();
        // Top|start gravity makes the margins count from the parent's top-left corner.
        mFloatParams.gravity = Gravity.TOP | Gravity.START;
        mFloatParams.leftMargin = unitX;
        mFloatParams.topMargin = unitY;

        Logger.d(TAG,
                "Float Params rendered in the float unit for " + mUnitId + " with Height : " + mFloatParams.height +
                " | Width " + mFloatParams.width + " | LeftMargin : " + unitX + " | TopMargin : " + unitY);
    }

    public String getUnitId() {
        return mUnitId;
    }

    /**
     * Re-applies mFloatParams, so values from a later configureWith take effect.
     */
    public void refresh() {
        setLayoutParams(mFloatParams);
    }

    /**
     * The unitId argument is not used; the id set by configureWith is what gets shown.
     */
    @Override public void fetchFloatUnit(String unitId) {
        show();
    }

    void setDisplayListener(onDisplayListener displayListener){
        mOnDisplayListener = displayListener;
    }

    @Override
    public void show() {
        if(isRendered.get()){
            Logger.d(TAG, "FloatUnit already rendered");
            return;
        }
        // Proceeds when either the path or the unit id is set.
        if(TextUtils.isEmpty(mLocalPath) && TextUtils.isEmpty(mUnitId)){
            Logger.d(TAG, "Creative for Float unit not found");
            return;
        }
        else {
            Logger.d(TAG, "Float Ad has new a unit id : " + mUnitId);
            mFloatView = new GifImageView(getContext());
            addView(mFloatView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setLayoutParams(mFloatParams);
            // If the file fails to load, the failed view is detached and the method returns before
            // marking the view rendered or notifying the listener, so a later show() retries.
            if(!mFloatView.setFromFile(mLocalPath)){
                Logger.d(TAG, "[ERROR] FloatUnit " + mUnitId +" not able to render. aborting");
                removeView(mFloatView);
                return;
            }


            // The flag and both listeners are set only after a successful load.
            isRendered.set(true);
            mFloatView.setOnTouchListener(mOnTouchListener);
            mFloatView.setOnClickListener(onBannerClick);
        }

        //Notify the fact  that the unit has been displayed
        if(mOnDisplayListener!=null){
            mOnDisplayListener.onDisplay(mUnitId);
        }
    }

    @Override public void removeCurrentFloatUnit() {

        remove();
    }

    @Override public void remove() {
        // The layout itself stays in its parent; FloatUnitManager detaches it with
        // ViewHelper.removeParent. mLocalPath and mFloatParams are kept, so a later show can
        // render again.
        mUnitId = null;
        if (mFloatView != null) {
            removeView(mFloatView);
            mFloatView.clear();
            mFloatView = null;
        }
        isRendered.set(false);
    }

    public interface onDisplayListener{
        void onDisplay(String id);
    }
}
