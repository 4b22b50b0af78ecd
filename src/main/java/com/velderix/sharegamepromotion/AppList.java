package com.velderix.sharegamepromotion;

import android.graphics.drawable.Drawable;

/**
 * One app that can take the shared image: its name and icon, as the grid shows them.
 */
public class AppList {

    /**
     * Both fields are fixed at construction, and nothing here checks them for null.
     */
    private final String appName;
    private final Drawable appIcon;

    public AppList(String appName, Drawable icon) {
        this.appName = appName;
        this.appIcon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
