/*
 * Declares static native methods that link the Java side to the game's native code: reporting
 * sign-in, video ad and purchase outcomes, passing referral values, opening popups, and reading
 * share, notification and language strings. Their bodies come from a native library, which must be
 * loaded before any call or the JVM throws UnsatisfiedLinkError.
 */
package com.briberex.jalebi;

public class NativeCall {
    /**
     * Lets Java ask the native side whether incentive features are on; isNotificationEnabled does
     * the same for notifications.
     */
    public static native boolean isIncentiveEnabled();

    public static native void setReferalHints(int mAppLaunchCountHintsValue);

    public static native void setReferalJalebis(int mAppLaunchCountJalebiesValue);

    public static native void showFreeHintsPopUp();

    public static native void showFreeCoinsPopUp();

    public static native void showBuyCoinsPopUp();

    public static native boolean isNotificationEnabled();

    public static native void isRemindmeSignin(boolean isAllRequiredPermission);

    public static native void onPlayServicesLogInSuccess();

    public static native void onPlayServicesLogInFailed();

    public static native void onPlayServicesLogOutSuccess();

    public static native void onPlayServicesLogOutFailed();

    /**
     * The three video ad callbacks report a close after the reward was granted, a success and a
     * failure.
     */
    public static native void onVideoAdsCloseAfterRewardGrant();

    public static native void onVideoAdsSuccess();

    public static native void onVideoAdsFailed();

    /**
     * Purchase outcomes pass along the product id they refer to.
     */
    public static native void onInAppPurchaseFailed(String productId);

    public static native void onInAppPurchaseSuccess(String productId);


    public static native void getJsonData(String strArg, String text);


    public static native void setReferalTimeStamp(long mReferral_AccessTimeStamp);

    public static native int getFutureTimeInHour();

    public static native void showDailychallenge();

    public static native void sendsingleInviteResponse(int result, String string);


    public static native String getShareDisplaymessageStr();

    public static native void enableShareButton();

    public static native String getShareDeeplinkStr();

    public static native void reloadData();

    public static native void setLanguage(String language);

    public static native String getSelectedLanguage();

    public static native String getNotificationText(String str);

    public static native void startDailyChallenge(String str1, String str2, String str3);

    /**
     * Called from Dialogs on the GL thread with the reward amount.
     */
    public static native void claimJalebis(int jalebis);
}
