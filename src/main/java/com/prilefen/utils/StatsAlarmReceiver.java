/*
 * On each alarm broadcast, queues a work intent for BgUploadService carrying the app's files
 * directory path under the "path" extra. If queueing throws, the message goes to Crashlytics and a
 * "bguploadtrycatch" counter goes through StatsController.
 */
package com.prilefen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.support.v4.app.BgUploadService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prilefen.StatsController;

public class StatsAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BG_UPLOAD_SERVICE","reached time interval, starting background upload service");
        Intent workInt = new Intent();
        workInt.putExtra("path", context.getApplicationContext().getFilesDir().getPath());
        try
        {
            // The catch stops a failure here from escaping onReceive, where an uncaught exception
            // would crash the app process.
            BgUploadService.enqueueWork(context,workInt);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            StatsController.statsCountBackground("bguploadtrycatch", 1,
                    "onreceive", "StatsAlarmReceiver",
                    "android","","");
        }

    }

}
