package com.briberex.jalebi.constant;

import com.firebase.ui.auth.ui.idp.GameLanguage;

/**
 * The game's phrases in every language, read by Gson from LanguageData/LanguageData.json; the
 * sign-in screens read the same file through com.firebase.ui.auth.ui.idp.GameText.
 */
public class GameText {

    /**
     * Gson matches field names to JSON keys, capitals included (Jalebies, Hints, Skip, NoInternet,
     * Ok). A renamed field stays null after parsing.
     */
    private GameLanguage welcometoJalebi;
    private GameLanguage Jalebies;
    private GameLanguage signupDescription;
    private GameLanguage signup;
    private GameLanguage claimDescription;
    private GameLanguage claim;
    private GameLanguage storagePermissionTitle;
    private GameLanguage storagePermissionDescription;
    private GameLanguage settings;
    private GameLanguage cancel;
    private GameLanguage inviteAndWin;
    private GameLanguage inviteFriend;
    private GameLanguage makeSure;
    private GameLanguage inviteNow;
    private GameLanguage days;
    private GameLanguage adsFreeGamePlay;
    private GameLanguage Hints;
    private GameLanguage freeHints;
    private GameLanguage freeJalebis;
    private GameLanguage dailyChallengeSubmitscoreFailed;
    private GameLanguage dlychSubmitscoreFailedMessage;
    private GameLanguage dlychSubmitscoreFailedNoInternetMessage;
    private GameLanguage tryAgain;
    private GameLanguage Skip;
    private GameLanguage NoInternet;
    private GameLanguage noInternetMessage;
    private GameLanguage Ok;
    private GameLanguage referMailSubject;
    private GameLanguage referMailMessage;

    /**
     * Gson builds instances through this constructor and then sets the fields itself; nothing is
     * set here.
     */
    public GameText() {
    }

    /**
     * languageId goes to GameLanguage unchanged. A key missing from the file leaves its field
     * null, and its getter then throws.
     */
    public String getWelcometoJalebiText(int languageId) {
        return welcometoJalebi.getLanguageString(languageId);
    }

    public String getJalebiesText(int languageId) {
        return Jalebies.getLanguageString(languageId);
    }

    public String getSignupDescriptionText(int languageId) {
        return signupDescription.getLanguageString(languageId);
    }

    public String getSignupText(int languageId) {
        return signup.getLanguageString(languageId);
    }

    public String getClaimDescriptionText(int languageId) {
        return claimDescription.getLanguageString(languageId);
    }

    public String getClaimText(int languageId) {
        return claim.getLanguageString(languageId);
    }

    public String getStoragePermissionTitleText(int languageId) {
        return storagePermissionTitle.getLanguageString(languageId);
    }

    public String getStoragePermissionDescriptionText(int languageId) {
        return storagePermissionDescription.getLanguageString(languageId);
    }

    public String getSettingsText(int languageId) {
        return settings.getLanguageString(languageId);
    }

    public String getCancel(int languageId) {
        return cancel.getLanguageString(languageId);
    }

    public String getInviteAndWinText(int languageId) {
        return inviteAndWin.getLanguageString(languageId);
    }

    public String getInviteFriendText(int languageId) {
        return inviteFriend.getLanguageString(languageId);
    }

    public String getMakeSureText(int languageId) {
        return makeSure.getLanguageString(languageId);
    }

    public String getInviteNowText(int languageId) {
        return inviteNow.getLanguageString(languageId);
    }

    public String getDaysText(int languageId) {
        return days.getLanguageString(languageId);
    }

    public String getAdsFreeGamePlayText(int languageId) {
        return adsFreeGamePlay.getLanguageString(languageId);
    }

    /**
     * Hints and freeHints are separate keys with separate phrases.
     */
    public String getHintsText(int languageId) {
        return Hints.getLanguageString(languageId);
    }

    public String getFreeHintsText(int languageId) {
        return freeHints.getLanguageString(languageId);
    }

    public String getFreeJalebisText(int languageId) {
        return freeJalebis.getLanguageString(languageId);
    }

    public String getdailyChallengeSubmitscoreFailed(int languageId) {
        return dailyChallengeSubmitscoreFailed.getLanguageString(languageId);
    }

    public String getdlychSubmitscoreFailedMessage(int languageId) {
        return dlychSubmitscoreFailedMessage.getLanguageString(languageId);
    }

    public String getdlychSubmitscoreFailedNoInternetMessage(int languageId) {
        return dlychSubmitscoreFailedNoInternetMessage.getLanguageString(languageId);
    }

    public String gettryAgain(int languageId) {
        return tryAgain.getLanguageString(languageId);
    }

    /**
     * Reads the key Skip, with a capital S.
     */
    public String getSkip(int languageId) {
        return Skip.getLanguageString(languageId);
    }

    /**
     * NoInternet and noInternetMessage are two keys that differ only in the case of the first
     * letter. This one is the short text, and the next getter gives the message.
     */
    public String getNoInternetText(int languageId) {
        return NoInternet.getLanguageString(languageId);
    }

    public String getNoInternetMessageText(int languageId) {
        return noInternetMessage.getLanguageString(languageId);
    }

    public String getOkText(int languageId) {
        return Ok.getLanguageString(languageId);
    }

    public String getReferMailSubject(int languageId) {
        return referMailSubject.getLanguageString(languageId);
    }

    public String getReferMailMessage(int languageId) {
        return referMailMessage.getLanguageString(languageId);
    }
}
