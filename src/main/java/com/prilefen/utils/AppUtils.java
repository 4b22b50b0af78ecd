/*
 * Static helpers built around a weak reference to the current activity, which init stores. init
 * must run first, because getActivity dereferences that reference without a check. init also loads
 * the native library named in the manifest meta-data, once per process. Other methods read device
 * and app details (location, build code, device ID, currency, account names), schedule and cancel
 * a repeating hint alarm handled by HintNotificationReceiver, and forward remote setting getters
 * to the stored activity. Those getters cast it to JalebiActivity, so it must be one.
 */
package com.prilefen.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.appsflyer.AppsFlyerProperties;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.NativeCall;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AppUtils {
    /**
     * Written by init and setAppInForeGround. HintNotificationReceiver reads it and posts nothing
     * while it is true.
     */
    public static boolean appInForeGround;
    private static GPSTracker m_GPS = null;
    private static Intent m_hintNotificationIntent = null;
    /**
     * Used both as the PendingIntent request code and as the notification tag. Registering and
     * cancelling must use the same code so the alarm can be matched.
     */
    private static int m_hintNotificationRequestCode = 103;
    private static WeakReference<Activity> activityWeakReference;
    private static boolean nativeLibraryLoaded = false;

    private static boolean crashlyticsInitDone = false;

    /**
     * Always returns true. Calling it again swaps in a new activity, while library loading and the
     * Crashlytics flag are guarded to run only once.
     */
    public static boolean init(Activity activity) {
        AppUtils.setActivityWeakReference(activity);
        AppUtils.appInForeGround = true;
        onLoadNativeLibraries();

        initializeCrashlytics();
        return true;
    }

    public static void setAppInForeGround(boolean inForeground) {
        AppUtils.appInForeGround = inForeground;
    }

    public static void setDeviceLocation() {
        m_GPS = new GPSTracker(AppUtils.getActivity());
    }

    /**
     * Requires setDeviceLocation to have run first, as m_GPS starts null.
     */
    public static String getLatitude() {
        return Double.toString(m_GPS.getLatitude());
    }

    public static String getLongitude() {
        return Double.toString(m_GPS.getLongitude());
    }

    private static void onLoadNativeLibraries() {
        if (AppUtils.nativeLibraryLoaded)
            return;

        try {
            ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(AppUtils.getActivity().getPackageName(), PackageManager.GET_META_DATA);
            // Throws if the meta-data entry is missing. The exception is printed, and the flag
            // below is still set, so loading is not tried again.
            System.loadLibrary(ai.metaData.getString("android.app.lib_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.nativeLibraryLoaded = true;
    }

    private static void setActivityWeakReference(Activity activity){
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    public static Activity getActivity() {
        return activityWeakReference.get();
    }

    public static void initializeCrashlytics() {
        if (crashlyticsInitDone)
            return;

        crashlyticsInitDone = true;
    }


    public static void sendCrashlyticsLog(String priority, String message) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(priority + "_" + message);
    }

    public static String getApplicationPackageName() {
        if (getActivity() != null) {
            try {
                return getActivity().getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static boolean isAndroidMAndAbove() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    public static void registerHintNotification() {

        int hours = NativeCall.getFutureTimeInHour();
        String pushText = NativeCall.getNotificationText("HintsReady");

        m_hintNotificationIntent = new Intent(getActivity(), HintNotificationReceiver.class);
        // The extras carry the text and tag to HintNotificationReceiver. FLAG_UPDATE_CURRENT below
        // replaces them on any existing PendingIntent with the same request code.
        m_hintNotificationIntent.putExtra("com.briberex.jalebi.NOTIFICATION_MSG", pushText);
        m_hintNotificationIntent.putExtra("com.briberex.jalebi.NOTIFICATION_TAG", m_hintNotificationRequestCode);

        Log.d("LOCAL_NOTIFICATION_TEST", "1. NOTIFICATION_MSG = " + pushText);
        Log.d("LOCAL_NOTIFICATION_TEST", "1. NOTIFICATION_TAG = " + m_hintNotificationRequestCode);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), m_hintNotificationRequestCode, m_hintNotificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Example: hours = 6 gives 6 * 60 * 60 * 1000 = 21,600,000 ms. The 60L makes the product a
        // long, so large hour counts do not overflow int.
        long intervalMillis = hours * 60L * 60 * 1000; // Convert hours to milliseconds
        // The first alarm fires one interval from now and then repeats every interval, so nothing
        // is shown at the moment of registration.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + intervalMillis, intervalMillis, pendingIntent);
    }
    public static void updateHintNotification(){
    }
    public static void cancelLocalNotification() {
        // PendingIntent matching ignores extras, so this bare intent with the same component and
        // request code matches the registered one and cancels that alarm.
        Intent alarmIntent = new Intent(getActivity(), HintNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), m_hintNotificationRequestCode, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }
    public static String getBuildVersion() {
        int buildVersion = 0;
        if (getActivity() != null) {
            try {
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                buildVersion = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Returns "0" when there is no activity or the package lookup fails.
        return Integer.toString(buildVersion);
    }

    public static String getSecureUniqueId() {
        // ANDROID_ID is read before the cache check, though it is used only when no ID is stored
        // yet.
        String deviceId = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // A stored ID wins over everything else, so once any ID has been saved, later calls return
        // that same value.
        String cacheDeviceID = Cocos2dxHelper.getStringForKey("mf:t:secure_unique_device_id", "");
        if (cacheDeviceID != "")
            return cacheDeviceID;

        // Only this one ANDROID_ID value triggers the fallback: the telephony device ID when
        // READ_PHONE_STATE is granted, otherwise a fresh random UUID.
        if ("9774d56d682e549c".equals(deviceId)) {
            String imei = null;
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && androidx.core.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei = telephonyManager.getDeviceId();
            }
            if (imei != null) {
                deviceId = imei;
            } else {
                deviceId = UUID.randomUUID().toString();
            }
        }
        // Saving the chosen ID means the random UUID branch is not repeated on the next call.
        if (!deviceId.equals("")) {
            Cocos2dxHelper.setStringForKey("mf:t:secure_unique_device_id", deviceId);
        }
        return deviceId;
    }

    public static String getUniqueDeviceId() {
        return getSecureUniqueId();
    }

    public static String getLocaleCurrency() {

        // USD is the result when there is no activity, or when the currency lookup for the locale
        // throws, for example for a locale with no country.
        Currency currency = Currency.getInstance(Locale.US);
        if (AppUtils.getActivity() != null) {
            try {

                android.content.res.Configuration config = AppUtils.getActivity().getResources().getConfiguration();
                Locale locale = config.locale;
                currency = Currency.getInstance(locale);

            } catch (Exception e) {
            }
        }
        return currency.toString();
    }

    public static String getAllEmailId() {
        Activity activity = AppUtils.getActivity();
        if (activity != null) {
            AccountManager manager = AccountManager.get(AppUtils.getActivity().getApplicationContext());
            Account[] accounts = manager.getAccountsByType("com.google");
            String emails = "";
            for (Account account : accounts) {
                // Skip accounts that would push the joined list to 50 characters or more
                if (emails.length() + 1 + account.name.length() >= 50) {
                    continue;
                }
                // Names are joined with "#". An empty result means either no accounts exist or
                // none fitted under the limit.
                if (!emails.equals(""))
                    emails += "#";
                emails += account.name;
            }
            return emails;
        }
        return "";
    }

    public static void sendUserLoad(String user_id, String loadString, String sessionId) {
        ((JalebiActivity) getActivity()).sendUserLoad(user_id, loadString, sessionId);
    }

    public static String getAppsflyerAdvertiserId() {
        return AppsFlyerProperties.getInstance().getString("advertiserId");
    }

    public static String getPrimaryId() {
        return "";
    }

    public static String getResearchPopupPlacement() {
        return ((JalebiActivity) AppUtils.getActivity()).getResearchPopupPlacement();
    }

    public static String getLobbyShareLanguge() {
        return ((JalebiActivity) AppUtils.getActivity()).getLobbyShareLanguge();
    }

    public static String getNetworkPopupVariant() {
        return ((JalebiActivity) AppUtils.getActivity()).getNetworkPopupVariant();
    }

    public static String getResearchPopupLocationMin() {
        return ((JalebiActivity) AppUtils.getActivity()).getResearchPopupLocationMin();
    }

    public static String getResearchPopupLocationMax() {
        return ((JalebiActivity) AppUtils.getActivity()).getResearchPopupLocationMax();
    }

    public static String getForceUpdateVersion() {
        return ((JalebiActivity) AppUtils.getActivity()).getForceUpdateVersion();
    }

    public static String getShowCarromGameVariant() {
        return ((JalebiActivity) AppUtils.getActivity()).getShowCarromGame();
    }

    public static String getCarromPromoMinimumVersion() {
        return ((JalebiActivity) AppUtils.getActivity()).getCarromPromoMinimumVersion();
    }

    public static String getCarromPromoLink() {
        return ((JalebiActivity) AppUtils.getActivity()).getCarromPromoLink();
    }


    private static native void nativeInitCrashlytics();

}
