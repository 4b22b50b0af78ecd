/*
 * Stand-in for Firebase Analytics, which no registry serves. Nothing is sent anywhere: it keeps
 * the logged events (name and a copy of the parameters), the user properties and the current
 * screen's name, readable through the static getters, and prints each event to stdout as
 * "[analytics] name {k=v,...}", each user property as "[analytics] user property name=value" and
 * each screen as "[analytics] screen name (class)".
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class FirebaseAnalytics {

    public static class Param {
        public static final String VALUE = "value";
    }

    /** One logged event: its name and a copy of the parameters it was given (null if none). */
    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + describe(params);
        }
    }

    private static FirebaseAnalytics instance;

    private static final List<LoggedEvent> events = new ArrayList<>();
    private static final Map<String, String> userProperties = new LinkedHashMap<>();
    private static String screenName;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * There are no name or parameter checks here; the real SDK drops events that break its naming
     * rules.
     */
    public void logEvent(String name, Bundle params) {
        LoggedEvent event = new LoggedEvent(name, params == null ? null : new Bundle(params));
        synchronized (FirebaseAnalytics.class) {
            events.add(event);
        }
        System.out.println("[analytics] " + event);
    }

    /**
     * Ignored here; the real SDK attaches the id to later events.
     */
    public void setUserId(String id) {
    }

    /** A null value clears the property, as in the real SDK. */
    public void setUserProperty(String name, String value) {
        synchronized (FirebaseAnalytics.class) {
            if (value == null) {
                userProperties.remove(name);
            } else {
                userProperties.put(name, value);
            }
        }
        System.out.println("[analytics] user property " + name + "=" + value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        synchronized (FirebaseAnalytics.class) {
            FirebaseAnalytics.screenName = screenName;
        }
        System.out.println("[analytics] screen " + screenName + " ("
                + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()) + ")");
    }

    /** The events logged so far, oldest first. */
    public static synchronized List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public static synchronized Map<String, String> getUserProperties() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(userProperties));
    }

    public static synchronized String getCurrentScreenName() {
        return screenName;
    }

    /** Forgets everything recorded so far. */
    public static synchronized void reset() {
        events.clear();
        userProperties.clear();
        screenName = null;
    }

    @SuppressWarnings("deprecation")
    private static String describe(Bundle params) {
        StringBuilder text = new StringBuilder("{");
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                if (text.length() > 1) {
                    text.append(',');
                }
                text.append(key).append('=').append(params.get(key));
            }
        }
        return text.append('}').toString();
    }
}
