/*
 * Stand-in for the AppsFlyer 4.x SDK, which no registry serves: its properties store. The real
 * SDK fills "advertiserId" from Google Play services, which is not here, and nothing in the
 * project sets a property, so every key reads as null.
 */
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {
    private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();

    private final Map<String, String> properties = new HashMap<>();

    private AppsFlyerProperties() {
    }

    public static AppsFlyerProperties getInstance() {
        return INSTANCE;
    }

    public synchronized String getString(String key) {
        return properties.get(key);
    }
}
