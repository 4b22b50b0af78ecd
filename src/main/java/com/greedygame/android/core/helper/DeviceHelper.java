package com.greedygame.android.core.helper;

import android.content.Context;

/**
 * Keeps the application context the device details are read from.
 */
public class DeviceHelper {

    private static final DeviceHelper INSTANCE = new DeviceHelper();
    private Context mContext;

    public static DeviceHelper getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        // The application context is kept so that an activity passed in is not held past its life.
        mContext = context.getApplicationContext();
    }
}
