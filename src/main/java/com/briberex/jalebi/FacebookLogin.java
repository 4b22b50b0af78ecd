package com.briberex.jalebi;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * A Facebook login on a sign-in screen: a cancelled login leaves the screen as it is, a failed
 * one shows the given text.
 */
public abstract class FacebookLogin implements FacebookCallback<LoginResult> {
    private final Activity mActivity;
    private final String mErrorText;

    /**
     * onSuccess is left to the subclass, which decides what a login leads to.
     */
    public FacebookLogin(Activity activity, String errorText) {
        mActivity = activity;
        mErrorText = errorText;
    }

    /**
     * A cancel is not an error, so no text is shown.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        Toast.makeText(mActivity, mErrorText, Toast.LENGTH_SHORT).show();
    }
}
