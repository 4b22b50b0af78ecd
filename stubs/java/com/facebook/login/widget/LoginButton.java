/*
 * Stand-in for the Facebook Login button (facebook-login 5.15.3). The real one logs in through
 * Facebook's web login, which cannot run here: under Robolectric its login dialog's WebView loads
 * nothing, so no token ever comes. A tap on this button logs in the Facebook user this device is
 * set up with, the system property "signin.facebook" = "user id,name": it becomes the current
 * AccessToken and Profile of the (real) Facebook core SDK and the callback gets the LoginResult.
 * With no user set up, the login is cancelled, as when the user closes Facebook's dialog.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.Set;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> logIn());
    }

    /**
     * The CallbackManager is ignored; the SDK's button registers the callback with it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        String user = System.getProperty("signin.facebook", "");
        if (user.isEmpty()) {
            callback.onCancel();
            return;
        }
        String[] fields = user.split(",", -1);
        Set<String> granted = Collections.singleton("public_profile");
        AccessToken token = new AccessToken("token-" + fields[0], FacebookSdk.getApplicationId(), fields[0], granted,
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(fields[0], null, null, null, fields[1], null));
        callback.onSuccess(new LoginResult(token, granted, Collections.emptySet()));
    }
}
