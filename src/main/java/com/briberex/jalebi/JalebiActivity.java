/*
 * Runs the Cocos2d-x game's Android activity and connects the game to platform services: Firebase
 * remote config, analytics, messaging topics and dynamic links, Facebook game requests, ad
 * mediation, alarms for local notifications, a stats-upload job, storage backups and share
 * intents. onCreate loads remote config and the localized GameText before any dialog can need
 * them, registers the Facebook callbacks and sets a daily alarm. Later calls read the config
 * through plain getters, which hold either the XML defaults or the last activated values. Results
 * go back to the game through runOnGLThread, either to NativeCall's static methods or to the
 * native methods declared here, while dialogs and toasts are posted with runOnUiThread. onStop
 * schedules the stats-upload job and onResume cancels it, and the daily-challenge result stored in
 * onActivityResult feeds the later share call for screen 5.
 */
package com.briberex.jalebi;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalrilor.incentiveapps.IncentiveAppsActivity;
import com.velderix.iab.util.Security;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.briberex.jalebi.constant.AppConstants;
import com.briberex.jalebi.constant.GameText;
import com.briberex.jalebi.dailychallenge.DailyChallengeActivity;
import com.briberex.jalebi.dailychallenge.FacebookLoginDialog;
import com.briberex.jalebi.preference.JalebiPreference;
import com.briberex.jalebi.util.DataUtils;
import com.briberex.jalebi.util.DateUtils;
import com.briberex.promotion.PromoDataResponse;
import com.prilefen.ads.mediation.AdMediation;
import com.prilefen.ads.mediation.AdMobMediation;
import com.prilefen.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Extends the Cocos2d-x activity, which supplies runOnGLThread and the static getContext;
 * game-side work is queued to the GL thread and any view or dialog work to the UI thread.
 */
public class JalebiActivity extends Cocos2dxActivity {

    private static final int NATIVE_CONTENT_AD = 1;
    /**
     * Log tag shared by the connectivity probe, the login popups and the analytics logging.
     */
    private static final String TAG = "Callback";
    /**
     * Request code for the location permission; onRequestPermissionsResult branches on it
     * separately from the storage code 123.
     */
    public static final int GET_DEVICE_GEO_LOCATION = 125;
    /**
     * Compared verbatim in checkSignature with the toCharsString of the first signing certificate;
     * any difference in case or length makes that check fail.
     */
    private static final String SIGNATURE = "308202c7308201afa00302010202042e1c8ebf300d06092a864886f70d01010b050030133111300f0603550403130850726173616e6e613020170d3132313132333132313133305a180f33303132303332363132313133305a30133111300f0603550403130850726173616e6e6130820122300d06092a864886f70d01010105000382010f003082010a02820101009442a6cff54e609eeddfae7e5d33ffbf550be3ccffe44bfdfe0476d4603a0df49cf0130f30cf7f2db83f3cdfffbc73eb3299829437e589213f06b081d74cb8864ee4778ca82a5a20acac023c80a32584b97e3c7518f5dce7f4845ca5e556ff1a0545eaebb0a0992a12470bd2e0c739bcd034b6465b5b97c9a384b8b05a269d153541b71fa11799a1b363e5ce3a5182b653b147a825b84e6e67163164168e71c989682c6d393e729ed445deeaa90ba169f06bce7b404f52c21504be557afbdd87393f27cccd0a10c67a3b46c9563a2347a875a394c95c69d1e03cdf19bf85988f779858a24e89f64039f26e1586f2a1f0731c9afa8591758ccd63d4ee8ccd381b0203010001a321301f301d0603551d0e04160414be499a4d76061fadf2a15973d39bcdc22bb8b225300d06092a864886f70d01010b05000382010100480db8cd9d7c82008acae035914d93c9fc36001460bfdf2f3b1957d789e29304f57cb0559a3d2c21911bece40b2d9294dd59c14e2cb99d310a5904a6abdb012bf5977440ad1016c5522ac0b63336b484e0a9cacec5c197163c7c5987d4dc1c06f212f7a9e07dbc306ebb5319dc5cbb36c4607da149db9e7ef2c53571a5ed5821f2721f3df7c1ff05e87648b828578355c471734b4933131c6741e08382dc1af1caba515af545be7e78bcc8718741f2d11c6a2ddc6b9301a889ac2671aae3aa2e89142818f7d4bef1521d32809b2618a02be5d7b6f3f72876069bd9842b87486ec9adaf7c3178b4fdffa0cb1862650e2f93b5c613536259938baf96c4f7bc51ac";
    /**
     * Passed unchanged to Security.verifyPurchase in verifyValidSignature together with the signed
     * data and its signature.
     */
    private static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzXCpTq55RcDhhfkYUFTqv/sETMdjOmsIhHJA12ztKBW7PpRjflbdPLhKtgXVhK3ZuCw0Juxf4Fg43KR0GWvwGo/BCBDoiBiveq7/MfiK2xvx8HYwHLOywGTVpW24LEMCbc6S1EJ+9qTD4ImMWdjY9wv4tx29ddfdZvClDfdpSEqXUhgQrBgnMieeID7FrGfdNmy/EyQjnrFNZntEPCxQQBPE8eF7BvgKeJZSRshcBLGlZciVYJDOJCSmtj14TZJbmoe4c1ihroc4kNtMLQTQ34DiLElqLsN7T9/xD+SVuM7uMutsbKQAttDUrd2B9/MmqkQhQNaapq36iwC3G80tswIDAQAB";


    /**
     * Product IDs; their order in mInappSKU lines up index by index with the prices in
     * mCurrencyValues.
     */
    public final String REMOVE_ADS = "com.jalebi.removeads";
    public final String MINI_ROLL = "com.jalebipackage.miniroll";
    public final String JALEBIS_5000 = "com.jalebipackage.5000jalebis";
    public final String JALEBIS_11250 = "com.jalebipackage.11250jalebis";
    public final String JALEBIS_17500 = "com.jalebipackage.17500jalebis";
    public final String HINTS_25 = "com.jalebipackage.hints25";
    public final String HINTS_60 = "com.jalebipackage.hints60";
    private final int RC_SIGN_IN = 9001;
    /**
     * Used for both the connect and the read timeout, so one probe can block for about 9 s + 9 s =
     * 18 s before it gives up.
     */
    private static final int WALLED_GARDEN_SOCKET_TIMEOUT_MS = 9000;
    /**
     * Default probe address; isWalledGardenConnection uses it only when the system property
     * jalebi.probe is unset.
     */
    private static final String mWalledGardenUrl = "http://clients3.google.com/generate_204";
    /**
     * Static and filled asynchronously by the dynamic-link success listener in onCreate; if
     * initialize runs before that listener fires, it sees null and starts no referral splash.
     */
    private static PendingDynamicLinkData deepLinkData;
    /**
     * Request code for the targeted share in sendScreenShot; onActivityResult maps its result code
     * to shareStatusOnOtherApp.
     */
    private final int SHARE_MSG_ON_INSTALLED_APP = 456378;
    /**
     * The single job ID that both scheduleJob and cancelJob use, so a new schedule replaces any
     * pending upload job instead of adding a second one.
     */
    private static final int STATS_UPLOAD_JOB_ID = 1002;
    private int count;
    private String mItemId;
    private boolean isVideoLoading;
    private boolean isShown;
    /**
     * Parallel to mInappSKU by index: index 5 is "INR 10" and index 5 of mInappSKU is MINI_ROLL,
     * so getPrice(5) returns the mini roll's price.
     */
    public String[] mCurrencyValues = {"INR 60", "INR 120", "INR 180", "INR 60", "INR 120", "INR 10", "INR 60"};

    public String[] mInappSKU = {JALEBIS_5000, JALEBIS_11250, JALEBIS_17500, HINTS_25, HINTS_60, MINI_ROLL, REMOVE_ADS};

    public static final int WRITE_EXTERNAL_STORAGE_CODE = 123;

    /**
     * Static, yet rebuilt on every onCreate; it holds the activity only through a WeakReference,
     * so a finished activity can still be collected.
     */
    private static AdMediation mAdMediation;
    private boolean videoRawardStatus;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseAuth mAuth;

    private GameText mGameText;
    private ComponentName mServiceComponent;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Resolved when the activity object is constructed; both files sit at the root of external
     * storage, and their leading dot hides them from ordinary file listings.
     */
    File fileStats = new File(Environment.getExternalStorageDirectory(), ".stats_v1.json");
    File fileWordHuntGameData = new File(Environment.getExternalStorageDirectory(), ".wordhuntgamedata_v1.json");

    /**
     * Written by the probe's background thread; only logged, never read for a decision.
     */
    int conCode = HttpURLConnection.HTTP_OK;
    /**
     * Volatile so the thread waiting in isInternetAvailable sees the value the AsyncTask thread
     * wrote; it keeps its last value if a later probe does not finish.
     */
    volatile boolean isConnected = false;
    private PromoDataResponse dataResponse;
    private Bitmap mBitmapPromoImage;
    /**
     * Fallback values; loadFirebaseRemoteConfig overwrites most of these during onCreate, and
     * onCreate then reloads some of them from preferences.
     */
    private String mNativeAdsPriority = "10000";
    private String mAdmobNativeAdType = "10";
    private boolean mRemoveAds = false;
    private int adSlotNumber = 1;
    private int noofSessions = 3;
    private String mPreviewImageUrl;
    private int adsDuration = 60;
    private String mIncentivePriority = "143424";
    private String mShareMessage;
    private String mShareUrl;
    private boolean sharableContentEnabled = false;
    /**
     * Compared with the installed versionCode in upgradeNotice: installed 580 against 582 here
     * shows the upgrade dialog.
     */
    private int mRmtCnfg_VersionCode = 582;
    /**
     * Replaced by the installed versionName in upgradeNotice, then used in initialize as the
     * messaging topic name.
     */
    private String versionName = "5.8.2";
    private String mExperimentHint = "No_Experiment";
    private String mHintBonus = "3_6_1";
    private String mWordHuntJalebies = "3_6";
    private String mWordSearchJalebies = "3_6";
    private String mFourLettersJalebies = "3_6";
    private String mQuizJalebies = "2_2";
    private String mLudoJalebies = "10";
    private String mSnakeJalebies = "10";
    private int mReferral_Hints = 25;
    /**
     * Four referral values that loadFirebaseRemoteConfig parses from one underscore-separated
     * remote string.
     */
    private int mReferral_Jalebies = 1000;
    private int mReferral_Days = 7;
    private int mReferral_Claim = 100;
    private String mDailyChallenge_language_status = "11111111111";
    private String mDailyChallengeRewards = "10_2";
    private String m_research_popup_placement = "00000_0000000000_0";
    private String m_lobby_share_lang = "00000000000";
    private String m_force_update_version = "0_530";
    private String m_network_popup_variant = "0";
    private String m_research_popup_location_min = "1.0_1.0";
    private String m_research_popup_location_max = "100.0_100.0";
    private boolean mNRIPopup = false;
    private String mNorahAdShow = "000";
    private String promoInLang = "00000000000";
    private String mCampaignName = "";
    FrameLayout.LayoutParams adParams;
    private int mLoginReward;
    private String mInviteFriendValue = "10_5";

