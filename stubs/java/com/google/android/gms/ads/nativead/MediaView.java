/*
 * Stand-in for the Google Mobile Ads SDK, which is not served by any registry this build uses.
 * The place for a native ad's main image or video, inflatable from a layout. The stand-in's ads
 * have no media, so it stays empty.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
