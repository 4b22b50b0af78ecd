package com.greedygame.android.core.helper;

import android.content.Context;

/**
 * Keeps the application context the SDK works with.
 */
public class SDKHelper {

    private static final SDKHelper INSTANCE = new SDKHelper();
    private Context mContext;

    public static SDKHelper getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        // Null until initialize has been called. Once set, it is always the application context.
        return mContext;
    }
}