    Dialog splashDialog;

    CallbackManager callbackManager;
    GameRequestDialog requestDialog;
    AlertDialog.Builder builder;
    private AlertDialog dialog;
    private String mBannerAd = "banner_ad";
    private String mVideoAd = "video_Ad";
    private boolean isSingleRequest = false;
    private String shareLink = "https://play.google.com/store/apps/details?id=com.briberex.jalebi";
    private String shareMessage = "Play Daily Challenge win rewards";
    private String m_show_carrom_game = "0";
    private String m_carrom_promo_minimum_version = "";
    private String m_carrom_promo_link = "";

    /**
     * Casts the base class's static context to Activity, so it only works while that context is
     * this activity.
     */
    public static Activity ggActivityHelper() {
        return (Activity) getContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase is set up first, before super.onCreate and before every Firebase call later in
        // this method.
        FirebaseApp.initializeApp(this);

        // JobScheduler exists only from API 21; on older devices the component stays null and
        // onStop and onResume switch to the network-change receiver flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mServiceComponent = new ComponentName(this, StatsUploaderJobScheduler.class);
        } else {
            mServiceComponent = null;
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        super.onCreate(savedInstanceState);

        AppUtils.init(this);

        if (checkPermission_GeoLocation()) {
            AppUtils.setDeviceLocation();
            runOnGLThread(() -> locationIsReady(true));
        }

        Log.d("Jalebi","OnCreate");

        // The notification tag defaults to 0 when the extra is absent, so a normal launch reports
        // false and any nonzero tag reports true to the native side on the GL thread.
        Intent intent = getIntent();
        if (intent != null)
            runOnGLThread(() -> {
                        int notificationType = intent.getIntExtra("com.briberex.jalebi.NOTIFICATION_TAG", 0);
                        Log.d("LOCAL_NOTIFICATION_TAG", "" + notificationType);
                        boolean fromLocalNotification = notificationType != 0;
                        appInteractionFromNotification(fromLocalNotification);
                    }
            );
        else {
            runOnGLThread(() -> appInteractionFromNotification(false));
        }

        // The application ID is set before sdkInitialize so the SDK starts with it.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);


        // Runs before the preference reads below; it stores native ad priority, ad type, the norah
        // flag and promo language into preferences, so those reads return the same values it just
        // set.
        loadFirebaseRemoteConfig();

        // Reward passed in by the launching activity; 0 when the extra is missing.
        mLoginReward = getIntent().getIntExtra("login_reward", 0);
        mNativeAdsPriority = JalebiPreference.getInstance().getNativeAdsPriority();
        mAdmobNativeAdType = JalebiPreference.getInstance().getAdmobNativeAdType();
        promoInLang = JalebiPreference.getInstance().getPromoInLang();
        mCampaignName = JalebiPreference.getInstance().getCampaignName();
        mNorahAdShow = JalebiPreference.getInstance().getNorahAds();

        // Created before any ad call; showBanner, showNativeAds, showInterstitial and showVideoAds
        // all delegate to this object.
        mAdMediation = new AdMobMediation(new WeakReference<>(this));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        String did = AppUtils.getUniqueDeviceId();
        // The device ID doubles as the analytics user ID, and the online or offline event depends
        // only on whether an active network exists.
        mFirebaseAnalytics.setUserId(did);
        Bundle bundle = new Bundle();
        bundle.putString("device_id", did);
        mFirebaseAnalytics.logEvent("custom_firebase_device_id", bundle);
        mFirebaseAnalytics.logEvent("present", bundle);
        if (isNetworkAvailable()) {
            mFirebaseAnalytics.logEvent("present_online", bundle);
        } else {
            mFirebaseAnalytics.logEvent("present_offline", bundle);
        }


        List<String> skuList = Arrays.asList(mInappSKU);

        // Broadcast to DayScheduler with request code 999; reusing the same PendingIntent on each
        // launch means alarm.set replaces the earlier alarm rather than stacking another.
        Intent alarmIntent = new Intent(this, DayScheduler.class);
        PendingIntent pending = PendingIntent.getBroadcast(this, 999, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so the broadcast is delivered at the next wake after the
        // time DateUtils.startOfDay(1) returns.
        alarm.set(AlarmManager.RTC, DateUtils.startOfDay(1), pending);

        // Uses mRmtCnfg_VersionCode as loadFirebaseRemoteConfig left it, which is the default or
        // the last activated value, not the fetch still in flight.
        upgradeNotice();

        // Must run before any dialog or toast that reads mGameText; those methods dereference it
        // without a null check.
        getJsonfromAssets();
        submitPendingScore();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        requestDialog = new GameRequestDialog(this);

        // isSingleRequest tells a targeted invite from sendsingleInvite apart from the general
        // dialog; each outcome that reaches the game resets it so a later general dialog is not
        // reported as single.
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {

                // Read before the empty check so the log line below always carries the list's
                // string form.
                String userList = result.getRequestRecipients().toString();

                // With no recipients the user only sees a toast; the single-request flag stays set
                // and nothing is sent to the game.
                if (result.getRequestRecipients().isEmpty()) {
                    runOnUiThread(() -> Toast.makeText(JalebiActivity.this, "You have not selected any friends. Please select a friend to continue", Toast.LENGTH_SHORT).show());
                } else {
                    // Reports code 1 and the recipients' string form, for example "[id1, id2]",
                    // back to the game on the GL thread.
                    if (isSingleRequest) {
                        isSingleRequest = false;
                        runOnGLThread(() -> NativeCall.sendsingleInviteResponse(1, userList));
                        Log.e("SingleInvites", "List :" + userList);
                    }
                }

                Log.e("Invites", "List :" + userList);
            }

            // A cancelled targeted invite returns code 0 with "Cancelled", so the game can tell it
            // apart from the "ERROR" case below.
            public void onCancel() {
                if (isSingleRequest) {
                    isSingleRequest = false;
                    runOnGLThread(() -> NativeCall.sendsingleInviteResponse(0, "Cancelled"));
                    Log.e("SingleInvites", "OnCancel");
                }
                Log.e("Invites", "OnCancel");
            }

            // Errors are logged in every case, but only a pending targeted invite gets a response
            // on the GL thread.
            public void onError(FacebookException error) {
                Log.e("Invites", "Error", error);
                if (isSingleRequest) {
                    isSingleRequest = false;
                    Log.e("SingleInvites", "ERROR");
                    runOnGLThread(() -> NativeCall.sendsingleInviteResponse(0, "ERROR"));
                }
            }
        });

