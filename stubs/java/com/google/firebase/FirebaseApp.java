/*
 * Stand-in for the Firebase SDK (FirebaseApp), which no registry serves. It keeps the application
 * context it is initialised with, so the other Firebase stand-ins (remote config) can reach the
 * app's resources.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Returns the default app, creating it on first call. A process has one Application; when a
     * different one comes in (a fresh Robolectric test), the app is made anew for it.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (defaultApp == null || defaultApp.applicationContext != appContext) {
            defaultApp = new FirebaseApp(appContext);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process."
                    + " Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
