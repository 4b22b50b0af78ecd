package com.velderix.crosspromotiontest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Full-screen ad screen launched by CrossPromotionAds.showAd. It reads every ad field from intent
 * extras and reports closing, opening and clicks back through the CrossPromotionAds singleton.
 */
public class AdActivity extends Activity {

    static String installedPackageName;
    String URL_app, packageName, orientation;
    int reward;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    PackageManager packageMngr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.reward_template_8);

        //===============SHARED PREFERENCES====
        sharedPref = getSharedPreferences("CrossPromotion", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        packageMngr = getPackageManager();

        //===============SHARED PREFERENCES====

        packageName = getIntent().getStringExtra("packageName");
        URL_app = getIntent().getStringExtra("URL_app");

        orientation = getIntent().getStringExtra("orientation");
        // The orientation extra is stored but not applied here. The screen is always locked to
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //========REWARD=========
        if(getIntent().getStringExtra("reward").equals("")){
            reward = 0;
        }else{
            reward = Integer.parseInt(getIntent().getStringExtra("reward"));
        }
        //========REWARD=========

        //========AD BACKGROUND===============
        byte[] byteArray_ADBg = getIntent().getByteArrayExtra("bitmap_ADBg");
        // The bitmap arrives as PNG bytes that showAd compresses. A missing extra makes
        // byteArray_ADBg null, and reading its length throws.
        Bitmap bitmap_ADBg = BitmapFactory.decodeByteArray(byteArray_ADBg, 0, byteArray_ADBg.length);
        RelativeLayout relative_Adbg = findViewById(R.id.image_adbg);
        BitmapDrawable dr = new BitmapDrawable(bitmap_ADBg);
        relative_Adbg.setBackgroundDrawable(dr);
        // Tapping anywhere on the background counts as a click, the same as the install button.
        relative_Adbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             adClick();
            }
        });
        //========AD BACKGROUND===============

        //========APP ICON ===============
        byte[] byteArray_Icon = getIntent().getByteArrayExtra("byteArray_Icon");
        // The icon is decoded but the result is not kept or shown anywhere on this screen.
        BitmapFactory.decodeByteArray(byteArray_Icon, 0, byteArray_Icon.length);
        //========APP ICON ===============

        //========APP NAME ===============
        String appName = getIntent().getStringExtra("appName");
        TextView mtextAppName= findViewById(R.id.text_appname);
        // Prepending "" turns a null appName into the text "null" rather than passing null to
        // setText.
        mtextAppName.setText(""+appName);
        //========APP NAME ===============

        //========INSTALL BUTTON===============
        Button mbuttonInstall = findViewById(R.id.button_install);
        // The label is only switched to "Play Now" when the promoted package is already on the
        // device. Otherwise the layout's own label stays.
        if(isPackageInstalled(packageName, packageMngr)){
            mbuttonInstall.setText("Play Now");
        }
        mbuttonInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              adClick();
            }
        });
        //========INSTALL BUTTON===============

        //========NO THANKS BUTTON===============
        Button mbuttonNoThanks = findViewById(R.id.button_nothanks);
        mbuttonNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getInstance never returns null, so this check always passes. adClosed still
                // needs a listener set on the singleton.
                if(CrossPromotionAds.getInstance() != null){
                    CrossPromotionAds.getInstance().adClosed();
                }
                finish();
            }
        });
        //========NO THANKS BUTTON===============
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity, so the later finish() call has no
        // further effect.
        super.onBackPressed();
        if(CrossPromotionAds.getInstance() != null){
            CrossPromotionAds.getInstance().adClosed();
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any exception from adOpened is swallowed, including the one thrown when no listener has
        // been set.
        try{
            CrossPromotionAds.getInstance().adOpened();
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero animations suppress the exit transition, matching the zero transition used when
        // showAd opens this screen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Treats the package as installed only if PackageManager knows it. NameNotFoundException maps
     * to false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Has three outcomes. An installed app is launched. A first click on a missing app stores a
     * "clicked" marker, grants the ad's reward and opens the store URL. Later clicks open the URL
     * with no reward. Both start AdService to watch for the install.
     */
    public void adClick(){
        if(isPackageInstalled(packageName, packageMngr)){
            CrossPromotionAds.getInstance().adLeftApplication();
            // getLaunchIntentForPackage can return null for a package without a launcher activity,
            // and startActivity would then throw.
            Intent launchIntent = packageMngr.getLaunchIntentForPackage(packageName);
            // This branch does not finish the ad screen, unlike the two browser branches.
            startActivity(launchIntent);
        }else{
            // The key "clicked"+packageName holds the package name itself, so equality means this
            // package was clicked before.
            if(packageName.equals(sharedPref.getString("clicked"+packageName, null))){
                CrossPromotionAds.getInstance().adLeftApplication();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_app));
                startActivity(browserIntent);
                startService(new Intent(this, AdService.class).putExtra("packageName", packageName));
                finish();
            }else {
                editor.putString("clicked"+packageName,packageName);
                // commit writes synchronously, so the marker is on disk before the browser is
                // opened.
                editor.commit();
                CrossPromotionAds.getInstance().adLeftApplication();
                CrossPromotionAds.getInstance().adRewarded(reward);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_app));
                startActivity(browserIntent);
                startService(new Intent(this, AdService.class).putExtra("packageName", packageName));
                finish();
            }
        }
    }
}
