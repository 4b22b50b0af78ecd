/*
 * Rewards the user once an app they picked from the incentive list turns up as installed. On a
 * package-install broadcast, onReceive reads the pending offer that IncentiveAppsActivity saved in
 * the "Incentive" preferences, clears it, and asks the server to validate the install. The
 * receiver is also the Retrofit callback, so the reward amounts, type and context that onReceive
 * puts in fields are what onResponse uses later. On a successful response, onResponse writes the
 * reward to the "CP_DATE" preferences and posts a congratulation notification.
 */
package com.dalrilor.incentiveapps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.dalrilor.incentiveapps.model.IncentiveReward;
import com.dalrilor.incentiveapps.network.RetrofitClient;
import com.dalrilor.incentiveapps.network.RetrofitInterface;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplicationInstallReceiver extends BroadcastReceiver implements Callback<IncentiveReward> {

    /**
     * Only this action runs the reward path; any other action still reaches the context assignment
     * at the end of onReceive.
     */
    private static final String INSTALLED = "android.intent.action.PACKAGE_ADDED";

    Context mContext;
    private long mDuration;
    private long mHints;
    private long mJalebies;
    /**
     * 0 means ad-free days, 1 hints and 2 jalebies; it picks both the preference written in
     * onResponse and the notification text.
     */
    private int type;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(INSTALLED)) {
            final SharedPreferences preferences = context.getSharedPreferences("Incentive", Context.MODE_PRIVATE);
            String userId = preferences.getString("userid", "");
            String app = preferences.getString("app", "");
            mDuration = preferences.getLong("duration", 0);
            // The key "hitns" is spelled the same way where IncentiveAppsActivity.onItemClicked
            // writes it, so the two must be kept in step.
            mHints = preferences.getLong("hitns", 0);
            mJalebies = preferences.getLong("jalebies", 0);
            type = preferences.getInt("type", 0);
            // An empty "app" means no offer is pending. Because any install broadcast gets here,
            // the offer goes on only when the chosen package itself is found installed.
            if (!TextUtils.isEmpty(app) && isAppInstalled(context, app)) {
                // The pending offer is cleared before the request is sent, so a later install
                // broadcast cannot validate the same app again.
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString("app", "");
                editor.putLong("duration", 0);
                editor.putLong("hitns", 0);
                editor.putLong("jalebies", 0);
                editor.putInt("type", 0);
                editor.apply();

                RetrofitInterface retrofitInterface = RetrofitClient.getClient().create(RetrofitInterface.class);
                // The call runs asynchronously, and its result arrives in onResponse or onFailure
                // on this same object.
                retrofitInterface.validateIncentiveApps(userId, app, type)
                        .enqueue(this);

            }
        }
        // onResponse and showNotification read this context when the validation result arrives.
        this.mContext = context;
    }


    /**
     * Returns true only when PackageManager finds package info for the name; NameNotFoundException
     * means the package is not installed.
     */
    private boolean isAppInstalled(Context context, String appPackage) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
            installed = true;
            // Prints the installer package name to standard output; this has no effect on the
            // result.
            System.out.println("" + packageManager.getInstallerPackageName(appPackage));
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onResponse(Call<IncentiveReward> call, Response<IncentiveReward> response) {
        IncentiveReward reward = response.body();
        // HTTP errors and empty bodies stop here, with no reward stored and no notification shown.
        if (!response.isSuccessful() || reward == null) {
            return;
        }
        final SharedPreferences preferences = mContext.getSharedPreferences("CP_DATE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        // For a type outside 0–2 nothing is written, but apply still runs and the default days
        // message is shown.
        switch (this.type) {
            case 0:
                // Only the duration case takes its value from the server reply; hints and jalebies
                // use the amounts read from the "Incentive" preferences in onReceive.
                editor.putLong("duration", reward.duration);
                break;
            case 1:
                editor.putLong("hints", mHints);
                break;
            case 2:
                editor.putLong("jalebies", mJalebies);
                break;
        }
        editor.apply();
        showNotification(this.type);
    }

    private void showNotification(int type) {
        String desc;
        switch (type) {
            case 0:
                // The day count comes from mDuration in milliseconds, as getNumberOfDays computes
                // it.
                desc = String.format(Locale.getDefault(), "You have earned %d days of Ads Free version", getNumberOfDays());
                break;
            case 1:
                desc = String.format(Locale.getDefault(), "You have earned %d hints", mHints);
                break;
            case 2:
                desc = String.format(Locale.getDefault(), "You have earned %d jalebies", mJalebies);
                break;
            default:
                desc = String.format(Locale.getDefault(), "You have earned %d days of Ads Free version", getNumberOfDays());
        }

        showNotification(desc);
    }

    @Override
    public void onFailure(Call<IncentiveReward> call, Throwable t) {
        System.out.println("failed");
    }

    public void showNotification(String desc) {
        // The fixed id makes each new reward notification replace the previous one; it is also the
        // PendingIntent request code.
        int notificationId = 1016;

        // Tapping the notification opens the launch activity of this fixed package.
        Intent open = mContext.getPackageManager().getLaunchIntentForPackage("com.briberex.jalebi");
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, notificationId, open, PendingIntent.FLAG_IMMUTABLE);

        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_stat_silhoutte_512)
                .setLargeIcon(bitmap)
                .setContentTitle("Congratulations.")
                .setContentText(desc);
        builder.setContentIntent(contentIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        // The notification is removed once it is tapped.
        builder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(notificationId, builder.build());
    }


    private long getNumberOfDays() {
        // This is 86,400,000 ms, which fits in an int. Integer division drops part days:
        // 604,800,000 gives 7, and 129,600,000 (1.5 days) gives 1.
        long msInDay = 1000 * 60 * 60 * 24;
        return mDuration/msInDay;
    }
}
