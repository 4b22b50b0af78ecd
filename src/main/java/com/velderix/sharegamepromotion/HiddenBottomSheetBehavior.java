package com.velderix.sharegamepromotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The share sheet's behaviour (sharead_template): a hideable bottom sheet that starts hidden, as
 * layouts cannot set a first state.
 */
public class HiddenBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public HiddenBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hiding needs the sheet to be hideable. That setting comes from the layout's attributes.
        setState(STATE_HIDDEN);
    }
}
