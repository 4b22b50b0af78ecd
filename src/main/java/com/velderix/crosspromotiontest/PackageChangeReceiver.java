package com.velderix.crosspromotiontest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Records every newly added package under "installedpackage"+name in the shared "CrossPromotion"
 * preferences.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    String installedPackageName;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Only PACKAGE_ADDED is handled. A null action would throw here.
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            Log.e("libtest","INSTALLED PACKAGE NAME::"+extractPackageName(intent.getData().toString()+getApplicationName(ctx, intent.getData().toString(), PackageManager.GET_UNINSTALLED_PACKAGES)));
            // The data URI reads "package:com.x". Looking up that full string as a package name
            // fails, so "(unknown)", 9 characters, is appended. Stripping 8 leading and 9 trailing
            // characters then leaves "com.x".
            installedPackageName = extractPackageName(intent.getData().toString()+getApplicationName(ctx, intent.getData().toString(), PackageManager.GET_UNINSTALLED_PACKAGES));
            AdService.packageInstalled(ctx, installedPackageName);

            sharedpreferences = ctx.getSharedPreferences("CrossPromotion", Context.MODE_PRIVATE);
            editor = sharedpreferences.edit();

            editor.putString("installedpackage"+installedPackageName,installedPackageName);
            editor.commit();
        }
    }

    private String getApplicationName(Context context, String data, int flag) {
        final PackageManager pckManager = context.getPackageManager();
        ApplicationInfo applicationInformation;
        try {
            applicationInformation = pckManager.getApplicationInfo(data, flag);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInformation = null;
        }
        // Falls back to "(unknown)" when the lookup fails. The name extraction above depends on
        // this string's length of 9.
        return (String) (applicationInformation != null ? pckManager.getApplicationLabel(applicationInformation) : "(unknown)");
    }

    // Strips the leading "package:" prefix and a trailing 9-character suffix
    public String extractPackageName(String s) {
        // Inputs shorter than 17 characters make substring throw. Null and empty strings are
        // returned as they are.
        return (s == null || s.length() == 0)
                ? s
                : (s.substring(8, s.length() -9));
    }
}
