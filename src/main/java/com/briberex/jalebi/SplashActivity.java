package com.briberex.jalebi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briberex.jalebi.preference.JalebiPreference;
import com.dalrilor.incentiveapps.network.BaseResponse;
import com.dalrilor.incentiveapps.network.RetrofitClient;
import com.dalrilor.incentiveapps.network.RetrofitInterface;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.firebase.ui.auth.ui.idp.GameText;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import retrofit2.Call;

/**
 * The sign-in screen. The player signs in with Google or Facebook and is registered with the game
 * backend (through the referral, when a referral link opened it), then kept in JalebiPreference.
 * What it says and offers follows the preferences the caller set before starting it, which it
 * clears once read.
 */
public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    /**
     * Tells the Google sign-in result apart in onActivityResult; Facebook results go through
     * mCallbackManager instead.
     */
    private static final int RC_SIGN_IN = 9001;

    private GameText mGameText;
    private int mLanguageId;
    private CallbackManager mCallbackManager;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        JalebiPreference preference = JalebiPreference.getInstance();
        mGameText = GameText.fromAssets(this);
        mLanguageId = preference.getLanguageIdFromPreference();

        TextView title = findViewById(R.id.text_title);
        // This and the other one-shot preferences below are read and then reset, so they apply
        // only to this opening of the screen.
        title.setText(preference.getIsFromDailyChallenge()
                ? mGameText.getToPlayDailyChallenge2(mLanguageId) : mGameText.getSignIn(mLanguageId));
        preference.setIsFromDailyChallenge(false);
        TextView description = findViewById(R.id.text_description);
        // DialogType chooses the description. 0, 2 and any value other than 1, 3 or 4 give the
        // general text, and it is reset to 0 right after.
        switch (preference.getDialogType()) {
            case 1:
                description.setText(mGameText.getToPlayDailyChallenge(mLanguageId));
                break;
            case 3:
                description.setText(mGameText.getToInviteyourFriend(mLanguageId));
                break;
            case 4:
                description.setText(mGameText.getToAskaFriend(mLanguageId));
                break;
            default:
                description.setText(mGameText.getToAccessAllFeatures(mLanguageId));
        }
        preference.setDialogType(0);

        Button google = findViewById(R.id.button_google);
        google.setText(mGameText.getgoogleLoginButtonText(mLanguageId));
        // HideGoogle hides only the Google button; the Facebook button is always shown.
        google.setVisibility(preference.getHideGoogle() ? View.GONE : View.VISIBLE);
        preference.setHideGoogle(false);
        // Email is requested so that register receives it for a Google account.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
        google.setOnClickListener(view -> startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN));

        LoginButton facebook = findViewById(R.id.button_facebook);
        facebook.setText(mGameText.getfacebookLoginButtonText(mLanguageId));
        // onActivityResult passes every result to mCallbackManager, so it has to be created here
        // in onCreate.
        mCallbackManager = CallbackManager.Factory.create();
        facebook.registerCallback(mCallbackManager, new FacebookLogin(this, mGameText.getFBAuthError(mLanguageId)) {
            @Override
            public void onSuccess(LoginResult result) {
                Profile profile = Profile.getCurrentProfile();
                // A Facebook sign-in sends no email. When Profile is still null, name and picture
                // go as null; otherwise the picture is 200 by 200 pixels.
                register(result.getAccessToken().getUserId(), null, profile == null ? null : profile.getName(),
                        profile == null ? null : profile.getProfilePictureUri(200, 200).toString());
            }
        });

        Button remind = findViewById(R.id.button_remind);
        remind.setText(mGameText.getdontRemindMeAgainText(mLanguageId));
        // Remind sets KeyRemindStatus and Skip sets LoginSkip; both close the screen without
        // signing in.
        remind.setVisibility(preference.getShowRemind() ? View.VISIBLE : View.GONE);
        preference.setShowRemind(false);
        remind.setOnClickListener(view -> {
            preference.setKeyRemindStatus(true);
            finish();
        });

        Button skip = findViewById(R.id.button_skip);
        skip.setText(mGameText.getSkip(mLanguageId));
        skip.setOnClickListener(view -> {
            preference.setLoginSkip(true);
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook manager first, and the Google request code is checked
        // after.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed Google sign-in is only logged, and the screen stays open.
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(this, account -> register(account.getId(), account.getEmail(),
                            account.getDisplayName(), account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString()))
                    .addOnFailureListener(this, e -> Log.d(TAG, "Google sign-in: " + e.getMessage()));
        }
    }

    /**
     * Registers the signed-in player with the backend, through the referral of the link that
     * opened this screen if any, and keeps the player once the backend accepts.
     */
    private void register(String id, String email, String name, String image) {
        // With isRefferalCall the referral extras go to validateReferral, and the picture is not
        // sent on that path. Missing extras give 0 for click time and type.
        RetrofitInterface backend = RetrofitClient.getClient().create(RetrofitInterface.class);
        Intent intent = getIntent();
        Call<BaseResponse> call = intent.getBooleanExtra("isRefferalCall", false)
                ? backend.validateReferral(id, email, String.valueOf(intent.getLongExtra("ref_clickTime", 0)), name,
                intent.getStringExtra("ref_referralId"), intent.getIntExtra("ref_type", 0))
                : backend.register(id, email, null, name, image);
        // The player is kept only once the backend accepts. On a refusal nothing is stored and the
        // screen stays.
        call.enqueue(new BackendAnswer(this, mGameText.getNoInternetText(mLanguageId), () -> {
            JalebiPreference.getInstance().setUserId(id);
            JalebiPreference.getInstance().setProfileName(name);
            JalebiPreference.getInstance().setUserProfileImage(image);
            finish();
        }));
    }
}
