/*
 * Shows an ad image passed in the launching Intent and lets the user share it with a share URL,
 * through a chooser sheet, two fixed app packages or the Facebook share dialog. onCreate decodes
 * the image bytes, reads imageName, shareURL and languageId, and wires the buttons; each of the
 * four share buttons bumps count and logs ShareImageShared to Firebase Analytics. Image shares
 * save the bitmap to the gallery through MediaStore and send it only when the write-storage
 * permission is granted, otherwise they request it. Leaving while count is still zero logs
 * ShareImageSkiped.
 */
package com.velderix.sharegamepromotion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.briberex.jalebi.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class InGameAdActivity extends Activity {

    /**
     * Number of share-button taps; onBackPressed logs the skip event only while it is zero. It
     * counts taps, not completed shares.
     */
    int count = 0;
    /**
     * Null until adClick builds the sheet, which is why onBackPressed checks it before reading its
     * state.
     */
    private BottomSheetBehavior mSheetBehavior;
    private GridView mBottomSheet;
    private ImageView mImageView;
    /**
     * Filled by adClick; the grid's item click looks up the tapped position in this list.
     */
    private List<ResolveInfo> resolveInfos;
    private FirebaseAnalytics mFirebaseAnalytics;
    String imageName, shareURL;
    /**
     * Holds -1 when the Intent has no languageId, and getGamelanguage turns that into an empty
     * string.
     */
    int languageId;

    ShareDialog shareDialog;
    AppAdapter installedAppAdapter;

    List<AppList> appResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharead_template);

        mBottomSheet = findViewById(R.id.bottom_sheet);
        shareDialog = new ShareDialog(InGameAdActivity.this);
        // Precondition: the Intent must carry bitmap_ADBg, since its length is read without a null
        // check.
        byte[] byteArray = getIntent().getByteArrayExtra("bitmap_ADBg");
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        imageName = getIntent().getStringExtra("imageName");
        shareURL = getIntent().getStringExtra("shareURL");
        languageId =  getIntent().getIntExtra("languageId",-1);
        mImageView = findViewById(R.id.ad_image);
        mImageView.setImageBitmap(bmp);

        Button shareBtn = findViewById(R.id.button);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // count and the event are recorded even when adClick only requests the permission.
                adClick();
                count++;
                postFirebaseEvent("ShareImageShared", imageName, getGamelanguage(languageId));
            }
        });

        TextView textCancel = findViewById(R.id.popupcancel);
        // The cancel label is an X drawn at 1.5 times the normal text size.
        SpannableString s = new SpannableString("X");
        s.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(), 0);
        textCancel.setText(s);
        
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the cancel label hides an open sheet and logs a
                // skip exactly as the back key does.
                InGameAdActivity.this.onBackPressed();
            }
        });

        Button wtsAppBtn = this.findViewById(R.id.button_whatsapp);
        wtsAppBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares the saved image and URL straight to that package, bypassing the chooser
                // sheet.
                sharecontent("com.whatsapp");
                count++;
                postFirebaseEvent("ShareImageShared", imageName, getGamelanguage(languageId));
            }
        });
        Button instaBtn = this.findViewById(R.id.button_instagram);
        instaBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharecontent("com.instagram.android");
                count++;
                postFirebaseEvent("ShareImageShared", imageName, getGamelanguage(languageId));
            }
        });

        Button facebookBtn = this.findViewById(R.id.button_facebook);
        facebookBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares only the URL, through the share dialog.
                sharecontentFacebook("com.facebook.katana");
                count++;
                postFirebaseEvent("ShareImageShared", imageName, getGamelanguage(languageId));
            }
        });

        // mFirebaseAnalytics must be set before any postFirebaseEvent call; the view event right
        // below relies on this order, and button events come later.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        postFirebaseEvent("ShareImageViewed", imageName, getGamelanguage(languageId));
    }

    @Override
    public void onBackPressed() {
        // A collapsed sheet is hidden first, so one back press closes the sheet and the next
        // leaves the screen.
        if (mSheetBehavior != null && mSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            mSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            // Logs the skip only when no share button was tapped during this visit.
            if (count == 0) {
                postFirebaseEvent("ShareImageSkiped", imageName, getGamelanguage(languageId));
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero animation resources switch off the transition when the screen pauses.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Request code 1 is the value onRequestPermissionsResult switches on.
     */
    public void requestPermission() {
        if (!checkPermission_WriteExternal()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    int WriteExternal = grantResults[0];
                }
            }
        }
    }

    /**
     * Reports whether WRITE_EXTERNAL_STORAGE is granted; both image share paths, adClick and
     * sharecontent, check it before sending.
     */
    public boolean checkPermission_WriteExternal() {
        int WriteExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return WriteExternal == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Function to share the ad as an image to an app picked from a BottomSheet View
     * This uses BottomSheet to inflate the list of Apps installed on the device that can receive it.
     */

    public void adClick() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Decodes the Intent image afresh on each tap rather than reusing the one shown in
        // onCreate.
        byte[] byteArray = getIntent().getByteArrayExtra("bitmap_ADBg");
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // insertImage adds the bitmap to the gallery titled Title and returns its content URI as a
        // string, or null when the insert fails; this runs before the permission check.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "Title", null);

        if (checkPermission_WriteExternal()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            // Uri.parse throws on a null path, so the empty catch leaves the Intent with the URL
            // text only, as the null check in sharecontent does.
            try {
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            } catch (Exception e) {

            }

            share.putExtra(Intent.EXTRA_TEXT, shareURL);

            appResult = new ArrayList<AppList>();
            // Lists every activity that accepts an image/png ACTION_SEND; these become the sheet's
            // cells.
            resolveInfos = getPackageManager().queryIntentActivities(share, 0);

            for (ResolveInfo resolveInfo : resolveInfos) {
                // An app whose icon or label fails to load is logged and skipped in appResult,
                // while resolveInfos still keeps it.
                try {
                    Drawable icon = resolveInfo.activityInfo.applicationInfo.loadIcon(getPackageManager());
                    String applicationName =
                            resolveInfo.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                    appResult.add(new AppList(applicationName, icon));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            installedAppAdapter = new AppAdapter(this, appResult);
            mBottomSheet.setAdapter(installedAppAdapter);
            // Shifts the sheet down by the status bar height in pixels, or by 0 when that height
            // is unknown.
            mBottomSheet.setTranslationY(getStatusBarHeight());
            // BottomSheetBehavior.from throws unless the grid's layout params carry a
            // BottomSheetBehavior, so the layout must attach one.
            mSheetBehavior = BottomSheetBehavior.from(mBottomSheet);

            // Only a hidden sheet is raised to collapsed; a sheet already showing keeps its state
            // on repeated taps.
            if (mSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            // Each adClick call installs a new callback, so first becomes true again on every tap.
            mSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                boolean first = true;

                @Override
                public void onStateChanged(@NonNull View view, int newState) {

                }

                @Override
                public void onSlide(@NonNull View view, float slideOffset) {
                    // only the first slide adjusts the sheet's offset
                    if (first) {
                        first = false;
                        // Sets an absolute 10 pixels, replacing the status-bar offset from above
                        // rather than adding to it.
                        view.setTranslationY(10);
                    }
                }
            });

            mBottomSheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // position indexes resolveInfos, matching the grid's cells when every icon and
                    // label loaded.
                    String packageName = resolveInfos.get(position).activityInfo.applicationInfo.packageName;
                    // Facebook gets the URL as link content through the share dialog instead of
                    // the image Intent.
                    if (packageName.contains("com.facebook.katana")) {
                        {
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(shareURL))
                                    .build();
                            shareDialog.show(content);
                        }
                    } else {
                        // setPackage changes the Intent in place and sends it straight to the
                        // chosen app.
                        startActivity(share.setPackage(packageName));
                    }

                    // The sheet is hidden after either path.
                    mSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });
        } else {
            requestPermission();
        }
    }

    /**
     * Looks up the system dimen status_bar_height by name; getIdentifier returns 0 when it is
     * absent, and the method then returns 0.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * posts firebase event with image name and language
     *
     * @param imageName name of the shared image
     * @param language   name of the language for which image is shared
     */
    public void postFirebaseEvent(String eventname, String imageName, String language) {
        // eventname is one of ShareImageViewed, ShareImageShared or ShareImageSkiped in this
        // class; parameters use the keys Image and language.
        Bundle params = new Bundle();
        params.putString("Image", imageName);
        params.putString("language", language);
        mFirebaseAnalytics.logEvent(eventname, params);
    }

    /**
     * Function to share the ad as an image to the app with the given package name
     * if that app is installed.
     */

    public void sharecontent(String appName) {
        // appName is a package name; when that package is missing, only a toast is shown and
        // nothing is saved or sent.
        if (isPackageInstalled(InGameAdActivity.this, appName)) {
            if (checkPermission_WriteExternal()) {
                // Like adClick, decodes the Intent image and inserts a gallery copy on each tap,
                // so repeated taps add repeated gallery entries.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] byteArray = getIntent().getByteArrayExtra("bitmap_ADBg");
                Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                String path = MediaStore.Images.Media.insertImage(InGameAdActivity.this.getContentResolver(), bmp, "Title", null);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                // The path is null when the gallery insert fails; the URL is then shared alone.
                if (path != null) {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                }
                share.putExtra(Intent.EXTRA_TEXT, shareURL);
                // setPackage sends the Intent straight to that app with no chooser.
                InGameAdActivity.this.startActivity(share.setPackage(appName));
            } else {
                requestPermission();
            }
        } else {
            Toast.makeText(InGameAdActivity.this, "Application not installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Function to share the share URL to Facebook as link content through the share dialog.
     */

    public void sharecontentFacebook(String appName) {
        // Needs no storage permission, since only the URL is shared.
        if (isPackageInstalled(InGameAdActivity.this, appName)) {
            {
                // Uri.parse throws on null, so shareURL must be present in the Intent.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareURL))
                        .build();
                shareDialog.show(content);
            }
        } else {
            Toast.makeText(InGameAdActivity.this, "Application not installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, which maps to false.
     */
    public boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Maps languageId 0 to 9 onto upper-case language names for the analytics events; for example
     * 3 gives HINDI, and any other value, including the default -1, gives an empty string.
     */
    public String getGamelanguage(int languageIndex){

        switch (languageIndex) {
            case 0:
                return "ENGLISH";
            case 1:
                return "BANGLA";
            case 2:
                return "GUJARATI";
            case 3:
                return "HINDI";
            case 4:
                return "KANNADA";
            case 5:
                return "MALAYALAM";
            case 6:
                return "MARATHI";
            case 7:
                return "ODIA";
            case 8:
                return "TAMIL";
            case 9:
                return "TELUGU";
            default:
                return "";
        }
    }
}
