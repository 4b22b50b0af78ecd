package com.briberex.jalebi.dailychallenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.briberex.jalebi.BackendAnswer;
import com.briberex.jalebi.FacebookLogin;
import com.briberex.jalebi.R;
import com.briberex.jalebi.preference.JalebiPreference;
import com.dalrilor.incentiveapps.network.RetrofitClient;
import com.dalrilor.incentiveapps.network.RetrofitInterface;
import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.firebase.ui.auth.ui.idp.GameText;

/**
 * Asks the signed-in player to log in with Facebook, so friends can be invited, and ties the
 * Facebook id to the player on the game backend. KEY_LOGIN_FOR_INVITE tells what for: 1 inviting
 * friends, 2 asking a friend for hints.
 */
public class FacebookLoginDialog extends Activity {

    private GameText mGameText;
    private int mLanguageId;
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_login);
        mGameText = GameText.fromAssets(this);
        mLanguageId = JalebiPreference.getInstance().getLanguageIdFromPreference();

        ((TextView) findViewById(R.id.text_title)).setText(mGameText.getSignInNow(mLanguageId));
        TextView description = findViewById(R.id.text_description);
        // A missing KEY_LOGIN_FOR_INVITE, or any value other than 1 or 2, gives the general
        // description.
        switch (getIntent().getIntExtra("KEY_LOGIN_FOR_INVITE", 0)) {
            case 1:
                description.setText(mGameText.getToInviteYourFriendsAndGetHintsText(mLanguageId));
                break;
            case 2:
                description.setText(mGameText.getToAskaFriendForHintsText(mLanguageId));
                break;
            default:
                description.setText(mGameText.getFacebookLoginDialogDesc_2(mLanguageId));
        }

        LoginButton facebook = findViewById(R.id.button_facebook);
        facebook.setText(mGameText.getfacebookLoginButtonText(mLanguageId));
        mCallbackManager = CallbackManager.Factory.create();
        // FacebookLogin shows the error text when the login fails and does nothing on a cancel.
        facebook.registerCallback(mCallbackManager, new FacebookLogin(this, mGameText.getFBAuthError(mLanguageId)) {
            @Override
            public void onSuccess(LoginResult result) {
                RetrofitInterface backend = RetrofitClient.getClient().create(RetrofitInterface.class);
                // Ties the Facebook id to the stored player id. getUserId gives null when no
                // player has signed in, and the value is sent as it is.
                backend.addFacebook(JalebiPreference.getInstance().getUserId(), result.getAccessToken().getUserId())
                        .enqueue(new BackendAnswer(FacebookLoginDialog.this, mGameText.getNoInternetText(mLanguageId),
                                FacebookLoginDialog.this::finish));
            }
        });

        Button cancel = findViewById(R.id.button_cancel);
        cancel.setText(mGameText.getCancel(mLanguageId));
        // Cancel closes with no backend call and no result.
        cancel.setOnClickListener(view -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this the LoginButton never gets the login result, and onSuccess is never called.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
