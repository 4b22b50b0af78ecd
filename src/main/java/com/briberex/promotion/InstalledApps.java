package com.briberex.promotion;

import android.graphics.drawable.Drawable;

/**
 * An app that can take the promotion's share, as GridAdapter shows it.
 */
public class InstalledApps {
    /**
     * Both fields are package-private and are read directly by classes in this package.
     */
    String appName;
    Drawable appIcon;

    public InstalledApps(String appName, Drawable appIcon) {
        this.appName = appName;
        this.appIcon = appIcon;
    }
}
