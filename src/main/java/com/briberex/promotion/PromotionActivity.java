/*
 * Shows a promotion screen built from the language-specific PromotionElements in the intent's
 * "response" extra: a video, a close button and an action button, with texts and colors from that
 * data. Both buttons log a CP_CONVERSION analytics event carrying the campaign and the tapped
 * button's text. The action button then triggers a native popup on the Cocos2d-x GL thread, opens
 * a URL, or starts sharing. Sharing relies on state prepared in onCreate: a send intent, the apps
 * that accept it with a grid of them, and a share image that a background thread downloads into
 * mBitmapShare.
 */
package com.briberex.promotion;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.briberex.jalebi.NativeCall;
import com.briberex.jalebi.R;

import id.zalmeren.yuuplayer.YuuPlayer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Extends the YouTube base activity so YouTubePlayerView can be initialized here, and receives
 * that player's initialization result itself.
 */
public class PromotionActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {
    private YuuPlayer mYuuPlayer;
    private ImageView mImagePromo;
    private Button mButtonAction, mButtonClose;
    private BottomSheetBehavior bottomSheetBehavior;
    private YouTubePlayerView mYouTubePlayerView;
    private String videoUrl, action_new, shareimageurl;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Built once in onCreate; promotionShare later adds the image stream, and each grid tap sets
     * the target package on this same object.
     */
    Intent shareIntent;
    private GridView gridview;
    PromoDataResponse dataResponse;
    /**
     * Kept in the same order as mInstalledApps, so one grid position indexes both lists.
     */
    private List<ResolveInfo> resolveInfos;
    private final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    ArrayList<InstalledApps> mInstalledApps = new ArrayList<>();
    /**
     * Written by the background download thread and read on the main thread; volatile, so the
     * main thread sees the downloaded image.
     */
    private volatile Bitmap mBitmapShare = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_promotion_dialog);
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.layout_bottom_sheet));

        // Each getResponse call below re-reads the language preference and picks the matching
        // element from this object.
        dataResponse=(PromoDataResponse) getIntent().getSerializableExtra("response");
        action_new = PromoDataResponse.getResponse(dataResponse).action_new;
        shareimageurl = PromoDataResponse.getResponse(dataResponse).shareimageurl;

        videoUrl = PromoDataResponse.getResponse(dataResponse).video_url;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mYouTubePlayerView = findViewById(R.id.youtube_player);
        mYuuPlayer = findViewById(R.id.yuu_player);

        if (!TextUtils.isEmpty(videoUrl)) {
            // The YouTube player is used only when the YouTube app is installed and enabled;
            // because && short-circuits, isPackageEnabled runs only after the install check
            // passes. Otherwise YuuPlayer is shown and given the same value as its initial video
            // id.
            if (isPackageInstalled(YOUTUBE_PACKAGE_NAME) && isPackageEnabled(YOUTUBE_PACKAGE_NAME)) {
                mYouTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
                mYouTubePlayerView.setVisibility(View.VISIBLE);
                mYuuPlayer.setVisibility(View.GONE);
            } else {
                mYouTubePlayerView.setVisibility(View.GONE);
                mYuuPlayer.setVisibility(View.VISIBLE);
                mYuuPlayer.init_videoid = videoUrl;
            }
        }
        mImagePromo = findViewById(R.id.image_promotion);
        // Tapping the image performs the action button's click, so it logs the same event and runs
        // the same action.
        mImagePromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonAction.performClick();
            }
        });
        // Shared by both buttons: the campaign stays fixed, while PERAM_ACTION is overwritten by
        // whichever button is tapped.
        final Bundle bundle = new Bundle();
        bundle.putString("PERAM_CAMPAIGN", PromoDataResponse.getResponse(dataResponse).campaign);


        mButtonClose = findViewById(R.id.button_close);
        mButtonClose.setText(PromoDataResponse.getResponse(dataResponse).clsbuttontext);
        // Color strings must be in a form Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // it throws IllegalArgumentException and onCreate stops here.
        mButtonClose.setBackgroundColor(Color.parseColor(PromoDataResponse.getResponse(dataResponse).clsbuttoncolor));
        mButtonClose.setTextColor(Color.parseColor(PromoDataResponse.getResponse(dataResponse).clsbuttontextcolor));
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString("PERAM_ACTION",
                        PromoDataResponse.getResponse(dataResponse).clsbuttontext);
                mFirebaseAnalytics.logEvent("CP_CONVERSION", bundle);
                // Calls the base back handling directly, because this class's onBackPressed only
                // hides the bottom sheet and never closes the screen.
                PromotionActivity.super.onBackPressed();
            }
        });
        mButtonAction = findViewById(R.id.button_action);
        mButtonAction.setBackgroundColor(Color.parseColor(PromoDataResponse.getResponse(dataResponse).actbuttoncolor));
        mButtonAction.setText(PromoDataResponse.getResponse(dataResponse).actbuttontext);
        mButtonAction.setTextColor(Color.parseColor(PromoDataResponse.getResponse(dataResponse).actbuttontextcolor));
        mButtonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString("PERAM_ACTION",
                        PromoDataResponse.getResponse(dataResponse).actbuttontext);
                mFirebaseAnalytics.logEvent("CP_CONVERSION", bundle);
                // Codes are compared case-sensitively, and action_new must not be null. A code
                // matching none of the branches logs the event and leaves the screen open.
                if (action_new.equals("DC")) {
                    // The popup runs on the GL thread, and the screen closes right after posting
                    // it, without waiting for it to run.
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            NativeCall.showDailychallenge();
                        }
                    });
                    PromotionActivity.super.onBackPressed();
                } else if (action_new.equals("SHOP_JALEBI")) {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            NativeCall.showBuyCoinsPopUp();
                        }
                    });

                    PromotionActivity.super.onBackPressed();
                } else if (action_new.equals("FREE_JALEBI")) {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            NativeCall.showFreeCoinsPopUp();
                        }
                    });

                    PromotionActivity.super.onBackPressed();
                } else if (action_new.equals("SHOP_HINTS")) {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            NativeCall.showFreeHintsPopUp();
                        }
                    });

                    PromotionActivity.super.onBackPressed();
                } else if (action_new.equals("SHARE")) {
                    // Sharing keeps the screen open; it closes once an app is picked in the grid.
                    promotionShare();
                } else if (action_new.equals("URL")) {
                    openUrl(PromoDataResponse.getResponse(dataResponse).action_url);
                    PromotionActivity.super.onBackPressed();
                }
            }
        });
        // The user property is set only when the flag is true, with upname as the key and upvalue
        // as the value.
        if (PromoDataResponse.getResponse(dataResponse).userproperty) {
            mFirebaseAnalytics.setUserProperty(PromoDataResponse.getResponse(dataResponse).upname,
                    PromoDataResponse.getResponse(dataResponse).upvalue);
        }
        // The activities that can handle this action and type are queried below and fill the share
        // grid.
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        // Text and URL are joined by a newline; a null part appears as the text "null".
        shareIntent.putExtra(Intent.EXTRA_TEXT, PromoDataResponse.getResponse(dataResponse).sharetext
                + "\n" + PromoDataResponse.getResponse(dataResponse).shareurl);

        // The grid position maps directly to this list's index; an app whose icon or label fails
        // is still listed in mInstalledApps, without them, so the two lists stay aligned.
        resolveInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo ri : resolveInfos) {
            Drawable icon = null;
            String appName = "";
            try {
                icon = ri.activityInfo.applicationInfo.loadIcon(getPackageManager());
                appName = ri.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mInstalledApps.add(new InstalledApps(appName, icon));
        }

        gridview = findViewById(R.id.gridview_apps);
        gridview.setAdapter(new GridAdapter(PromotionActivity.this, mInstalledApps));

        // Usually returns before the download finishes; the thread fills mBitmapShare in later.
        getShareImageBitmap(shareimageurl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, such as after the permission
        // dialog, so the sheet starts hidden each time.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Without storage permission, a tap only asks for it, and the user must tap again once it is
     * granted. With permission, each tap toggles the sheet and inserts the image into the media
     * store again.
     */
    private void promotionShare() {
        // Check whether the storage permission is already granted or not.
        if (!checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            requestPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            // If the download has not finished or has failed, the bitmap shown in mImagePromo is
            // used instead; its drawable must be a BitmapDrawable for the cast.
            if (mBitmapShare == null) {
                mBitmapShare = ((BitmapDrawable) mImagePromo.getDrawable()).getBitmap();
            }
            // insertImage returns the new image's content URI as a string, or null when the insert
            // fails.
            String savedImageURL = MediaStore.Images.Media.insertImage(
                    getContentResolver(),
                    mBitmapShare,
                    "Title",
                    null
            );
            // A failed insert shares the text alone.
            Uri savedImageURI = savedImageURL == null ? null : Uri.parse(savedImageURL);
            shareIntent.putExtra(Intent.EXTRA_STREAM, savedImageURI);

            // Replaced on each share tap; until the first one, grid taps do nothing.
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes resolveInfos directly, matching the cell built from
                    // mInstalledApps at the same index.
                    String pkg = resolveInfos.get(position).activityInfo.applicationInfo.packageName;
                    if (shareIntent == null) {
                        return;
                    }
                    // This package receives a link through the imported share dialog instead of
                    // the intent; the link is shareimageurl, or image when shareimageurl is null.
                    if (pkg.equals("com.facebook.katana")) {

                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(shareimageurl == null ?
                                        PromoDataResponse.getResponse(dataResponse).image : shareimageurl))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(PromotionActivity.this);
                        shareDialog.show(linkContent);
                    } else {
                        // setPackage sends the intent straight to the tapped app with no chooser,
                        // and it stays set on the shared intent until the next tap replaces it.
                        startActivity(shareIntent.setPackage(pkg));
                    }
                    PromotionActivity.super.onBackPressed();
                }
            });
        }
    }

    /**
     * Opens the URL with whatever app handles ACTION_VIEW for it; if none does, startActivity
     * throws ActivityNotFoundException.
     */
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Override onBackPressed in order to prevent the dialog from getting removed.
     */
    @Override
    public void onBackPressed() {
        // When the sheet is not expanded, back does nothing.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    private boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses request code 1. The answer is not checked here, so promotionShare checks the permission
     * again on its next call.
     */
    private void requestPermission(String permission) {
        if (!checkPermission(permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    /**
     * Returns mBitmapShare as it stands at call time, usually before the thread has finished, so
     * the value is most often null or an earlier bitmap; the fresh result only reaches the field.
     * A null URL starts no thread.
     */
    private Bitmap getShareImageBitmap(final String shareImageUrl) {

        if (shareImageUrl == null) {
            return null;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Download the share image in the background; the stream is closed after.
                        try (InputStream in = new URL(shareImageUrl).openConnection().getInputStream()) {
                            // decodeStream yields null when the data is not a decodable image,
                            // which leaves promotionShare to use its fallback.
                            mBitmapShare = BitmapFactory.decodeStream(in);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, such as a malformed URL or network error, also clears the
                        // field, so promotionShare falls back to the promo image.
                        mBitmapShare = null;
                    }
                }
            }).start();
        }
        return mBitmapShare;
    }

    private boolean isPackageInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Check whether the app is enabled or not
    private boolean isPackageEnabled(String packageName) {
        // Reads the enabled flag from the package's ApplicationInfo; onCreate reaches this only
        // after isPackageInstalled returned true.
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo.enabled;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player already holds its video, so the video is loaded only on a fresh start.
        if (!wasRestored) {
            // videoUrl is passed where the player takes a video id, and the video plays with the
            // minimal control style.
            youTubePlayer.loadVideo(videoUrl);
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // On failure only a toast is shown; the YouTube view stays visible.
        Toast.makeText(this, "Player error", Toast.LENGTH_LONG).show();
    }
}
