/*
 * Application class that sets the Facebook app id before the framework's onCreate runs. It then
 * records itself as the shared instance and starts AppsFlyer with a conversion listener.
 */
package com.briberex.jalebi;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;

import java.util.Map;

public class JalebiApplication extends MultiDexApplication {

    private static JalebiApplication mInstance;
    private  static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Returns the instance stored by onCreate once that has run; synchronized so concurrent
     * callers see one field value.
     */
    public static synchronized JalebiApplication getInstance() {
        if (mInstance == null) {
            mInstance = new JalebiApplication();
        }
        return mInstance;
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so the id is in place ahead of everything else in this
        // startup.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        super.onCreate();
        mInstance = this;
        setAppsFlyerDevKey();
    }


    private void setAppsFlyerDevKey() {
        // All four attribution callbacks are empty, so conversion and attribution results arrive
        // but are ignored.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };
        // init is called before startTracking, and both calls go to the same AppsFlyerLib
        // singleton.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }
}
