/*
 * Keeps a ten-minute watch on a promoted package after its store page is opened. Each start
 * records a "package"+name key in the "CrossPromotion" preferences and restarts a CountDownTimer.
 * Once a minute the static installedPackageName, set through packageInstalled, is checked against
 * those keys; a match triggers adRewarded(0) and turns the watch key into an "installedpackage"
 * key. The service stops itself when the timer finishes.
 */
package com.velderix.crosspromotiontest;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class RewardedAdService extends Service {

    String packageName = "";
    /**
     * 600000 ms gives ten minutes of watching, ticked every 60000 ms (one minute).
     */
    long duration = 600000;
    long timeInterval = 60000;
    CountDownTimer cdt;

    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    /**
     * Static so packageInstalled can set it without an instance; every timer tick reads it.
     */
    static String installedPackageName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Toast.makeText(this, "Service Created", Toast.LENGTH_LONG).show();

    }

    /**
     * Only stores the name; the match and the reward happen on the next timer tick.
     */
    public static void packageInstalled(Context context, String instPackageName) {
        installedPackageName = instPackageName;

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A sticky restart after the process was killed brings no intent, so nothing to watch.
        if (intent == null) {
            stopSelf(startId);
            return;
        }
        Toast.makeText(this, "Service onStart", Toast.LENGTH_LONG).show();
        // Must be assigned before the timer starts, because onTick reads these preferences.
        sharedPreferences = getSharedPreferences("CrossPromotion", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        packageName = intent.getStringExtra("packageName");
        // The first tick arrives through the main message queue after this method returns, so the
        // key committed below is already in place when it is checked.
        counter(duration, timeInterval);
        editor.putString("package" + packageName, packageName);
        editor.commit();
        Log.e("testpack", "packageName : " + intent.getStringExtra("packageName"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "Service onStartCommand", Toast.LENGTH_LONG).show();

        // The default implementation forwards to onStart, where the work is done.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        Log.e("libtest", "SERVICE DESTROYED..");
        Toast.makeText(this, "Service Stopped", Toast.LENGTH_LONG).show();
        // Cancelling stops further ticks, so no reward check runs after the service is gone.
        if (cdt != null) {
            cdt.cancel();
        }
        super.onDestroy();
    }

    public void counter(final long time, final long interval) {

        // A new start cancels the running timer and begins a fresh ten-minute window; watch keys
        // from earlier starts stay in preferences and are still matched.
        if (cdt != null) {
            Log.e("test", "cdt having something" + cdt);
            cdt.cancel();
        } else {
            Log.e("test", "cdt cdt is null" + cdt);
        }
        cdt = new CountDownTimer(time, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Skips a tick that comes with less than one second left.
                if (millisUntilFinished / 1000 != 0) {
                    Log.e("test", "time intervel" + millisUntilFinished + installedPackageName);

                    // Reward once an installed package matches one this service is watching
                    if (installedPackageName != null && installedPackageName.equals(sharedPreferences.getString("package" + installedPackageName, null))) {
                        RewardedCrossPromotionAds.getInstance().adRewarded(0);
                        // Removing the watch key keeps the same install from rewarding again on
                        // later ticks.
                        editor.remove("package" + installedPackageName);
                        editor.putString("installedpackage" + installedPackageName, installedPackageName);
                        editor.commit();
                    }
                }
            }

            @Override
            public void onFinish() {
                Log.e("test", "time intervel: onFinish");
                // stopSelf leads to onDestroy, which cancels the timer again.
                cdt.cancel();
                stopSelf();
            }
        }.start();
    }

}
