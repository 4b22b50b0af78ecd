/*
 * Shows a full-screen rewarded promotion for another app, built from intent extras: the target
 * package name, a store URL, a reward string with a currency multiplier, a background image and a
 * language code that picks the localized description. Taps on the background or the install button
 * go to adClick. It launches the app if it is installed. Otherwise it opens the store URL, grants
 * the reward once per package using a "clicked" key in the "CrossPromotion" preferences, and
 * starts RewardedAdService to watch that package. Opened, closed, left-application and rewarded
 * events are reported to the RewardedCrossPromotionAds singleton.
 */
package com.velderix.crosspromotiontest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class RewardedAdActivity extends Activity {

    static String installedPackageName;
    String packageName;
    PackageManager packageMngr;
    /**
     * Reward amount shown in the description and passed to adRewarded: the reward extra, parsed
     * and then scaled by gameCurrencyValue.
     */
    int reward;
    TextView mtextDescription;
    String description = "Install and get 1000 jalebi.";
    SharedPreferences sharedPref;
    /**
     * Editor on the "CrossPromotion" preferences, through which adClick writes the per-package
     * "clicked" marker.
     */
    SharedPreferences.Editor editor;
    String URL_app;
    String orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.reward_template_9);

        mtextDescription = findViewById(R.id.text_description);
        sharedPref = getSharedPreferences("CrossPromotion", MODE_PRIVATE);
        editor = sharedPref.edit();
        packageMngr = getPackageManager();

        packageName = getIntent().getStringExtra("packageName");
        URL_app = getIntent().getStringExtra("URL_app");
        orientation = getIntent().getStringExtra("orientation");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // An empty reward string counts as 0 and is not parsed.
        if (getIntent().getStringExtra("reward").equals("")) {
            reward = 0;
        } else {
            reward = Integer.parseInt(getIntent().getStringExtra("reward"));
        }

        // For example, reward "50" with gameCurrencyValue 20 gives 1000, and a value of 1 leaves
        // the reward unchanged; a missing extra reads as 0, which zeroes the reward.
        if (getIntent().getIntExtra("gameCurrencyValue", 0) != 1) {
            reward = reward * getIntent().getIntExtra("gameCurrencyValue", 0);
        }

        byte[] byteArray = getIntent().getByteArrayExtra("bitmap_ADBg");
        Bitmap bitmap_ADBg = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        // The whole background is clickable and acts the same as the install button.
        RelativeLayout relative_Adbg = findViewById(R.id.image_adbg);
        Drawable dra = new BitmapDrawable(bitmap_ADBg);
        relative_Adbg.setBackgroundDrawable(dra);
        relative_Adbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adClick();
            }
        });

        byteArray = getIntent().getByteArrayExtra("byteArray_Icon");
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        int label_Language = getIntent().getIntExtra("label_Language", 0);
        getIntent().getStringExtra("appName");

        mtextDescription.setText("" + getString(R.string.description_english, reward));
        // Codes 1 to 10 pick a localized description, each formatted with the reward; any other
        // code, including the default 0, falls back to English.
        switch (label_Language) {
            case 1:
                mtextDescription.setText("" + getString(R.string.description_english, reward));
                break;
            case 2:
                mtextDescription.setText("" + getString(R.string.description_bengali, reward));
                break;
            case 3:
                mtextDescription.setText("" + getString(R.string.description_gujarathi, reward));
                break;
            case 4:
                mtextDescription.setText("" + getString(R.string.description_hindi, reward));
                break;
            case 5:
                mtextDescription.setText("" + getString(R.string.description_kannada, reward));
                break;
            case 6:
                mtextDescription.setText("" + getString(R.string.description_malayalam, reward));
                break;
            case 7:
                mtextDescription.setText("" + getString(R.string.description_marathi, reward));
                break;
            case 8:
                mtextDescription.setText("" + getString(R.string.description_odia, reward));
                break;
            case 9:
                mtextDescription.setText("" + getString(R.string.description_tamil, reward));
                break;
            case 10:
                mtextDescription.setText("" + getString(R.string.description_telugu, reward));
                break;
            default:
                mtextDescription.setText("" + getString(R.string.description_english, reward));
                break;
        }

        final Button mbuttonInstall = findViewById(R.id.button_install);
        // When the target app is already on the device, the same button launches it instead of
        // opening the store, matching the first branch of adClick.
        if (isPackageInstalled(packageName, packageMngr)) {
            mbuttonInstall.setText("Play Now");
        }
        mbuttonInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adClick();
            }
        });

        Button mbuttonNothanks = findViewById(R.id.button_nothanks);
        mbuttonNothanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No thanks reports adClosed only if the singleton exists, then closes the screen
                // without any reward.
                if (RewardedCrossPromotionAds.getInstance() != null) {
                    RewardedCrossPromotionAds.getInstance().adClosed();
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The superclass already finishes the activity; the closing callback still follows, so the
        // game hears about a back-press dismissal.
        super.onBackPressed();
        if (RewardedCrossPromotionAds.getInstance() != null) {
            RewardedCrossPromotionAds.getInstance().adClosed();
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("test", "text view: " + mtextDescription);
        // Any exception, including one from a missing singleton instance, is caught and ignored,
        // so the opened callback never stops the screen from showing.
        try {
            RewardedCrossPromotionAds.getInstance().adOpened();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition when the screen leaves the
        // foreground.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when the package manager finds the name; a NameNotFoundException is how an
     * absent app is detected.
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
     * Takes one of three paths. It launches the installed app, or it reopens the store without a
     * reward when this package was already clicked, or it records the click, rewards and opens the
     * store; both store paths also start RewardedAdService with the package name and close this
     * screen.
     */
    public void adClick() {
        if (isPackageInstalled(packageName, packageMngr)) {
            RewardedCrossPromotionAds.getInstance().adLeftApplication();

            Intent launchIntent = packageMngr.getLaunchIntentForPackage(packageName);
            startActivity(launchIntent);
        } else {
            // A stored "clicked" entry means the reward for this package was already given
            if (packageName.equals(sharedPref.getString("clicked" + packageName, null))) {
                RewardedCrossPromotionAds.getInstance().adLeftApplication();

                // The store still opens and the service still watches for the install, but
                // adRewarded is not called on this path.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_app));
                startActivity(intent);
                startService(new Intent(this, RewardedAdService.class).putExtra("packageName", packageName));
                Toast.makeText(this, "You already rewarded for this game..", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The marker is committed before rewarding, so any later click on this package
                // takes the no-reward branch; for package "pkg" the key is "clickedpkg" and the
                // value is "pkg".
                editor.putString("clicked" + packageName, packageName);
                editor.commit();
                RewardedCrossPromotionAds.getInstance().adLeftApplication();
                // Passes the multiplied amount computed in onCreate.
                RewardedCrossPromotionAds.getInstance().adRewarded(reward);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_app));
                startActivity(intent);
                startService(new Intent(this, RewardedAdService.class).putExtra("packageName", packageName));
                finish();
            }

        }

    }
}
