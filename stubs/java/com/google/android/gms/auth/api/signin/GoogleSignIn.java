/*
 * Stand-in for Google Sign-In (play-services-auth), which no registry serves. The sign-in intent
 * opens SignInHubActivity, which picks the account this device is set up with (see there); the
 * account comes back in the activity result.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account in a sign-in result; fails with status 12501 when the user chose none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            // A plain Exception here; the real SDK fails with an ApiException whose status code is
            // 12501.
            return Tasks.forException(new Exception("12501: sign-in cancelled"));
        }
        String photo = data.getStringExtra("photoUrl");
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("displayName"), data.getStringExtra("email"),
                photo == null ? null : Uri.parse(photo)));
    }
}
