package com.briberex.jalebi.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.briberex.jalebi.JalebiApplication;
import com.briberex.jalebi.constant.AppConstants;

/**
 * The game's stored settings and player data. The rewarded-install values live in "CP_DATE",
 * where ApplicationInstallReceiver writes them.
 */
public class JalebiPreference {

    /**
     * Belongs to the application object it was made from; getInstance replaces it when that object
     * changes.
     */
    private static JalebiPreference mInstance;
    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final SharedPreferences mRewardPreferences;

    private JalebiPreference(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("JalebiPreference", Context.MODE_PRIVATE);
        // duration, hints and jalebies are read from CP_DATE. Every other key lives in the
        // JalebiPreference file.
        mRewardPreferences = context.getSharedPreferences("CP_DATE", Context.MODE_PRIVATE);
    }

    /**
     * The settings of the running application (a new one is made when the application is).
     */
    public static synchronized JalebiPreference getInstance() {
        // The application is compared by reference, so only a different object builds a new
        // instance. synchronized keeps two threads from building two at once.
        if (mInstance == null || mInstance.mContext != JalebiApplication.getInstance()) {
            mInstance = new JalebiPreference(JalebiApplication.getInstance());
        }
        return mInstance;
    }

    public String getNativeAdsPriority() {
        return mPreferences.getString("NativeAdsPriority", "10000");
    }

    public void setNativeAdsPriority(String value) {
        // apply() writes to disk later, but a read in the same process right after it already sees
        // the new value.
        mPreferences.edit().putString("NativeAdsPriority", value).apply();
    }

    public String getAdmobNativeAdType() {
        return mPreferences.getString("AdmobNativeAdType", "10");
    }

    public void setAdmobNativeAdType(String value) {
        mPreferences.edit().putString("AdmobNativeAdType", value).apply();
    }

    public String getPromoInLang() {
        return mPreferences.getString("PromoInLang", "00000000000");
    }

    public void setPromoInLang(String value) {
        mPreferences.edit().putString("PromoInLang", value).apply();
    }

    public String getNorahAds() {
        return mPreferences.getString("NorahAds", "000");
    }

    public void setNorahAds(String value) {
        mPreferences.edit().putString("NorahAds", value).apply();
    }

    public String getCampaignName() {
        return mPreferences.getString("CampaignName", "");
    }

    public int getLanguageIdFromPreference() {
        // 0 is English, matching the default in AppConstants.getLanguageString.
        return mPreferences.getInt("LanguageId", 0);
    }

    /**
     * Takes a language name as AppConstants.getLanguageString gives it; an unknown name stores
     * English.
     */
    public void setLanguageId(String language) {
        // Ids 0 to 9 cover every name AppConstants gives. ENGLISH, null or an unknown name store
        // 0, and HINDI stores 3.
        int languageId = 0;
        for (int id = 0; id <= 9; id++) {
            if (AppConstants.getLanguageString(id).equals(language)) {
                languageId = id;
            }
        }
        mPreferences.edit().putInt("LanguageId", languageId).apply();
    }

    /**
     * Null while no player has signed in.
     */
    public String getUserId() {
        return mPreferences.getString("UserId", null);
    }

    public void setUserId(String value) {
        // Storing null removes the key, so getUserId gives null again.
        mPreferences.edit().putString("UserId", value).apply();
    }

    public boolean getLoginSkip() {
        return mPreferences.getBoolean("LoginSkip", false);
    }

    public void setLoginSkip(boolean value) {
        mPreferences.edit().putBoolean("LoginSkip", value).apply();
    }

    public String getUserProfileImage() {
        // Empty until set. A null stored through the setter removes the key, and this then gives
        // the empty string again.
        return mPreferences.getString("UserProfileImage", "");
    }

    public void setUserProfileImage(String value) {
        mPreferences.edit().putString("UserProfileImage", value).apply();
    }

    public String getProfileName() {
        return mPreferences.getString("ProfileName", "");
    }

    public void setProfileName(String value) {
        // A null name removes the key, and getProfileName then gives the empty string.
        mPreferences.edit().putString("ProfileName", value).apply();
    }

    public void setPlayServicesLogin(boolean value) {
        mPreferences.edit().putBoolean("PlayServicesLogin", value).apply();
    }

    public boolean getStoragePermissionDialogStatus() {
        return mPreferences.getBoolean("StoragePermissionDialogStatus", false);
    }

    public void setStoragePermissionDialogStatus(boolean value) {
        mPreferences.edit().putBoolean("StoragePermissionDialogStatus", value).apply();
    }

    public String getVersionName() {
        return mPreferences.getString("VersionName", null);
    }

    public void setVersionName(String value) {
        mPreferences.edit().putString("VersionName", value).apply();
    }

    public boolean getHideGoogle() {
        return mPreferences.getBoolean("HideGoogle", false);
    }

    public void setHideGoogle(boolean value) {
        mPreferences.edit().putBoolean("HideGoogle", value).apply();
    }

    public boolean getShowRemind() {
        return mPreferences.getBoolean("ShowRemind", false);
    }

    public void setShowRemind(boolean value) {
        mPreferences.edit().putBoolean("ShowRemind", value).apply();
    }

    public int getDialogType() {
        return mPreferences.getInt("DialogType", 0);
    }

    public void setDialogType(int value) {
        mPreferences.edit().putInt("DialogType", value).apply();
    }

    public boolean getIsFromDailyChallenge() {
        return mPreferences.getBoolean("IsFromDailyChallenge", false);
    }

    public void setIsFromDailyChallenge(boolean value) {
        mPreferences.edit().putBoolean("IsFromDailyChallenge", value).apply();
    }

    public boolean getKeyRemindStatus() {
        return mPreferences.getBoolean("KeyRemindStatus", false);
    }

    public void setKeyRemindStatus(boolean value) {
        mPreferences.edit().putBoolean("KeyRemindStatus", value).apply();
    }

    public long getIncentiveDuration() {
        // These reward values are longs. Reading a key that was written with another type throws
        // ClassCastException.
        return mRewardPreferences.getLong("duration", 0);
    }

    public long getIncentiveHints() {
        return mRewardPreferences.getLong("hints", 0);
    }

    public void setIncentiveHints(long value) {
        mRewardPreferences.edit().putLong("hints", value).apply();
    }

    public long getIncentiveJalebies() {
        return mRewardPreferences.getLong("jalebies", 0);
    }

    public void setIncentiveJalebies(long value) {
        mRewardPreferences.edit().putLong("jalebies", value).apply();
    }

    public int getLoginReward() {
        return mPreferences.getInt("LoginReward", 0);
    }

    public void setLoginReward(int value) {
        mPreferences.edit().putInt("LoginReward", value).apply();
    }

    public String getReferralLink(String type) {
        // type is appended to the key as it stands, so type "A" reads ReferralLinkA.
        return mPreferences.getString("ReferralLink" + type, "");
    }

    public void setRewardStatus(int value) {
        mPreferences.edit().putInt("RewardStatus", value).apply();
    }
}