        // Resolves a dynamic link carried by the launch intent; when there is none the success
        // listener receives null, which initialize treats as no referral.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> deepLinkData = pendingDynamicLinkData)
                .addOnFailureListener(this, e -> System.out.println(e.getMessage()));

    }

    /**
     * Every value is sent as a string, including the fixed count "1", together with the device ID.
     */
    public void sendUserLoad(String kingdom, String phylum, String classs) {
        Bundle bundle = new Bundle();
        bundle.putString("counter", "user_load");
        bundle.putString("count", "1");
        bundle.putString("kingdome", kingdom);
        bundle.putString("phylum", phylum);
        bundle.putString("class", classs);
        bundle.putString("device_id", AppUtils.getUniqueDeviceId());
        mFirebaseAnalytics.logEvent("mf_user_load", bundle);
    }

    /**
     * The count is converted to a string, and the device ID goes under "pid" rather than
     * "device_id".
     */
    public void sendMfCounter(String method, int count, String kingdome, String phylum, String classs, String family, String genus, String sessionId, String timestamp) {
        Bundle bundle = new Bundle();
        bundle.putString("counter", method);
        bundle.putString("count", Integer.toString(count));
        bundle.putString("kingdom", kingdome);
        bundle.putString("phylum", phylum);
        bundle.putString("class", classs);
        bundle.putString("family", family);
        bundle.putString("genus", genus);
        bundle.putString("sessionId", sessionId);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("pid", AppUtils.getUniqueDeviceId());
        mFirebaseAnalytics.logEvent("mf_counter", bundle);
    }

    /**
     * Same fields as sendMfCounter plus the amount under "final", logged as a separate mf_economy
     * event.
     */
    public void sendMfEconomy(String method, int count, String kingdome, String phylum, String classs, String family, String genus, String amount, String sessionId, String timestamp) {
        Bundle bundle = new Bundle();
        bundle.putString("counter", method);
        bundle.putString("count", Integer.toString(count));
        bundle.putString("kingdom", kingdome);
        bundle.putString("phylum", phylum);
        bundle.putString("class", classs);
        bundle.putString("family", family);
        bundle.putString("genus", genus);
        bundle.putString("final", amount);
        bundle.putString("sessionId", sessionId);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("pid", AppUtils.getUniqueDeviceId());
        mFirebaseAnalytics.logEvent("mf_economy", bundle);
    }


    /**
     * Each getString or getLong returns the activated remote value or, failing that, the XML
     * default set first, so every field is filled even offline.
     */
    private void loadFirebaseRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Must precede the reads below; without defaults, missing keys would come back as empty
        // strings and zero.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        m_force_update_version
                = mFirebaseRemoteConfig.getString(getString(R.string.force_update));

        m_network_popup_variant
                = mFirebaseRemoteConfig.getString(getString(R.string.network_popup));

        m_research_popup_placement
                = mFirebaseRemoteConfig.getString(getString(R.string.research_popup_placement));

        m_lobby_share_lang
                = mFirebaseRemoteConfig.getString(getString(R.string.lobby_share_lang));

        m_research_popup_location_min
                = mFirebaseRemoteConfig.getString(getString(R.string.research_popup_location_min));

        m_research_popup_location_max
                = mFirebaseRemoteConfig.getString(getString(R.string.research_popup_location_max));

        // Longs are cast to int; a remote value above Integer.MAX_VALUE would wrap to a negative
        // number.
        adsDuration = (int) mFirebaseRemoteConfig.getLong(getString(R.string.ads_delay_insecs));

        adSlotNumber = (int) mFirebaseRemoteConfig.getLong(getString(R.string.share_image_slotcount));

        noofSessions = (int) mFirebaseRemoteConfig.getLong(getString(R.string.share_image_sessioncount));

        // Stored as the decimal text of the long, for example 143424 becomes "143424".
        mIncentivePriority = String.valueOf(mFirebaseRemoteConfig.getLong(getString(R.string.incentive_priority_value)));

        mRmtCnfg_VersionCode = (int) mFirebaseRemoteConfig.getLong(getString(R.string.versionCode));

        mExperimentHint = mFirebaseRemoteConfig.getString(getString(R.string.Experiment_Hint));

        mHintBonus = mFirebaseRemoteConfig.getString(getString(R.string.Hint_Bonus));

        mWordHuntJalebies = mFirebaseRemoteConfig.getString(getString(R.string.WordHunt_Jalebies));

        mWordSearchJalebies = mFirebaseRemoteConfig.getString(getString(R.string.WordSearch_Jalebies));

        mFourLettersJalebies = mFirebaseRemoteConfig.getString(getString(R.string.FourLetters_Jalebies));

        mQuizJalebies = mFirebaseRemoteConfig.getString(getString(R.string.Quiz_Jalebies));

        mLudoJalebies = mFirebaseRemoteConfig.getString(getString(R.string.Ludo_Jalebies));

        mSnakeJalebies = mFirebaseRemoteConfig.getString(getString(R.string.Snake_Jalebies));

        // Needs at least four underscore-separated integers: "25_1000_7_100" gives 25 hints, 1000
        // jalebis, 7 days and claim 100. StringTokenizer skips empty tokens, so "25__7" yields
        // only two, and a short or non-numeric string throws out of onCreate.
        String referralReward = mFirebaseRemoteConfig.getString(getString(R.string.referral_reward));
        StringTokenizer tokens = new StringTokenizer(referralReward, "_");

        mReferral_Hints = Integer.parseInt(tokens.nextToken());

        mReferral_Jalebies = Integer.parseInt(tokens.nextToken());

        mReferral_Days = Integer.parseInt(tokens.nextToken());

        mReferral_Claim = Integer.parseInt(tokens.nextToken());


        sharableContentEnabled = mFirebaseRemoteConfig.getBoolean(getString(R.string.sharablecontent));

        mDailyChallenge_language_status = mFirebaseRemoteConfig.getString(getString(R.string.dailychallenge_language_status));

        mDailyChallengeRewards = mFirebaseRemoteConfig.getString(getString(R.string.dailychallenge_reward));

        // These four values are persisted so the next launch's onCreate reads the same settings
        // from preferences even before config loads.
        mNativeAdsPriority = mFirebaseRemoteConfig.getString(getString(R.string.native_ads_priority));
        JalebiPreference.getInstance().setNativeAdsPriority(mNativeAdsPriority);

        mAdmobNativeAdType = mFirebaseRemoteConfig.getString(getString(R.string.native_ad_type));
        JalebiPreference.getInstance().setAdmobNativeAdType(mAdmobNativeAdType);

        mNRIPopup = mFirebaseRemoteConfig.getBoolean(getString(R.string.nri_popup));

        mNorahAdShow = mFirebaseRemoteConfig.getString(getString(R.string.norah_ad));
        JalebiPreference.getInstance().setNorahAds(mNorahAdShow);

        promoInLang = mFirebaseRemoteConfig.getString(getString(R.string.cp_launch_lang));
        JalebiPreference.getInstance().setPromoInLang(promoInLang);

        mInviteFriendValue = mFirebaseRemoteConfig.getString(getString(R.string.invite_friend_value));

        m_show_carrom_game = mFirebaseRemoteConfig.getString(getString(R.string.show_carrom_game));

        m_carrom_promo_minimum_version = mFirebaseRemoteConfig.getString(getString(R.string.carrom_promo_minimum_version));

        m_carrom_promo_link = mFirebaseRemoteConfig.getString(getString(R.string.carrom_promo_link));


        // Posted on the main looper after 5 s, so firebaseConfigFetched runs on the UI thread
        // rather than the GL thread.
        Runnable runnable = () -> firebaseConfigFetched(true);
        Handler handler = new Handler(Looper.getMainLooper());
        // The server's values are fetched and activated; new ones are read again before the game
        // is told.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnSuccessListener(this, activated -> {
                    // A successful activation re-enters this method, which reads every field again
                    // and starts another fetch; that fetch normally activates nothing new, so the
                    // game is told true 5 s later. A failed fetch tells it false after the same
                    // delay.
                    if (activated) loadFirebaseRemoteConfig();
                    else handler.postDelayed(runnable, 5000);
                })
                .addOnFailureListener(this, e -> handler.postDelayed(() -> firebaseConfigFetched(false), 5000));

    }

    /**
     * Sets the user ID again before each event, so events carry it even if the earlier setUserId
     * did not run.
     */
    private void sendFirebaseLogEvent(String method, String clazz, String family) {
        String did = AppUtils.getUniqueDeviceId();
        mFirebaseAnalytics.setUserId(did);
        Bundle bundle = new Bundle();
        bundle.putString("class", clazz);
        bundle.putString("family", family);
        bundle.putString("device_id", did);
        mFirebaseAnalytics.logEvent(method, bundle);
    }


    /**
     * Shows the toast first, then looks up StatusBarManager by name and calls its hidden
     * expandNotificationsPanel through the "statusbar" system service to open the notification
     * panel.
     */
    private void changeNetworkSetting() {
        showToastMessage("Please turn on the internet");
        // Typed as Object because the service's class is only reachable by reflection.
        Object statusbar = getSystemService("statusbar");
        Class<?> statusbarManager;

        try {
            statusbarManager = Class.forName("android.app.StatusBarManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            statusbarManager = null;
        }

        try {
            Method expand = statusbarManager.getMethod("expandNotificationsPanel");
            expand.invoke(statusbar);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * While the app is in the foreground no upload job should stay pending, so the one set in
     * onStop is cancelled; older devices clear the receiver's background flag instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelJob(getApplicationContext());
        } else {
            StatsUploaderNetworkChangeReceiver.setAppInBackground(false);
        }
    }

    /**
     * These getters hand the remote-config strings to the caller unparsed; the caller splits them.
     */
    public String getResearchPopupPlacement() {
        return m_research_popup_placement;
    }

    public String getLobbyShareLanguge() {
        return m_lobby_share_lang;
    }

    public String getResearchPopupLocationMin() {
        return m_research_popup_location_min;
    }

    public String getResearchPopupLocationMax() {
        return m_research_popup_location_max;
    }

    public String getForceUpdateVersion() {
        return m_force_update_version;
    }

    public String getShowCarromGame() {
        return m_show_carrom_game;
    }

    public String getNetworkPopupVariant() {
        return m_network_popup_variant;
    }

    public String getCarromPromoMinimumVersion() {
        return m_carrom_promo_minimum_version;
    }

    public String getCarromPromoLink() {
        return m_carrom_promo_link;
    }

    /**
     * Reads the whole asset in one buffer and maps it with Gson into GameText; if the read fails,
     * mGameText stays null and every later text lookup through it throws.
     */
    private void getJsonfromAssets() {
        String json = null;
        try {
            InputStream is = getAssets().open("LanguageData/LanguageData.json");

            // The buffer is sized from available(), which this code relies on to report the
            // asset's full length.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
            Gson gson = new Gson();
            Type type = new TypeToken<GameText>() {
            }.getType();
            // The TypeToken form yields the same type as GameText.class here, since GameText is
            // not generic.
            mGameText = gson.fromJson(json, type);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true whenever the manager or its list is unavailable, so uncertainty is treated as
     * running; otherwise it matches the service's fully qualified class name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return true;
        try {
            if (manager.getRunningServices(Integer.MAX_VALUE) == null) return true;

        } catch (NullPointerException e) {
            Log.e("Exception", "get running services null exception", e);
            return true;
        }


        // The list is fetched a second time here; the earlier call only checked it for null.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Also records the installed versionName, which initialize uses for topic subscription, even
     * when no dialog is shown.
     */
    private void upgradeNotice() {

        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            int localVersionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            // Only an older installed build gets the dialog, and only while the activity is not
            // finishing; "Yes" goes to OpenInStore.
            if (localVersionCode < mRmtCnfg_VersionCode) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Upgrade Notice");
                builder.setMessage("New version available. Do you want to download?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        OpenInStore();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();

                if (!isFinishing()) alert.show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands stats upload to a job that runs once any network is available; before API 21 the
     * receiver is flagged instead so it can act on network changes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Context context = this.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob(context);
        } else {
            StatsUploaderNetworkChangeReceiver.setAppInBackground(true);
        }


        Intent intent = new Intent();
        Log.d("Stats", context.getFilesDir().getPath());
        intent.putExtra("path", context.getFilesDir().getPath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs first so the Facebook game-request dialog receives its result before the app's own
        // request codes are checked.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Daily challenge result, started by requestForDailyChallenge with this code; a null data
        // intent means the user backed out, and nothing is started.
        if (requestCode == 182017) {
            if (data != null) {
                String category = data.getStringExtra("text");
                String challengeId = data.getStringExtra("challengeId");

                // Kept for shareScreenShot case 5, which shares these two values later.
                mShareMessage = data.getStringExtra("shareMessage");
                mShareUrl = data.getStringExtra("shareLink");
                mPreviewImageUrl = data.getStringExtra("previewImageUrl");

                System.out.println(challengeId + " " + category);

                runOnGLThread(() ->
                        NativeCall.startDailyChallenge(category, challengeId, JalebiPreference.getInstance().getUserProfileImage())
                );

                Bundle bundle = new Bundle();
                bundle.putString("Language",
                        AppConstants.getLanguageString(JalebiPreference.getInstance().getLanguageIdFromPreference())
                );

                mFirebaseAnalytics.logEvent("DailyQuizStarted", bundle);
            }
        } else if (resultCode == 10001 && requestCode == 5001) {
            JalebiPreference.getInstance().setPlayServicesLogin(false);
            runOnGLThread(NativeCall::onPlayServicesLogOutSuccess);
        } else if (requestCode == SHARE_MSG_ON_INSTALLED_APP) {
            if (resultCode == RESULT_OK) {
                shareStatusOnOtherApp(true);
            } else {
                shareStatusOnOtherApp(false);
            }

        }

        // Called last so the base activity sees the result after the handlers here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * General invite limited to users who do not yet have the app; isSingleRequest is not set, so
     * its results are only logged.
     */
    private void showFBInviteDialog() {
        if (isNetworkAvailable()) {
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage("Play Jalebi with me!")
                    .setTitle("Invite your friends")
                    .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                    .build();

            requestDialog.show(content);
        }
    }

    /**
     * Recipients arrive comma-separated, so "a,b" becomes ["a", "b"]; when offline nothing is
     * shown and the game gets no response.
     */
    private void sendsingleInvite(String userList, String title, String message) {
        List<String> items = Arrays.asList(userList.split(","));
        if (isNetworkAvailable()) {
            // Set just before showing so the callback reports back to the game through
            // sendsingleInviteResponse.
            isSingleRequest = true;
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .setTitle(title)
                    .setRecipients(items)
                    .build();

            requestDialog.show(content);
        }
    }

    /**
     * Masks out the size bits of screenLayout; large and xlarge both compare at or above LARGE and
     * count as tablets.
     */
    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True only when external-storage write access is granted; the share and backup paths check it
     * before writing.
     */
    private boolean checkPermission_WriteExternal() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    private boolean checkPermission_GeoLocation() {
        return false;
    }

    public void showLocationPermissionDailog() {
    }

    /**
     * Both request methods ask for the same permission with code 123, so their results take the
     * same branch in onRequestPermissionsResult.
     */
    public void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_CODE);
    }

    public void requestWritePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_CODE);
    }

    /**
     * Implemented in the native game library and called through runOnGLThread, so it runs on the
     * GL thread.
     */
    public native void locationIsReady(boolean isReady);

    public native void appInteractionFromNotification(boolean fromNotification);


    /**
     * grantResults may be empty when a request is interrupted, which is why each branch checks its
     * length before reading index 0.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        Log.e("permission__", "requestCode : " + requestCode);
        if (requestCode == WRITE_EXTERNAL_STORAGE_CODE) {
            Log.e("permission__", "123");
            // On grant, the dialog-shown flag is set, the backup files are read into the game, and
            // the game reloads and re-enables sharing; on denial the settings dialog explains how
            // to grant it.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                JalebiPreference.getInstance().setStoragePermissionDialogStatus(true);
                fetchJsonData();
                runOnGLThread(() -> {
                    NativeCall.reloadData();
                    NativeCall.enableShareButton();
                });
            } else {
                showAlertDialog();
            }
        }
        // A denied location request tells the game false, re-enables its share button and shows
        // the same settings dialog on either rationale branch.
        if (requestCode == GET_DEVICE_GEO_LOCATION) {
            Log.e("permission__", "125");
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUtils.setDeviceLocation();
                runOnGLThread(() -> locationIsReady(true));
            } else {
                runOnGLThread(() -> locationIsReady(false));
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    runOnGLThread(() -> NativeCall.enableShareButton());
                    showAlertDialog();
                } else {
                    runOnGLThread(() -> NativeCall.enableShareButton());
                    showAlertDialog();
                }
            }
        }
    }

    /**
     * Builds on the UI thread because it may be reached from the GL thread; the labels come from
     * mGameText for the current language.
     */
    private void showAlertDialog() {
        runOnUiThread(() -> {
            builder = new AlertDialog.Builder(JalebiActivity.this, R.style.MyDialogLightTheme);
            // Appending "" turns a null text from GameText into the literal "null" instead of
            // passing null to the builder.
            builder.setTitle(mGameText.getStoragePermissionTitleText(JalebiPreference.getInstance().getLanguageIdFromPreference()) + "")
                    .setMessage(mGameText.getStoragePermissionDescriptionText(JalebiPreference.getInstance().getLanguageIdFromPreference()) + "")
                    .setPositiveButton(mGameText.getSettingsText(JalebiPreference.getInstance().getLanguageIdFromPreference()) + "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens this app's details page in Settings; devices without that
                            // screen fall back to the general application settings list.
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);

                                startActivity(intent);
                            }

                        }
                    })
                    .setNegativeButton(mGameText.getCancel(JalebiPreference.getInstance().getLanguageIdFromPreference()) + "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setCancelable(false)
                    .create();

            // Showing a dialog for a finishing or restricted activity can throw, so those cases
            // are skipped and any remaining exception is only printed.
            if (!isFinishing() && !JalebiActivity.this.isRestricted()) {
                try {
                    dialog = builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public boolean isVideoAdsAvailable() {
        return mAdMediation.isVideoAdAvailable();
    }

    public String getProfileImage() {
        return JalebiPreference.getInstance().getUserProfileImage();
    }

    /**
     * Copies the internal screenshot.png into WH/jalebi_achievement.png on external storage and
     * shares it as a file URI; the caller must hold write permission.
     */
    public void shareAchievementScreenshot() {
        // If this file is missing, decodeFile returns null, the compress call throws inside the
        // try and is only printed, and the share still points at whatever file is at the
        // destination.
        String destPath = getFilesDir().getPath() + "/" + "screenshot.png";
        Bitmap bitmap = BitmapFactory.decodeFile(new File(destPath).getAbsolutePath());
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + "/WH/");
        // The directory result is ignored; mkdirs returns false when the folder already exists.
        dir.mkdirs();
        File file = new File(dir, "jalebi_achievement.png");
        try {
            OutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent shareIntent = new Intent();
        Uri uri = Uri.fromFile(file);
        // Re-enabled before the chooser opens, so the game's button works again whether or not the
        // user completes the share.
        runOnGLThread(() -> NativeCall.enableShareButton());
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, NativeCall.getNotificationText("GameShareInvitation") + " " + shareLink);
        shareIntent.setType("image/png");
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }

    /**
     * Sets three local reminders at 1, 3 and 5 days from now, or cancels them when the game
     * reports notifications disabled.
     */
    public void scheduleNotifications() {
        String[] notifications = {"BonusNotification", "CheckNotification", "CheckNotification"};
        long[] date = new long[3];
        long current = System.currentTimeMillis();
        // Int arithmetic fits here: 5 * 86400 * 1000 = 432,000,000, below Integer.MAX_VALUE, and
        // is widened to long when added to the current time.
        date[0] = 86400 * 1000 + current;
        date[1] = 3 * 86400 * 1000 + current;
        date[2] = 5 * 86400 * 1000 + current;

        for (int i = 0; i < notifications.length; i++) {
            int id = i + 1;
            Intent intent = new Intent(this, DayNotification.class);
            String notification = NativeCall.getNotificationText(notifications[i]);
            intent.putExtra("text", notification);
            // Request codes 1 to 3 keep the three PendingIntents distinct; without an update flag,
            // an existing one keeps the extras it was first created with.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The same PendingIntent is used to cancel, so turning notifications off removes the
            // alarms set by an earlier call.
            if (NativeCall.isNotificationEnabled()) {
                alarm.set(AlarmManager.RTC_WAKEUP, date[i], pendingIntent);
            } else {
                alarm.cancel(pendingIntent);
            }
        }
    }

    /**
     * Clears the reference after dismissing so a second call does nothing.
     */
    public void dismissSplashDialog() {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
            splashDialog = null;
        }
    }

    /**
     * Re-sends ownership of remove-ads to the game first, then handles a pending referral, the
     * launch notification and the version topic.
     */
    public void initialize() {

        if (mRemoveAds) {
            runOnGLThread(() -> NativeCall.onInAppPurchaseSuccess(REMOVE_ADS));
        }


        // A referral splash starts only for a user with no stored user ID who has not skipped
        // login, and only when a dynamic link was resolved; it forwards the click time and the
        // link's id and type parameters.
        if (JalebiPreference.getInstance().getUserId() == null &&
                !JalebiPreference.getInstance().getLoginSkip()) {
            if (deepLinkData != null) {
                Intent splashIntent = new Intent(this, SplashActivity.class);
                splashIntent.putExtra("isRefferalCall", true);
                splashIntent.putExtra("ref_clickTime", deepLinkData.getClickTimestamp());
                splashIntent.putExtra("ref_referralId", deepLinkData.getLink().getQueryParameter("id"));
                splashIntent.putExtra("ref_type", DataUtils.getInteger(deepLinkData.getLink().getQueryParameter("type")));
                startActivity(splashIntent);
            }
        }

        // Handles promo or notification extras that arrived with the launching intent.
        notificationAction(getIntent());
        // Keeps exactly one version topic: first run subscribes to the current name, and a change
        // such as "5.8.1" to "5.8.2" subscribes to the new one, unsubscribes the old and stores
        // the new name.
        if (JalebiPreference.getInstance().getVersionName() == null) {
            FirebaseMessaging.getInstance().subscribeToTopic(versionName);
            JalebiPreference.getInstance().setVersionName(versionName);
        } else {
            if (!JalebiPreference.getInstance().getVersionName().equals(versionName)) {
                FirebaseMessaging.getInstance().subscribeToTopic(versionName);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(JalebiPreference.getInstance().getVersionName());
                JalebiPreference.getInstance().setVersionName(versionName);
            }
        }

    }



    /**
     * An intent delivered to the running activity goes through the same notification handling as
     * the launch intent in initialize.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            notificationAction(intent);
        }
    }

    /**
     * Uses the "type" extra: a leading '0' opens promo_url, and a leading '1' with a second digit
     * of 0 to 5 opens NotificationActivity with the promo extras. The key loop only repeats that
     * same check.
     */
    private void notificationAction(Intent intent) {

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                String type = bundle.getString("type");



                // No type means a bundle not meant for this handler, so the loop stops.
                if (type == null) break;
                // type must be non-empty, and when it starts with '1' it needs a second character,
                // because charAt reads those positions without checking.
                if (type.charAt(0) == '0') {
                    String url = bundle.getString("promo_url");
                    if (url != null) {
                        openUrl(url);
                    }
                    return;
                } else if (type.charAt(0) == '1' && Character.getNumericValue(type.charAt(1)) <= 5) {
                    Intent notificationIntent = new Intent(this, NotificationActivity.class);
                    notificationIntent.putExtra("type", bundle.getString("type"));
                    notificationIntent.putExtra("promo_image_url", bundle.getString("promo_image_url"));
                    notificationIntent.putExtra("promo_url", bundle.getString("promo_url"));
                    notificationIntent.putExtra("share_message", bundle.getString("share_message"));
                    notificationIntent.putExtra("close_text", bundle.getString("close_text"));
                    notificationIntent.putExtra("action_text", bundle.getString("action_text"));
                    startActivity(notificationIntent);
                    return;
                }
            }
        }
    }

    /**
     * Any URL is handed to whichever app handles ACTION_VIEW; with no handler, the error is logged
     * and nothing opens.
     */
    public void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("ActivityNotFoundExcep", e.getMessage());
        }
    }

    /**
     * An installed app is launched if it has a launcher entry and otherwise nothing happens; a
     * missing app opens its store page in the browser.
     */
    public void openPlaystoreApp(String appId) {
        if (checkAppInstall(appId)) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appId);
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }


    /**
     * Tries the market scheme first and falls back to the web store page through openUrl when no
     * app handles it.
     */
    public void OpenInStore() {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl("https://play.google.com/store/apps/details?id=" + getPackageName());
        }

    }

    /**
     * Subscribes to the new language topic, then unsubscribes from the old one, which must be read
     * from preferences before setLanguageId overwrites it.
     */
    public void selectedlanguage(String language) {
        FirebaseMessaging.getInstance().subscribeToTopic(language);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(AppConstants.getLanguageString(JalebiPreference.getInstance().getLanguageIdFromPreference()));

        JalebiPreference.getInstance().setLanguageId(language);

        mFirebaseAnalytics.setUserProperty("app_language", language);
    }

    /**
     * Asks at most once: the stored flag is set just before the request, so later calls skip it
     * even if the user denied.
     */
    public void showStoragePermissionDailog() {
        Log.e("Callback", "showStoragePermissionDailog() called");
        if (!checkPermission_WriteExternal()) {
            if (!JalebiPreference.getInstance().getStoragePermissionDialogStatus()) {
                runOnUiThread(() -> {
                    JalebiPreference.getInstance().setStoragePermissionDialogStatus(true);
                    requestPermission();
                });
            }

        }
    }

    /**
     * Shows an explanation with a single "Next" button before the same request; it cannot be
     * dismissed any other way.
     */
    private void showStoragePopup() {
        if (!checkPermission_WriteExternal()) {
            if (!JalebiPreference.getInstance().getStoragePermissionDialogStatus()) {
                int langId = JalebiPreference.getInstance().getLanguageIdFromPreference();
                AlertDialog.Builder builder = new AlertDialog.Builder(JalebiActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setCancelable(false);
                builder.setMessage("Backing up the game will help ensure that your progress is saved when you delete it. We need your permissions to access storage to save your data.");
                builder.setPositiveButton("Next", (dialog, id) -> {
                    JalebiPreference.getInstance().setStoragePermissionDialogStatus(true);
                    requestPermission();
                });

                AlertDialog alert = builder.create();

                if (!isFinishing()) alert.show();
            }

        }
    }

    /**
     * Sets the mini roll reminder bonusHour hours ahead and a second one 15 minutes after it, or
     * cancels both when notifications are off.
     */
    public void showNotification(int id, int bonusHour, String miniroll) {
        String[] notifications = {"MinirollAvailableNotification", "MinirollForgetNotification"};
        long[] date = new long[2];
        long current = System.currentTimeMillis();
        // bonusHour * 3600 * 1000 is int arithmetic: 4 hours gives 14,400,000 ms, while anything
        // above 596 hours overflows before the long addition.
        date[0] = current + bonusHour * 3600 * 1000;
        date[1] = date[0] + 15 * 60 * 1000;


        for (int i = 0; i < notifications.length; i++) {
            id = i + 1;
            Intent intent = new Intent(this, MiniRollNotification.class);
            String notification = NativeCall.getNotificationText(notifications[i]);
            intent.putExtra("miniroll", notification);
            // Request codes 1 and 2 match scheduleNotifications, but the intents target a
            // different receiver class, so these PendingIntents stay separate from those.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (NativeCall.isNotificationEnabled()) {
                alarm.set(AlarmManager.RTC_WAKEUP, date[i], pendingIntent);
            } else {
                alarm.cancel(pendingIntent);
            }
        }
    }

    public void showNotification(int id, String message) {
    }

    public void playServicesLogIn() {
        runOnUiThread(() -> {
        });
    }

    /**
     * The game callback is queued to the GL thread, while the preference flag is cleared right
     * away on the calling thread.
     */
    public void playServicesLogOut() {
        runOnGLThread(() -> NativeCall.onPlayServicesLogOutSuccess());
        JalebiPreference.getInstance().setPlayServicesLogin(false);
    }


    public boolean isPlayServicesLoggedIn() {
        return false;
    }

    public void showAchievements() {
    }

    public void showLeaderboard() {
    }

    public void showLeaderboard(int id) {
    }

    public void unlockAchievement(int id) {
    }

    public void unlockAchievement(int id, int steps) {
    }

    /**
     * Owners of remove-ads never see a banner; hideBanner has no such check and always delegates.
     */
    public void showBanner(int bannerPosition) {
        if (mRemoveAds) return;

        mAdMediation.showBanner();
    }

    public void hideBanner() {
        mAdMediation.hideBanner();
    }

    /**
     * Choices 2 and 4 show a content-style ad, 3 and 5 an app-install ad, and 1 or any other value
     * shows nothing; offline or remove-ads returns early.
     */
    public void showNativeAds(int nativeAdChoice, int x, int y, int width, int height) {
        if (mRemoveAds || !isNetworkAvailable()) return;

        runOnUiThread(() -> {
            switch (nativeAdChoice) {
                case 1:
                    break;
                case 2:
                    showNativeAd(false, x, y, width, height);
                    break;
                case 3:
                    showNativeAd(true, x, y, width, height);
                    break;
                case 4:
                    showNativeAd(false, x, y, width, height);
                    break;
                case 5:
                    showNativeAd(true, x, y, width, height);
                    break;
            }
        });
    }

    /**
     * The mediation call takes size before position, so width and height come before x and y here.
     */
    public void showNativeAd(boolean isAppInstallAd, int x, int y, int width, int height) {
        mAdMediation.showUnifiedNativeAds(isAppInstallAd, width, height, x, y);

    }

    public void hideNativeAds() {
        mAdMediation.hideNativeAds();
    }



    /**
     * Screen 3 shares the achievement screenshot if storage is writable and otherwise only asks
     * for permission; screen 5 shares the last daily challenge message, which is null until a
     * challenge has returned.
     */
    public void shareScreenShot(int screen, String type) {
        switch (screen) {
            case 3:
                if (checkPermission_WriteExternal()) {
                    shareAchievementScreenshot();
                } else {
                    requestPermission();
                }
                break;
            case 5:
                shareMessage(mShareMessage, mShareUrl);
                break;
        }
    }


    /**
     * Text is the message and URL joined by a newline, so null values show as "null"; each share
     * also logs DailyQuizShare with the current language.
     */
    public void shareMessage(String msg, String url) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg + "\n" + url);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share using."));

        Bundle bundle = new Bundle();
        bundle.putString("Language",
                AppConstants.getLanguageString(JalebiPreference.getInstance().getLanguageIdFromPreference())
        );

        mFirebaseAnalytics.logEvent("DailyQuizShare", bundle);
    }


    /**
     * Safe to call from any thread because the toast is posted to the UI thread.
     */
    public void showToastMessage(String msg) {
        runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * Fills the shared layout for one reward type: 0 shows ad-free days, 1 bonus hints and 2 bonus
     * jalebis, each taken from the referral config values.
     */
    private void showReferralDialog(int type) {
        int languageId = JalebiPreference.getInstance().getLanguageIdFromPreference();
        Bundle bundle = new Bundle();

        Dialog referralDialog = new Dialog(this, R.style.AppCompatAlertDialogStyleTransparent);
        referralDialog.setContentView(R.layout.referral_dialog);
        referralDialog.setCancelable(false);
        TextView txtTitle = referralDialog.findViewById(R.id.text_title);
        ImageView imgReward = referralDialog.findViewById(R.id.image_reward);
        TextView txtReward_1 = referralDialog.findViewById(R.id.text_reward1);
        TextView txtInvite = referralDialog.findViewById(R.id.text_invite);
        TextView txtReward_2 = referralDialog.findViewById(R.id.text_reward2);
        TextView txtNote = referralDialog.findViewById(R.id.text_note);
        Button btnReferNow = referralDialog.findViewById(R.id.button_refernow);
        Button btn_Close = referralDialog.findViewById(R.id.button_close);

        txtTitle.setText(mGameText.getInviteAndWinText(languageId));
        txtInvite.setText(mGameText.getInviteFriendText(languageId));
        txtNote.setText(mGameText.getMakeSureText(languageId));
        btnReferNow.setText(mGameText.getInviteNowText(languageId));

        // Any other type leaves the image and reward texts as the layout defines them and logs the
        // events without a "Type" entry.
        switch (type) {
            case 0:
                imgReward.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.removeads));
                txtReward_1.setText(mReferral_Days + " " + mGameText.getDaysText(languageId));
                txtReward_2.setText(mGameText.getAdsFreeGamePlayText(languageId));

                bundle.putString("Type", "RemoveAds");
                break;
            case 1:
                imgReward.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hint));
                txtReward_1.setText("+" + mReferral_Hints + " " + mGameText.getHintsText(languageId));
                txtReward_2.setText(mGameText.getFreeHintsText(languageId));

                bundle.putString("Type", "Hints");
                break;
            case 2:
                imgReward.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.jalebi));
                txtReward_1.setText("+" + mReferral_Jalebies + " " + mGameText.getJalebiesText(languageId));
                txtReward_2.setText(mGameText.getFreeJalebisText(languageId));

                bundle.putString("Type", "Jalebi");
                break;
        }

        // Logged before the finishing check below, so a view is counted even when the dialog is
        // not shown.
        mFirebaseAnalytics.logEvent("ReferralDialogViews", bundle);

        btnReferNow.setOnClickListener(view -> {
            mFirebaseAnalytics.logEvent("ReferralClicks", bundle);
            buildReferralLink(JalebiPreference.getInstance().getUserId(), type);
        });

        btn_Close.setOnClickListener(view -> referralDialog.cancel());


        // A dialog for a finishing activity would throw on show, so it is dropped here.
        if (isFinishing()) {
            return;
        }
        referralDialog.show();
    }

    private void buildReferralLink(String userId, int type) {
    }

    /**
     * Only type 500, the daily challenge, is forwarded; every other type is ignored.
     */
    public void submitScore(int type, int score) {
        if (type == 500) {
            submitDailyChallengeScore(score);
        }
    }

    public void submitPendingScore() {
    }

    /**
     * "Try again" calls submitPendingScore again; "Skip" does nothing.
     */
    private void showSubmitscoreFailedPopup() {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            int langCode = JalebiPreference.getInstance().getLanguageIdFromPreference();
            new BaseClass().showAlertDialog(JalebiActivity.this, false, mGameText.getdailyChallengeSubmitscoreFailed(langCode), mGameText.getdlychSubmitscoreFailedMessage(langCode),
                    mGameText.gettryAgain(langCode), mGameText.getSkip(langCode), new AlertDialogListener() {
                        @Override
                        public void onPositiveButtonClick() {
                            submitPendingScore();
                        }

                        @Override
                        public void onNegativeButtonClick() {
                        }
                    });
        });
    }

    /**
     * Same as the plain failure popup except for its message, which refers to the missing
     * connection.
     */
    private void showSubmitscoreFailedNoInternetPopup() {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            int langCode = JalebiPreference.getInstance().getLanguageIdFromPreference();
            new BaseClass().showAlertDialog(JalebiActivity.this, false, mGameText.getdailyChallengeSubmitscoreFailed(langCode), mGameText.getdlychSubmitscoreFailedNoInternetMessage(langCode),
                    mGameText.gettryAgain(langCode), mGameText.getSkip(langCode), new AlertDialogListener() {
                        @Override
                        public void onPositiveButtonClick() {
                            submitPendingScore();
                        }

                        @Override
                        public void onNegativeButtonClick() {
                        }
                    });
        });
    }

    /**
     * At match level 1 the reminders are rescheduled whether or not ads are removed; only the
     * interstitial itself is skipped for remove-ads owners.
     */
    public void showInterstitial(int match_level, String consumable) {
        if (match_level == 1) {
            scheduleNotifications();
        }

        // Checked after the reschedule so remove-ads owners still get their reminders.
        if (mRemoveAds) return;

        runOnUiThread(() -> showAd(match_level, consumable));

    }

    private void showAd(int match_level, String consumable) {
        mAdMediation.openInterstitials();
    }


    /**
     * Unlike the interstitial path, mRemoveAds is not consulted here.
     */
    public void showVideoAds(int match_level, String consumable) {
        mAdMediation.openRewardedVideo();
    }

    /**
     * An owner gets the success callback again plus a toast instead of a new purchase flow.
     */
    public void onRemoveAds() {
        mItemId = REMOVE_ADS;
        if (mRemoveAds) {
            runOnGLThread(() -> NativeCall.onInAppPurchaseSuccess(REMOVE_ADS));
            runOnUiThread(() -> Toast.makeText(this, "You are already owned this item", Toast.LENGTH_SHORT).show());
        } else {
            try {
                onIapCall(REMOVE_ADS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onInAppMiniRoll() {
        mItemId = MINI_ROLL;
        try {
            onIapCall(MINI_ROLL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type indexes a five-item list: 0 is 5000 jalebis and 3 is 25 hints; 5 or more throws before
     * the try is reached.
     */
    public void onInAppCoins(int type) {
        String[] mInapps = {JALEBIS_5000, JALEBIS_11250, JALEBIS_17500, HINTS_25, HINTS_60};
        mItemId = mInapps[type];
        try {
            onIapCall(mInapps[type]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onIapCall(String mItem) {

        ArrayList<String> items = new ArrayList<String>();
        items.add(mItem);



    }


    public int getReferalHints() {
        return mReferral_Hints;
    }

    public int getReferalCoins() {
        return mReferral_Jalebies;
    }

    /**
     * id must be 0 to 6, the length of mCurrencyValues; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getPrice(int id) {
        return mCurrencyValues[id];
    }

    /**
     * These reward settings stay as remote-config strings such as "3_6_1" or "10"; the caller
     * splits them on underscores.
     */
    public String getBonusTimeString() {
        return mHintBonus;
    }


    public String getWordHuntJalebis() {
        return mWordHuntJalebies;
    }


    public String getWordSearchJalebis() {
        return mWordSearchJalebies;
    }


    public String getFourLettersJalebis() {
        return mFourLettersJalebies;
    }

    public String getSnakeJalebis() {
        return mSnakeJalebies;
    }

    public String getQuizJalebis() {
        return mQuizJalebies;
    }

    public String getLudoJalebis() {
        return mLudoJalebies;
    }


    public String getProfileName() {
        return JalebiPreference.getInstance().getProfileName();
    }



    public boolean IsShowNRIPopUp() {
        return mNRIPopup;
    }


    /**
     * Returns the constant "000" whatever mNorahAdShow holds; the stored value is only logged.
     */
    public String IsNorahAdAvailable() {
        Log.e("Callback", "IsNorahAdAvailable() called" + mNorahAdShow);
        return "000";
    }

    public String getVersion() {
        return versionName;
    }


    /**
     * Called from the main-looper handler in loadFirebaseRemoteConfig, not through runOnGLThread.
     */
    public native void firebaseConfigFetched(boolean status);


    public int getInterstitialAdUnitExperimentVariant() {
        return 0;
    }

    public int getBannerAdUnitExperimentVariant() {
        return 0;
    }


    /**
     * Called from onActivityResult on the UI thread after a targeted share returns.
     */
    public native void shareStatusOnOtherApp(boolean isShared);

    /**
     * Always yields "Exp_Hint_Variant_A".
     */
    public String getTheExperimentName() {
        String experiment = "Exp_Hint";
        String suffix = "_Variant_A";


        experiment += suffix;

        return experiment;
    }

    public String getQzEnabledString() {
        return mDailyChallenge_language_status;
    }

    public String getDailyChallengeRewards() {
        return mDailyChallengeRewards;
    }

    public String getInviteFriendValues() {
        return mInviteFriendValue;
    }


    /**
     * Each file is fully replaced by its new text, the stats first and then the word hunt data.
     */
    public void sendJsonData(String statsData, String runnerData) {
        Log.e("Callback", "sendJsonData() called with: statsData = [" + statsData + "], wordHuntData = [" + runnerData + "]");
        writeToStatsFile(statsData);
        writeToWordHuntGameDataFile(runnerData);
    }

    /**
     * Both files are read inside the GL runnable, so the file reads happen on the GL thread before
     * the native callback gets the two strings.
     */
    public void fetchJsonData() {
        runOnGLThread(() -> NativeCall.getJsonData(readFromStatsFile(), readFromWordHuntGameDataFile()));
    }

    public boolean isTabletDevice() {
        return isTablet();
    }

    public void queryPurchasedItems() {
    }

    public String getSelectedLanguage() {
        return AppConstants.getLanguageString(JalebiPreference.getInstance().getLanguageIdFromPreference());
    }

    /**
     * Requires both an active network and a probe that got HTTP 204; a portal that answers 200
     * with a login page therefore makes this false.
     */
    public boolean isInternetAvailable() {
        ConnectivityProbe probe = new ConnectivityProbe();
        try {
            // The answer waits for this probe's result.
            probe.execute(200).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e(TAG, "///// isInternetAvailable() probe did not finish: " + e);
        }
        // If the wait was interrupted, isConnected still holds the previous probe's result.
        Log.d("Callback", "///// isInternetAvailable() called with: isConnected = [" + isConnected + "]");
        return isNetworkAvailable() && isConnected;
    }

    // Returns the probe's HTTP response code, or 0 when the probe fails.
    private int isWalledGardenConnection() {
        HttpURLConnection urlConnection = null;

        try {
            // The system property jalebi.probe, when set, replaces the default probe address.
            URL url = new URL(System.getProperty("jalebi.probe", mWalledGardenUrl));

            urlConnection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a portal's redirect shows up as its own code instead
            // of the page it points to.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
            urlConnection.setReadTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
            urlConnection.setUseCaches(false);
            // Triggers the request; for status 400 and above HttpURLConnection throws IOException
            // here, which ends up as 0.
            urlConnection.getInputStream();
            Log.d(TAG, "///// isWalledGardenConnection() called : urlConnection.getResponseCode() : " + urlConnection.getResponseCode());
            return urlConnection.getResponseCode();
        } catch (IOException e) {
            Log.e(TAG, "///// Walled garden check - probably not a portal: exception " + e);
            return 0;
        } finally {
            // Disconnects on every path, including after the successful return.
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        }
    }


    /**
     * Only checks that some network is active, not that it reaches the internet;
     * isInternetAvailable adds the probe for that.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null) {
            return false;
        } else
            return true;
    }


    /**
     * The int seconds value from remote config is widened to long.
     */
    public long getDurationForAds() {
        return adsDuration;
    }

    /**
     * A non-null current access token counts as logged in.
     */
    public boolean isFacebookLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void setUserProperty(String propertyId, String propertyValue) {
        mFirebaseAnalytics.setUserProperty(propertyId, propertyValue);

    }


    /**
     * Does nothing for a user who already has an ID; otherwise it opens the forced login splash
     * marked as mid-game and shows Google sign-in and the reminder.
     */
    public void showloginPopUpForInGame(int type) {
        boolean isLoggedIn = (JalebiPreference.getInstance().getUserId() != null);
        if (!isLoggedIn) {
            Intent intent = new Intent(JalebiActivity.this, SplashActivity.class);
            intent.putExtra("KEY_FORCE", true);
            intent.putExtra("KEY_LOGIN_BETWEEN", true);
            JalebiPreference.getInstance().setHideGoogle(false);
            JalebiPreference.getInstance().setShowRemind(true);

            Log.d(TAG, "showloginPopUpForInGame() called with: type = [" + type + "]");
            // Type 3 resets the dialog type to 0 and clears a pending reminder, so the reminder
            // status starts fresh.
            if (type == 3) {
                JalebiPreference.getInstance().setDialogType(0);
                if (JalebiPreference.getInstance().getKeyRemindStatus()) {
                    JalebiPreference.getInstance().setKeyRemindStatus(false);
                }
            }

            startActivity(intent);
        }
    }

    /**
     * A Facebook session means nothing to do; otherwise a user without an ID gets the forced
     * splash, and a user with an ID is sent to the Facebook login screen.
     */
    public void showloginPopUp(int dialogType) {
        Log.e("Callback", "showloginPopUp: " + dialogType);

        if (isFacebookLoggedIn()) {

        } else {
            boolean isLoggedIn = (JalebiPreference.getInstance().getUserId() != null);
            if (!isLoggedIn) {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.putExtra("KEY_FORCE", true);
                intent.putExtra("KEY_LOGIN_BETWEEN", false);
                JalebiPreference.getInstance().setHideGoogle(true);
                JalebiPreference.getInstance().setShowRemind(false);

                // Maps 1 to dialog type 3 and 2 to 4; any other value leaves the stored dialog
                // type unchanged.
                if (dialogType == 1) {
                    JalebiPreference.getInstance().setDialogType(3);
                } else if (dialogType == 2) {
                    JalebiPreference.getInstance().setDialogType(4);
                }


                startActivity(intent);
            } else {

                // The original dialogType travels as an extra so the login screen knows which
                // invite flow it serves.
                Intent intent = new Intent(this, FacebookLoginDialog.class);
                intent.putExtra("KEY_LOGIN_FOR_INVITE", dialogType);
                startActivity(intent);
            }
        }

    }

    /**
     * Reports the inverse of the stored flag and consumes it: stored true sends false and clears
     * it, stored false sends true; the native call runs on the calling thread.
     */
    public void getStatusOfRemindmeSignIn() {
        Log.e("Callback", "getStatusOfRemindmeSignIn() called");
        if (JalebiPreference.getInstance().getKeyRemindStatus()) {
            Log.e("Callback", "getStatusOfRemindmeSignIn() true called");
            NativeCall.isRemindmeSignin(false);
            JalebiPreference.getInstance().setKeyRemindStatus(false);
        } else {
            Log.e("Callback", "getStatusOfRemindmeSignIn() false called");
            NativeCall.isRemindmeSignin(true);
        }
    }

    public void logScreen(String screenName) {
    }

    public void logEvent(String eventName, String key, String value, int id) {
    }


    /**
     * Logs every argument, then builds the event on the UI thread; the argument order changes,
     * with the flag before eventValue and eventName last, so both signatures must change together.
     */
    public void postFirebaseAnalyticsEvent
            (String eventName, String key1, String stringVal1, String key2, String stringVal2,
             String key3, String stringVal3, String key4, int intVal1, String key5, int intVal2,
             String key6, int intVal3, String key7, int intVal4, String key8, int intVal5, int eventValue, boolean isValueEventExist) {
        Log.e(TAG, "postFirebaseAnalyticsEvent() called with: category = [" + eventName + "], " +
                "param1 = [" + key1 + "], paramVal_1 = [" + stringVal1 + "]," +
                " param2 = [" + key2 + "], paramVal_2 = [" + stringVal2 + "]," +
                " param3 = [" + key3 + "], paramVal_3 = [" + stringVal3 + "], param4 = [" + key4 + "], paramVal_4 = [" + intVal1 + "], param5 = [" + key5 + "], paramVal_5 = [" + intVal2 + "], param6 = [" + key6 + "], paramVal_6 = [" + intVal3 + "]," +
                " param7 = [" + key7 + "], paramVal_7 = [" + intVal4 + "], param8 = [" + key8 + "], paramVal_8 = [" + intVal5 + "], value = [" + eventValue + "], isValueExist = [" + isValueEventExist + "]");
        // The lambda captures the arguments, so the event is built from the values passed in even
        // though it runs later.
        runOnUiThread(() -> logFirebaseAnalyticsEvent(key1, stringVal1, key2,
                stringVal2, key3, stringVal3, key4, intVal1, key5, intVal2, key6, intVal3,
                key7, intVal4, key8, intVal5, isValueEventExist, eventValue, eventName));
    }


    /**
     * Only keys that are non-null are added, the first three as strings and the next five as
     * longs; with key1 "mode", stringVal1 "easy", key4 "level" and intVal1 3, the bundle holds
     * those two entries.
     */
    public void logFirebaseAnalyticsEvent(String key1, String stringVal1, String key2,
                                          String stringVal2, String key3, String stringVal3, String key4, int intVal1,
                                          String key5, int intVal2, String key6, int intVal3,
                                          String key7, int intVal4, String key8, int intVal5,
                                          boolean isValueEventExist, int eventValue, String eventName) {
        Bundle bundle = new Bundle();

        if (key1 != null)
            bundle.putString(key1, stringVal1);


        if (key2 != null)
            bundle.putString(key2, stringVal2);


        if (key3 != null)
            bundle.putString(key3, stringVal3);


        // Ints are stored with putLong, so each numeric parameter reaches analytics as a long.
        if (key4 != null)
            bundle.putLong(key4, intVal1);

        if (key5 != null)
            bundle.putLong(key5, intVal2);


        if (key6 != null)
            bundle.putLong(key6, intVal3);

        if (key7 != null)
            bundle.putLong(key7, intVal4);

        if (key8 != null)
            bundle.putLong(key8, intVal5);

        // The standard VALUE parameter is added only when the flag is set, even if eventValue is
        // 0.
        if (isValueEventExist)
            bundle.putLong(FirebaseAnalytics.Param.VALUE, eventValue);

        // Appending "" turns a null event name into "null" rather than passing null.
        mFirebaseAnalytics.logEvent(eventName + "", bundle);
    }

    /**
     * setCurrentScreen has to be called on the main thread, hence the post; "Jalebi" is passed as
     * the screen class.
     */
    public void postFirebaseAnalyticsScreen(String screenName) {
        runOnUiThread(() ->
                mFirebaseAnalytics.setCurrentScreen(this, screenName, "Jalebi")
        );

    }


    /**
     * The flag is ignored; scheduleNotifications asks the game whether notifications are enabled
     * and sets or cancels the alarms itself.
     */
    public void notificationStatus(boolean notification) {
        scheduleNotifications();
    }

    /**
     * Offline shows a localized toast; a user without an ID goes to the forced login splash;
     * otherwise the offers screen gets the user ID, language ID and type.
     */
    public void showIncentivisePopUp(int type) {
        if (!isNetworkAvailable()) {
            runOnUiThread(() -> Toast.makeText(this,
                    mGameText.getNoInternetText(JalebiPreference.getInstance().getLanguageIdFromPreference()) + "",
                    Toast.LENGTH_SHORT).show());
            return;
        }
        boolean isLoggedIn = (JalebiPreference.getInstance().getUserId() != null);
        if (!isLoggedIn) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("KEY_FORCE", true);
            startActivity(intent);
        } else {

            Intent intent = new Intent(this, IncentiveAppsActivity.class);
            intent.putExtra("userid", JalebiPreference.getInstance().getUserId());
            intent.putExtra("lan", JalebiPreference.getInstance().getLanguageIdFromPreference());
            intent.putExtra("type", type);
            startActivity(intent);
        }

    }

    /**
     * Same checks as showIncentivisePopUp, but all of it runs on the UI thread because the
     * logged-in path builds a dialog.
     */
    public void showReferalPopUp(int type) {
        runOnUiThread(() -> {
            if (!isNetworkAvailable()) {
                Toast.makeText(this,
                        mGameText.getNoInternetText(JalebiPreference.getInstance().getLanguageIdFromPreference()) + "",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            boolean isLoggedIn = (JalebiPreference.getInstance().getUserId() != null);
            if (!isLoggedIn) {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.putExtra("KEY_FORCE", true);
                startActivity(intent);
            } else {
                showReferralDialog(type);
            }
        });

    }

    public String getIncentivePriorityString() {
        return mIncentivePriority;
    }

    /**
     * A logged-in user opens the challenge for result 182017, handled in onActivityResult;
     * otherwise login is forced with dialog type 1 and a flag marking that it came from the daily
     * challenge.
     */
    public void requestForDailyChallenge() {
        if (!isNetworkAvailable()) {
            showNoInternetPopup();
            return;
        }
        boolean isLoggedIn = (JalebiPreference.getInstance().getUserId() != null);
        if (isLoggedIn) {
            // The result code pairs with the 182017 branch, which starts the challenge in the
            // game.
            startActivityForResult(new Intent(JalebiActivity.this, DailyChallengeActivity.class), 182017);
        } else {
            JalebiPreference.getInstance().setIsFromDailyChallenge(true);
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("KEY_FORCE", true);
            JalebiPreference.getInstance().setDialogType(1);
            startActivity(intent);
        }

    }

    /**
     * The share text is the game's display message and deep link joined by a newline; any
     * exception, including a missing chooser target, is swallowed.
     */
    public void challengeGameOver() {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, NativeCall.getShareDisplaymessageStr()
                    + "\n" + NativeCall.getShareDeeplinkStr());
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share using."));
        } catch (Exception e) {
        }
    }

    /**
     * Uses the general invite dialog, so isSingleRequest stays false; without a Facebook session
     * the login screen opens instead.
     */
    public void challengeFriends() {
        boolean isFBLoggedin = isFacebookLoggedIn();

        if (isFBLoggedin) {
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage("Play Jalebi with me!")
                    .setTitle("Invite your friends")
                    .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                    .build();

            requestDialog.show(content);
        } else {
            Intent intent = new Intent(JalebiActivity.this, FacebookLoginDialog.class);
            startActivity(intent);
        }
    }


    /**
     * An empty negative label is passed, and both buttons only close the dialog.
     */
    private void showNoInternetPopup() {
        runOnUiThread(() -> {
            if (isFinishing()) return;
            int lanCode = JalebiPreference.getInstance().getLanguageIdFromPreference();
            new BaseClass().showAlertDialog(JalebiActivity.this, false, mGameText.getNoInternetText(lanCode),
                    mGameText.getNoInternetMessageText(lanCode), mGameText.getOkText(lanCode), "", new AlertDialogListener() {
                        @Override
                        public void onPositiveButtonClick() {
                        }

                        @Override
                        public void onNegativeButtonClick() {
                        }
                    });
        });
    }

    public long getIncentiveTimeStamp() {
        return JalebiPreference.getInstance().getIncentiveDuration();
    }

    /**
     * Read-once: returns stored incentive hints plus the login reward, then zeroes both, so stored
     * 10 and 5 returns 15 and the next call returns 0. Analytics fire only when the incentive part
     * is above zero.
     */
    public int getIncentiveHints() {
        int incentivehints = (int) JalebiPreference.getInstance().getIncentiveHints() + JalebiPreference.getInstance().getLoginReward();
        if ((int) JalebiPreference.getInstance().getIncentiveHints() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", "HINTS");
            bundle.putInt("HINTS", incentivehints);
            mFirebaseAnalytics.logEvent("REWARDED_INSTALL_CONVERSION", bundle);

            Bundle earnedBundle = new Bundle();
            earnedBundle.putString("Type", "Incentive");
            earnedBundle.putString("Source", "Rewarded_Install");
            earnedBundle.putInt("Hints", incentivehints);
            earnedBundle.putLong("value", incentivehints);

            mFirebaseAnalytics.logEvent("EarnedHintsOffers", earnedBundle);
        }

        // Cleared after reading so the same reward cannot be claimed twice.
        JalebiPreference.getInstance().setIncentiveHints(0);
        JalebiPreference.getInstance().setLoginReward(0);
        return incentivehints;
    }

    /**
     * Read-once like getIncentiveHints: the stored jalebis are returned, logged when above zero,
     * and then reset to 0.
     */
    public int getIncentiveCoins() {

        int incentiveCoinds = (int) JalebiPreference.getInstance().getIncentiveJalebies();

        if (incentiveCoinds > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", "JALEBI");
            bundle.putInt("JALEBI", incentiveCoinds);
            mFirebaseAnalytics.logEvent("REWARDED_INSTALL_CONVERSION", bundle);

            Bundle earnedBundle = new Bundle();
            earnedBundle.putString("Type", "Incentive");
            earnedBundle.putString("Source", "Rewarded_Install");
            earnedBundle.putInt("Jalebi", incentiveCoinds);
            earnedBundle.putLong("value", incentiveCoinds);

            mFirebaseAnalytics.logEvent("JalebiEarned", earnedBundle);
        }

        JalebiPreference.getInstance().setIncentiveJalebies(0);
        return incentiveCoinds;
    }

    /**
     * Both GameText templates take the claim amount as their format argument, and the referral
     * link is looked up by the type's decimal string, for example "1".
     */
    private void startReferral(int type) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(mGameText.getReferMailSubject(JalebiPreference.getInstance().getLanguageIdFromPreference()), mReferral_Claim));
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(mGameText.getReferMailMessage(JalebiPreference.getInstance().getLanguageIdFromPreference()), mReferral_Claim) + "\n" + JalebiPreference.getInstance().getReferralLink(type + ""));
        startActivity(Intent.createChooser(shareIntent, "Refer using."));
    }

    public void submitDailyChallengeScore(long finalScore) {
    }

    /**
     * Cancels by the shared job ID; callers only reach it on API 21 and above.
     */
    public void cancelJob(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(STATS_UPLOAD_JOB_ID);
    }

    /**
     * Depends on mServiceComponent set in onCreate; scheduling the same ID again replaces the
     * pending job, and NETWORK_TYPE_ANY lets it run once any network is up.
     */
    public void scheduleJob(Context context) {
        JobInfo job = new JobInfo.Builder(STATS_UPLOAD_JOB_ID, mServiceComponent)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    /**
     * Replaces the file's whole content with data using the platform default charset; errors,
     * including a missing storage permission, are only printed.
     */
    public void writeToStatsFile(String data) {
        try {
            // Its return value is ignored; it is false when the file already exists, which is the
            // normal case after the first write.
            fileStats.createNewFile();
            try (FileOutputStream fileOutputStream = new FileOutputStream(fileStats);
                 OutputStreamWriter streamWriter = new OutputStreamWriter(fileOutputStream)) {
                streamWriter.append(data);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the file is missing or unreadable, because the exception is only printed and
     * the empty builder is returned.
     */
    public String readFromStatsFile() {
        StringBuilder ret = new StringBuilder();

        try {
            FileInputStream inputStream = new FileInputStream(fileStats);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String receiveString;

            // readLine drops line endings and each line gets '\n' back, so "a\nb" on disk comes
            // back as "a\nb\n".
            while ((receiveString = reader.readLine()) != null) {
                ret.append(receiveString).append('\n');
            }

            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret.toString();
    }



    /**
     * Same write rules as writeToStatsFile, applied to the word hunt data file.
     */
    public void writeToWordHuntGameDataFile(String data) {
        try {
            fileWordHuntGameData.createNewFile();
            try (FileOutputStream fileOutputStream = new FileOutputStream(fileWordHuntGameData);
                 OutputStreamWriter streamWriter = new OutputStreamWriter(fileOutputStream)) {
                streamWriter.append(data);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Always returns 1, whichever branch sendScreenShot took.
     */
    public int messageShare(String aPackage, String previewImageurl, int type) {

        sendScreenShot(aPackage, previewImageurl, type);
        return 1;
    }

    /**
     * Copies the internal lobby screenshot to Jalebi/jalebi_lobby.png on external storage and
     * returns that file even if the copy failed.
     */
    private File takeScreenshot() {
        String destPath = getFilesDir().getPath() + "/" + "screenshot_lobby.png";
        Bitmap bitmap = BitmapFactory.decodeFile(new File(destPath).getAbsolutePath());
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + "/Jalebi/");
        dir.mkdirs();
        File file = new File(dir, "jalebi_lobby.png");
        try {
            OutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * "message" opens an SMS composer; any other name is treated as a package to share plain text
     * to. It returns false only when the share waits for a result.
     */
    private boolean sendScreenShot(String packageName, String previewImageurl, int type) {
        // The smsto: scheme with no number lets the user pick the recipient, with the invitation
        // text prefilled through sms_body.
        if (packageName.equals("message")) {
            Uri sms_uri = Uri.parse("smsto:");
            Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
            sms_intent.putExtra("sms_body", NativeCall.getNotificationText("GameShareInvitation") + " " + shareLink);
            startActivity(sms_intent);
            return true;
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // For this one package, type 0 to 3 picks one of four fixed invite links; any other
            // type adds no text at all.
            if (packageName.equals("com.whatsapp")) {
                switch (type) {
                    case 0:
                        shareIntent.putExtra(Intent.EXTRA_TEXT, NativeCall.getNotificationText("GameShareInvitation") + " https://invite.example/RdNf");
                        break;
                    case 1:
                        shareIntent.putExtra(Intent.EXTRA_TEXT, NativeCall.getNotificationText("GameShareInvitation") + " https://invite.example/U2si");
                        break;
                    case 2:
                        shareIntent.putExtra(Intent.EXTRA_TEXT, NativeCall.getNotificationText("GameShareInvitation") + " https://invite.example/3dzS");
                        break;
                    case 3:
                        shareIntent.putExtra(Intent.EXTRA_TEXT, NativeCall.getNotificationText("GameShareInvitation") + " https://invite.example/ejSn");
                        break;
                }
            } else
                shareIntent.putExtra(Intent.EXTRA_TEXT, NativeCall.getNotificationText("GameShareInvitation") + " " + shareLink);
            shareIntent.setType("text/plain");
            // An installed target receives the text directly and its result returns through
            // SHARE_MSG_ON_INSTALLED_APP; a missing one opens its store page instead.
            if (checkAppInstall(packageName)) {
                shareIntent.setPackage(packageName);
                startActivityForResult(shareIntent, SHARE_MSG_ON_INSTALLED_APP);
                return false;
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                return true;
            }
        }

    }

    /**
     * Presence is decided by whether the package manager can resolve the name; a
     * NameNotFoundException means not installed.
     */
    private boolean checkAppInstall(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



    /**
     * Same read rules as readFromStatsFile: "" when missing, and a '\n' after every line.
     */
    public String readFromWordHuntGameDataFile() {
        StringBuilder ret = new StringBuilder();

        try {
            FileInputStream inputStream = new FileInputStream(fileWordHuntGameData);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String receiveString;

            while ((receiveString = reader.readLine()) != null) {
                ret.append(receiveString).append('\n');
            }

            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret.toString();
    }


    /**
     * Passes only when the first signing certificate's character form equals SIGNATURE; a mismatch
     * or a failed lookup logs IAP_PIRATE with its reason and returns false.
     */
    public boolean checkSignature() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            String mCrntSignatureAccordingKey = SIGNATURE;
            // Only the first entry of the signatures array is compared.
            String mCurSign = info.signatures[0].toCharsString();
            if (!mCurSign.equals(mCrntSignatureAccordingKey)) {
                Bundle bundle = new Bundle();
                bundle.putString("IAP_PIRATE_REASON", "IAP_PIRATE_SIGNATURE");
                mFirebaseAnalytics.logEvent("IAP_PIRATE", bundle);
                return false;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // The same event and reason are logged as for a mismatch, so analytics cannot tell the
            // two failures apart.
            Bundle bundle = new Bundle();
            bundle.putString("IAP_PIRATE_REASON", "IAP_PIRATE_SIGNATURE");
            mFirebaseAnalytics.logEvent("IAP_PIRATE", bundle);
            return false;
        }

        return true;
    }

    /**
     * Returns whatever Security.verifyPurchase reports for the embedded key, the signed data and
     * the signature.
     */
    private boolean verifyValidSignature(final String signedData, final String signature) {
        return Security.verifyPurchase(base64EncodedPublicKey, signedData, signature);
    }



    /**
     * Each character of the ad-type string is one slot: with "10", index 0 is an install ad and
     * index 1 is not; an index past the string's end throws.
     */
    private boolean isNativeInstallAd(int ad_actual_index) {
        // An empty value is replaced by "10" and written back into the field, so later calls see
        // the fallback.
        mAdmobNativeAdType = mAdmobNativeAdType.length() >= 1 ? mAdmobNativeAdType : "10";
        return String.valueOf(mAdmobNativeAdType.charAt(ad_actual_index)).equals("1");
    }

    /**
     * Shares the fixed default message and store link, joined by a newline.
     */
    public void shareGame() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + "\n" + shareLink);
        shareIntent.setType("text/plain");

        startActivity(Intent.createChooser(shareIntent, "Share using."));

    }

    /**
     * Runs the connectivity probe off the calling thread so the network call is not made on the
     * thread that asked; isInternetAvailable blocks on its result.
     */
    private class ConnectivityProbe extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPostExecute(Integer result) {
            Log.d(TAG, "///// onPostExecute() called : result : " + result);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Both outer fields are set from this background thread; the volatile isConnected is
            // what isInternetAvailable reads.
            conCode = isWalledGardenConnection();
            // Only the probe's 204 means real internet; a portal answers otherwise, often with a redirect
            isConnected = conCode == HttpURLConnection.HTTP_NO_CONTENT;
            Log.d(TAG, "///// doInBackground() called with: isConnected = [" + conCode + "]");
            return conCode;
        }
    }
}
