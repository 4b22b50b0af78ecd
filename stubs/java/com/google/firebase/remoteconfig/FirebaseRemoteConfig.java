/*
 * Stand-in for Firebase Remote Config, which no registry serves. Nothing leaves the device: a
 * fetch takes the values a test published as the server's, and activating them makes them the
 * activated config. It serves the activated config's values, and else the in-app defaults, read from the <defaultsMap> XML resource given to setDefaults through the
 * resources of the app passed to FirebaseApp.initializeApp. A key with neither gets the real SDK's
 * static defaults: "", 0 and false.
 */
package com.google.firebase.remoteconfig;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final Pattern TRUE_VALUE =
            Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> activated = new ConcurrentHashMap<>();
    private static final Map<String, String> published = new ConcurrentHashMap<>();

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /**
     * Makes these the activated config's values, in place of those before, as an earlier fetch
     * left them; the server still serves them (a test's call).
     */
    public static void activate(Map<String, String> values) {
        activated.clear();
        activated.putAll(values);
        publish(values);
    }

    /** Makes these the server's values, which the next fetch takes (a test's call). */
    public static void publish(Map<String, String> values) {
        published.clear();
        published.putAll(values);
    }

    /** Fetches the server's values and activates them; true when they differ from those before. */
    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = !activated.equals(published);
        activated.clear();
        activated.putAll(published);
        return Tasks.forResult(changed);
    }

    /** Replaces the defaults with the entries of the given XML resource. */
    public synchronized void setDefaults(int resourceId) {
        Map<String, String> parsed =
                readDefaults(app.getApplicationContext().getResources(), resourceId);
        defaults.clear();
        defaults.putAll(parsed);
    }

    public synchronized String getString(String key) {
        String value = activated.getOrDefault(key, defaults.get(key));
        return value == null ? "" : value;
    }

    public synchronized long getLong(String key) {
        String value = activated.getOrDefault(key, defaults.get(key));
        if (value == null) {
            return 0L;
        }
        try {
            // An activated value that does not parse gives 0 here; Firebase then tries the default
            // before falling back to 0.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public synchronized boolean getBoolean(String key) {
        String value = activated.getOrDefault(key, defaults.get(key));
        // Any activated value that is not a true word gives false here; Firebase reads false only
        // for its false words and otherwise tries the default.
        return value != null && TRUE_VALUE.matcher(value).matches();
    }

    private static Map<String, String> readDefaults(Resources resources, int resourceId) {
        Map<String, String> entries = new HashMap<>();
        XmlResourceParser parser = resources.getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            entries.put(key, value);
                        } else {
                            Log.w(TAG, "An entry in the defaults XML has no key or no value.");
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Encountered an error while parsing the defaults XML file.", e);
        } finally {
            parser.close();
        }
        return entries;
    }
}
