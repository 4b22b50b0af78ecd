package com.velderix.crosspromotiontest;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

/**
 * Polls for a reported install over a fixed window and grants a reward when the installed package
 * was earlier registered under "package"+name.
 */
public class AdService extends Service {

    String packageName = "";
    /**
     * Polling lasts 600000 ms, which is 10 minutes, with a tick every 60000 ms, which is 1 minute.
     * That gives about 10 checks.
     */
    long duration = 600000;
    long timeInterval = 60000;
    CountDownTimer cdt;

    /**
     * Static, so packageInstalled can set it without a service instance. The ticking timer reads
     * it.
     */
    static String installedPackageName;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Toast.makeText(this, "Service Created", Toast.LENGTH_LONG).show();
    }

    public static void packageInstalled(Context context,String instPackageName){
           installedPackageName = instPackageName;
    }

    /**
     * onStart is the older entry point that the default onStartCommand forwards to.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A sticky restart after the process was killed brings no intent, so nothing to watch.
        if (intent == null) {
            stopSelf(startId);
            return;
        }
        Toast.makeText(this, "Service onStart", Toast.LENGTH_LONG).show();
        sharedPreferences = getSharedPreferences("CrossPromotion", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        packageName = intent.getStringExtra("packageName");
        // Restarting the service cancels any running timer and starts a fresh 10-minute window.
        counter(duration,timeInterval);

        // Registers the package as awaiting install. onTick only rewards packages found under this
        // key.
        editor.putString("package"+packageName,packageName);
        editor.commit();

        Log.e("testpack","packageName : "+intent.getStringExtra("packageName"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "Service onStartCommand", Toast.LENGTH_LONG).show();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e("libtest","SERVICE DESTROYED..");
        Toast.makeText(this, "Service Stopped", Toast.LENGTH_LONG).show();
        if (cdt != null) {
            cdt.cancel();
        }
        super.onDestroy();
    }

    public void counter(long  time, long interval){
        // At most one timer runs per service instance, so any previous countdown is cancelled
        // first.
        if(cdt != null){
            Log.e("test","cdt having something"+cdt);
            cdt.cancel();
        }else{
            Log.e("test","cdt cdt is null"+cdt);
        }

        cdt = new CountDownTimer(time, interval) {

            public void onTick(long millisUntilFinished) {
                // This skips a tick with under one second left, since integer division makes it 0.
                if(millisUntilFinished/1000 != 0){
                    Log.e("test","time intervel"+millisUntilFinished+installedPackageName);
                    if(installedPackageName != null){
                        // A reward is granted only if the package was registered by onStart.
                        // Removing the key on success means each install rewards once.
                        if(installedPackageName.equals(sharedPreferences.getString("package"+installedPackageName, null))){
                            CrossPromotionAds.getInstance().adRewarded(0);
                            editor.remove("package"+installedPackageName);
                            // Records the package as installed under the same key that
                            // PackageChangeReceiver writes.
                            editor.putString("installedpackage"+installedPackageName,installedPackageName);
                            editor.commit();
                        }
                    }
                }
            }

            public void onFinish() {
                Log.e("test","time intervel: onFinish");
                cdt.cancel();
                stopSelf();
            }
        }.start();
    }
}
