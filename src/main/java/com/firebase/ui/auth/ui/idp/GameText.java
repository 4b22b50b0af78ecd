/*
 * Loads the app's language asset with Gson into one GameLanguage per on-screen phrase, then
 * returns each phrase in the requested language. A caller builds an instance with fromAssets and
 * passes the same integer language ID to any getter. Each getter forwards that ID to its phrase's
 * GameLanguage, so IDs outside 0 to 9 give English. The instance holds no other state, so getters
 * can be called in any order.
 */
package com.firebase.ui.auth.ui.idp;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

//method to access gameLanguage
public class GameText {

    /**
     * Gson fills each of these fields from the JSON key of the same name, including capitalised
     * ones such as Hints and Ok, so renaming a field breaks its lookup unless the JSON key changes
     * too. A key absent from the file leaves its field null, and its getter then throws
     * NullPointerException.
     */
    private GameLanguage signIn;
    private GameLanguage toAccessAllFeatures;
    private GameLanguage toPlayDailyChallenge;
    private GameLanguage Hints;
    private GameLanguage Skip;
    private GameLanguage alreadyHaveAccount;
    private GameLanguage alreadyHaveAccount_Desc;
    private GameLanguage andGetRewards;
    private GameLanguage facebookLoginDialogDesc_2;
    private GameLanguage googleContinue;
    private GameLanguage toAccessAllFeatures_2;
    private GameLanguage toPlayDailyChallenge_2;
    private GameLanguage toInviteyourFriend;
    private GameLanguage toAskaFriend;
    private GameLanguage askAFriendtoHelp;
    private GameLanguage toReferaFriendAndGetHints;
    private GameLanguage toInviteYourFriendsAndGetHints;
    private GameLanguage DontRemind;
    private GameLanguage facebookLoginButtonText;
    private GameLanguage googleLoginButtonText;
    private GameLanguage signInNow;
    private GameLanguage Ok;
    private GameLanguage cancel;
    private GameLanguage fbEmailPermission;
    private GameLanguage fbAuthError;
    private GameLanguage NoInternet;
    private GameLanguage toAskaFriendForHints;


    /**
     * The five authDescription phrases follow the same key rule: authDescription_1 through
     * authDescription_5 in the JSON.
     */
    private GameLanguage authDescription_1;
    private GameLanguage authDescription_2;
    private GameLanguage authDescription_3;
    private GameLanguage authDescription_4;
    private GameLanguage authDescription_5;


    /**
     * Gson can use this no-argument constructor to create the instance before it sets the fields
     * from the JSON.
     */
    public GameText() {
    }

    /**
     * The texts of assets/LanguageData/LanguageData.json, where each phrase is keyed by its field
     * name.
     */
    public static GameText fromAssets(Context context) {
        // Try-with-resources closes the asset stream once Gson has read it, whether parsing
        // succeeds or throws.
        try (InputStream in = context.getAssets().open("LanguageData/LanguageData.json")) {
            // Reading as UTF-8 keeps scripts such as Bangla or Tamil intact whatever the device's
            // default charset is.
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), GameText.class);
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception, so callers need no
            // throws clause but the failure still propagates. Malformed JSON surfaces as Gson's
            // own unchecked exception and is not caught here.
            throw new UncheckedIOException(e);
        }
    }



    /**
     * Each getter passes languageId straight to its phrase's GameLanguage. For example,
     * getHints(3) returns the HINDI text of the Hints entry, and getHints(12) returns its English
     * text.
     */
    public String getToAskaFriendForHintsText(int languageId){
        return toAskaFriendForHints.getLanguageString(languageId);
    }

    public String getToReferaFriendAndGetHintsText(int languageId){
        return toReferaFriendAndGetHints.getLanguageString(languageId);
    }

    public String getToInviteYourFriendsAndGetHintsText(int languageId){
        return toInviteYourFriendsAndGetHints.getLanguageString(languageId);
    }

    /**
     * The getter name differs from the field it reads, which is DontRemind.
     */
    public String getdontRemindMeAgainText(int languageId){
        return DontRemind.getLanguageString(languageId);
    }

    public String getfacebookLoginButtonText(int languageId){
        return facebookLoginButtonText.getLanguageString(languageId);
    }

    public String getgoogleLoginButtonText(int languageId){
        return googleLoginButtonText.getLanguageString(languageId);
    }

    public String getSignIn(int languageId) {
        return signIn.getLanguageString(languageId);
    }

    public String getToAccessAllFeatures(int languageId) {
        return toAccessAllFeatures.getLanguageString(languageId);
    }

    public String getToPlayDailyChallenge(int languageId) {
        return toPlayDailyChallenge.getLanguageString(languageId);
    }

    public String getHints(int languageId) {
        return Hints.getLanguageString(languageId);
    }


    /**
     * These one-line getters read authDescription_1 to authDescription_5 with the same lookup as
     * the others.
     */
    public String getAuthDescription_1(int languageId) { return authDescription_1.getLanguageString(languageId); }

    public String getAuthDescription_2(int languageId) { return authDescription_2.getLanguageString(languageId); }

    public String getAuthDescription_3(int languageId) { return authDescription_3.getLanguageString(languageId); }

    public String getAuthDescription_4(int languageId) { return authDescription_4.getLanguageString(languageId); }

    public String getAuthDescription_5(int languageId) { return authDescription_5.getLanguageString(languageId); }


    public String getSkip(int languageId) {
        return Skip.getLanguageString(languageId);
    }

    public String getAlreadyHaveAccount(int languageId) {
        return alreadyHaveAccount.getLanguageString(languageId);
    }

    public String getAlreadyHaveAccount_Desc(int languageId) {
        return alreadyHaveAccount_Desc.getLanguageString(languageId);
    }

    public String getGoogleContinue(int languageId) {
        return googleContinue.getLanguageString(languageId);
    }

    public String getAndGetRewards(int languageId) {
        return andGetRewards.getLanguageString(languageId);

    }

    /**
     * The getters ending in 2 read the fields ending in _2, which are separate JSON entries from
     * toAccessAllFeatures and toPlayDailyChallenge.
     */
    public String getToAccessAllFeatures2(int languageId) {
        return toAccessAllFeatures_2.getLanguageString(languageId);
    }

    public String getToPlayDailyChallenge2(int languageId) {
        return toPlayDailyChallenge_2.getLanguageString(languageId);
    }

    public String getToInviteyourFriend(int languageId)
    {
        return toInviteyourFriend.getLanguageString(languageId);
    }

    public String getToAskaFriend(int languageId)
    {
        return toAskaFriend.getLanguageString(languageId);
    }

    public String getFacebookLoginDialogDesc_2(int languageId) {
        return facebookLoginDialogDesc_2.getLanguageString(languageId);

    }

    public String getAskAFriendtoHelp(int languageId) {
        return askAFriendtoHelp.getLanguageString(languageId);

    }

    public String getSignInNow(int languageId) {
        return signInNow.getLanguageString(languageId);

    }

    /**
     * Reads the Ok field, whose JSON key starts with a capital letter, as do Hints, Skip,
     * DontRemind and NoInternet.
     */
    public String getOkText(int languageId){
        return Ok.getLanguageString(languageId);
    }

    public String getFBEmailPermission(int languageId) {
        return fbEmailPermission.getLanguageString(languageId);
    }

    public String getCancel(int languageId) {
        return cancel.getLanguageString(languageId);
    }

    public String getFBAuthError(int languageId){
        return fbAuthError.getLanguageString(languageId);
    }

    public String getNoInternetText(int languageId){
        return NoInternet.getLanguageString(languageId);
    }
}
