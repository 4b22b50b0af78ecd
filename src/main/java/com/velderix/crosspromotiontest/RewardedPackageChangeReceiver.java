/*
 * Handles package-install broadcasts. It extracts the new package's name and passes it to
 * RewardedAdService. It also stores it in the "CrossPromotion" preferences under
 * "installedpackage" plus the name, where the catalogue fetch looks it up to drop that app from
 * later ads.
 */
package com.velderix.crosspromotiontest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class RewardedPackageChangeReceiver extends BroadcastReceiver {


    String installedPackageName;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;


    @Override
    public void onReceive(Context ctx, Intent intent) {


        // Other broadcast actions delivered here are ignored.
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            // Called once the package_added action arrives
            Log.e("libtest","INSTALLED PACKAGE NAME::"+extractPackageName(intent.getData().toString()+getApplicationName(ctx, intent.getData().toString(), PackageManager.GET_UNINSTALLED_PACKAGES)));
            // The intent data is "package:<name>" and, when the app label cannot be resolved,
            // "(unknown)" is appended; extractPackageName strips 8 characters at the front and 9
            // at the end.
            installedPackageName = extractPackageName(intent.getData().toString()+getApplicationName(ctx, intent.getData().toString(), PackageManager.GET_UNINSTALLED_PACKAGES));
            RewardedAdService.packageInstalled(ctx, installedPackageName);

            sharedpreferences = ctx.getSharedPreferences("CrossPromotion", Context.MODE_PRIVATE);
            editor = sharedpreferences.edit();


            // Each package gets its own key, so several installs are kept side by side.
            editor.putString("installedpackage"+installedPackageName, installedPackageName);
            editor.commit();
        }
    }


    private String getApplicationName(Context context, String data, int flag) {

        final PackageManager pckManager = context.getPackageManager();
        ApplicationInfo applicationInformation = null;
        try {
            applicationInformation = pckManager.getApplicationInfo(data, flag);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        // Returns the app label when the lookup succeeds, otherwise "(unknown)".
        return (String) ((applicationInformation != null) ? pckManager.getApplicationLabel(applicationInformation) : "(unknown)");
    }


    /**
     * Example: "package:com.example.app(unknown)" drops 8 leading and 9 trailing characters,
     * giving "com.example.app". A null or empty string is returned unchanged.
     */
    public String extractPackageName(String s) {
        return (s == null || s.length() == 0)
                ? s
                : (s.substring(8, s.length() - 9));
    }

}
