package com.briberex.jalebi;

import android.app.Activity;
import android.widget.Toast;

import com.dalrilor.incentiveapps.network.BaseResponse;
import com.facebook.AccessToken;
import com.facebook.Profile;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The game backend's answer to a sign-in screen: the screen goes on when the backend accepts
 * (statusCode 200); otherwise it shows the backend's message and clears the Facebook login, so an
 * account the backend refused is not taken as linked, or the no-internet text when the backend
 * cannot be reached.
 */
public class BackendAnswer implements Callback<BaseResponse> {
    private final Activity mActivity;
    private final String mNoInternetText;
    private final Runnable mOnAccepted;

    public BackendAnswer(Activity activity, String noInternetText, Runnable onAccepted) {
        mActivity = activity;
        mNoInternetText = noInternetText;
        mOnAccepted = onAccepted;
    }

    @Override
    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
        BaseResponse body = response.body();
        // A missing body, as with an HTTP error, counts as a refusal, the same as any statusCode
        // other than 200.
        if (body != null && body.statusCode == 200) {
            mOnAccepted.run();
        } else {
            Toast.makeText(mActivity, body == null ? response.message() : body.statusMessage, Toast.LENGTH_SHORT).show();
            // This runs on every refusal, including one that follows a Google sign-in.
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
    }

    @Override
    public void onFailure(Call<BaseResponse> call, Throwable t) {
        // A network or conversion failure shows only the text; the Facebook login is left as it is
        // here.
        Toast.makeText(mActivity, mNoInternetText, Toast.LENGTH_SHORT).show();
    }
}
