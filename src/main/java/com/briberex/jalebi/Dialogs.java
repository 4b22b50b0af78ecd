/*
 * Builds and shows the referral welcome dialog from a layout and fills its text in the player's
 * language from a JSON asset. showWelcomeDialog reads the language id from JalebiPreference, loads
 * GameText through getJsonfromAssets, then sets up the main button for one of two modes. SIGNUP
 * only closes the dialog. CLAIM hands the reward to the native game on the GL thread, logs an
 * analytics event, clears the reward status and notifies the listener. The close button also
 * notifies the listener.
 */
package com.briberex.jalebi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.briberex.jalebi.constant.GameText;
import com.briberex.jalebi.preference.JalebiPreference;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Dialogs {
    /**
     * Accepted values for the option argument of showWelcomeDialog.
     */
    public static final int SIGNUP = 0;
    public static final int CLAIM = 1;

    public void showWelcomeDialog(final Context context, int option, final int referralClaim,
                                  final WelcomeDialogListener welcomeDialogListener) {

        final GameText gameText;
        int languageId = JalebiPreference.getInstance().getLanguageIdFromPreference();
        final Dialog welcomeDialog = new Dialog(context, R.style.AppCompatAlertDialogStyleTransparent);
        welcomeDialog.setContentView(R.layout.referral_dialog);
        // Not cancelable, so the dialog closes only through its buttons.
        welcomeDialog.setCancelable(false);

        TextView text_title = welcomeDialog.findViewById(R.id.text_title);
        ImageView image_reward = welcomeDialog.findViewById(R.id.image_reward);
        TextView text_reward1 = welcomeDialog.findViewById(R.id.text_reward1);
        TextView text_invite = welcomeDialog.findViewById(R.id.text_invite);
        TextView text_reward2 = welcomeDialog.findViewById(R.id.text_reward2);

        TextView text_note = welcomeDialog.findViewById(R.id.text_note);
        Button button_referNow = welcomeDialog.findViewById(R.id.button_refernow);
        Button button_close = welcomeDialog.findViewById(R.id.button_close);

        // If the language file cannot be read, the method returns before show, so no dialog
        // appears and the listener is never called.
        gameText = getJsonfromAssets(context);
        if (gameText == null) {
            return;
        }

        // Each text is looked up by languageId. The title, image and reward line are the same in
        // both modes.
        text_title.setText(gameText.getWelcometoJalebiText(languageId));
        text_title.setBackground(context.getResources().getDrawable(R.drawable.background_title));
        text_title.setTextColor(ContextCompat.getColor(context, R.color.popup_title));
        image_reward.setImageDrawable(context.getResources().getDrawable(R.drawable.gift));
        // Example: referralClaim 50 shows "50 " followed by the localized jalebi word.
        text_reward1.setText(referralClaim + " " + gameText.getJalebiesText(languageId));
        // The second reward line and the note in the layout are hidden in this dialog.
        text_reward2.setVisibility(View.GONE);
        text_note.setVisibility(View.GONE);

        // An option other than SIGNUP or CLAIM leaves the main button with its layout text and no
        // click handler.
        switch (option) {
            case SIGNUP:
                text_invite.setText(gameText.getSignupDescriptionText(languageId));
                button_referNow.setText(gameText.getSignupText(languageId));
                // In signup mode the main button only closes the dialog and does not call the
                // listener.
                button_referNow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        welcomeDialog.cancel();
                    }
                });
                break;
            case CLAIM:

                text_invite.setText(gameText.getClaimDescriptionText(languageId));
                button_referNow.setText(gameText.getClaimText(languageId));
                button_referNow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {


                        // claimJalebis is queued to the cocos2d-x GL thread instead of running on
                        // the UI thread that handles this click.
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeCall.claimJalebis(referralClaim);
                            }
                        });


                        // Logs a "REFERRAL_CLAIM" analytics event that carries the claimed amount
                        // under "JALEBI".
                        Bundle bundle = new Bundle();
                        bundle.putInt("JALEBI", referralClaim);
                        FirebaseAnalytics.getInstance(context).logEvent("REFERRAL_CLAIM", bundle);
                        welcomeDialog.cancel();
                        // The reward status is set to 0 after the claim is queued, and the
                        // listener is told last.
                        JalebiPreference.getInstance().setRewardStatus(0);
                        welcomeDialogListener.rewardClaim();
                    }
                });
                break;
        }
        // Close cancels the dialog and still calls rewardClaim, so the listener hears back whether
        // or not a claim was made.
        button_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                welcomeDialog.cancel();
                welcomeDialogListener.rewardClaim();
            }
        });
        welcomeDialog.show();


    }
    /**
     * Reads the whole asset into a byte buffer sized by available(), decodes it with the platform
     * default charset and parses it with Gson into GameText. Returns null on IOException, and
     * showWelcomeDialog then shows nothing.
     */
    public GameText getJsonfromAssets(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("LanguageData/LanguageData.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);

            Gson gson  = new Gson();

            return gson.fromJson(json,GameText.class);
        } catch (IOException ex) {
            return null;
        }
    }
}
