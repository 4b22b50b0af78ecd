/*
 * Stand-in for Google Sign-In's account chooser (play-services-auth), which no registry serves.
 * It signs in the Google account this device is set up with, the system property
 * "signin.google" = "id,display name,email,photo URL", and finishes with it as its result; with
 * no account set up it finishes cancelled, as when the user backs out of the chooser.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("signin.google", "");
        if (account.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            // All four fields are needed, empty ones included, since limit -1 keeps them; fewer
            // throw ArrayIndexOutOfBoundsException.
            String[] fields = account.split(",", -1);
            Intent result = new Intent().putExtra("id", fields[0]).putExtra("displayName", fields[1]);
            if (getIntent().getBooleanExtra("requestEmail", false)) {
                result.putExtra("email", fields[2]);
            }
            setResult(RESULT_OK, result.putExtra("photoUrl", fields[3]));
        }
        finish();
    }
}
