/*
 * Stand-in for Firebase Crashlytics, which no registry serves. Nothing is sent anywhere: the log
 * lines are kept in order, readable through getLoggedLines().
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private static final List<String> lines = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Kept in memory only; the real SDK sends the lines with crash reports.
     */
    public void log(String message) {
        synchronized (FirebaseCrashlytics.class) {
            lines.add(message);
        }
    }

    /** The lines logged so far, oldest first. */
    public static synchronized List<String> getLoggedLines() {
        return Collections.unmodifiableList(new ArrayList<>(lines));
    }

    public static synchronized void reset() {
        lines.clear();
    }
}
