/*
 * Shows a promotion screen built from intent extras and turns its action button into one of
 * several game actions or a share flow. onCreate reads the extras, labels the two buttons and
 * builds one ACTION_SEND intent. The apps that accept that intent fill a grid inside a bottom
 * sheet. promoAction picks the action from the type string; the share action saves the promotion
 * image, attaches it to that same intent and waits for a grid tap to pick the target app. The
 * sheet is hidden on each resume and toggled by share taps, and back first hides an expanded
 * sheet.
 */
package com.briberex.jalebi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.briberex.promotion.GridAdapter;
import com.briberex.promotion.InstalledApps;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class NotificationActivity extends AppCompatActivity {
    private Button mButtonClose;
    private Button mButtonAction;
    private ImageView mImagePromotion;

    /**
     * This default is overwritten in onCreate by the "type" extra, which is null when the extra is
     * absent.
     */
    private String mType = "10";
    private String mImageURL = "";
    private String mPromotionURL="";
    private String mShareMessage="";
    private String mCloseText="";
    private String mActionText="";

    /**
     * Built once in onCreate and reused by every share; sharePromotion and the grid listener add
     * the image stream and target package to this same object, so values from an earlier tap stay
     * until they are replaced.
     */
    Intent shareIntent;
    /**
     * Holds the apps that accept the share intent, in the same order as mInstalledApps, so one
     * grid position indexes both lists.
     */
    private List<ResolveInfo> resolveInfos;
    ArrayList<InstalledApps> mInstalledApps = new ArrayList<>();

    private BottomSheetBehavior bottomSheetBehavior;
    private GridView gridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Any missing extra leaves its field null; only the two button labels fall back to
        // defaults.
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        mImageURL = intent.getStringExtra("promo_image_url");
        mPromotionURL = intent.getStringExtra("promo_url");
        mShareMessage = intent.getStringExtra("share_message");
        mCloseText = intent.getStringExtra("close_text");
        mActionText = intent.getStringExtra("action_text");

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.layout_bottom_sheet));
        mImagePromotion = findViewById(R.id.image_promotion);
        
        mButtonClose = findViewById(R.id.button_close);
        // For example, with no "close_text" extra the button reads "CLOSE".
        mButtonClose.setText(mCloseText == null ? "CLOSE" : mCloseText);
        mButtonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finish();
            }
        });

        mButtonAction = findViewById(R.id.button_action);
        mButtonAction.setText(mActionText == null ? "OPEN" : mActionText);
        mButtonAction.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
               promoAction(mType);
            }
        });

        // The text extra joins the share message and the promotion URL with a newline, so a
        // message and a link arrive as two lines.
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_TEXT, mShareMessage+"\n"+mPromotionURL);

        // Flags of 0 list every activity that can handle an image/png send, with no extra
        // filtering.
        resolveInfos = getPackageManager().queryIntentActivities(shareIntent, 0);

        // Icon and label failures are logged and the app is listed without them, so one broken
        // app neither stops the grid from being built nor shifts it from resolveInfos.
        for (ResolveInfo resolveInfo : resolveInfos) {
            try {
              Drawable icon = resolveInfo.activityInfo.applicationInfo.loadIcon(getPackageManager());
              String appName = resolveInfo.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString();
              mInstalledApps.add(new InstalledApps(appName, icon));
            } catch (Exception e){
                e.printStackTrace();
                mInstalledApps.add(new InstalledApps("", null));
            }
        }
        gridview = findViewById(R.id.gridview_apps);
        gridview.setAdapter(new GridAdapter(NotificationActivity.this, mInstalledApps));
    }

    // The second character of the type selects the promotion action.
    private void promoAction(String type){
        // For example, type "13" reads the digit 3 and shows the free hints popup; digits other
        // than 0 to 5 match no case, so the tap does nothing.
        switch (Character.getNumericValue(type.charAt(1))) {
            case 0:
                // The native call is posted to the Cocos2d-x GL thread rather than run on this UI
                // thread, and finish() closes this screen without waiting for it.
                Cocos2dxHelper.runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        NativeCall.showDailychallenge();
                    }
                });
                finish();
                break;
            case 1:
                Cocos2dxHelper.runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        NativeCall.showFreeCoinsPopUp();
                    }
                });
                // Calling the superclass directly skips this class's onBackPressed, so the
                // activity closes even when the sheet is expanded.
                super.onBackPressed();
                break;

            case 2:
                Cocos2dxHelper.runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        NativeCall.showBuyCoinsPopUp();
                    }
                });
                super.onBackPressed();
                break;
            case 3:
                Cocos2dxHelper.runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        NativeCall.showFreeHintsPopUp();
                    }
                });
                super.onBackPressed();
                break;

            case 4:
                // Opens the promotion URL in whatever app handles ACTION_VIEW, then closes this
                // screen.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mPromotionURL));
                startActivity(intent);
                super.onBackPressed();
                break;

            case 5:
                // Unlike the other cases, the screen stays open so the user can pick an app from
                // the sheet.
                sharePromotion();
                break;
        }
    }

    private void sharePromotion() {
        // Without the permission, the request is sent and the method returns; the share only goes
        // ahead on a later tap once the permission is granted.
        if(!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
          requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
          return;
        }

        // Each tap flips the sheet: a hidden or collapsed sheet becomes expanded, and an expanded
        // one becomes collapsed.
        if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        // The cast requires the promotion ImageView to hold a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable)mImagePromotion.getDrawable()).getBitmap();
        // Every share tap inserts a new copy of the bitmap into the media store; a failed insert
        // shares the text alone.
        String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
        Uri imageUri = imagePath == null ? null : Uri.parse(imagePath);

        // Each tap replaces the stream extra, so only the newest image is attached.
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // The listener is set again on each share tap, replacing the previous one.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id){
                // Grid positions match the order of resolveInfos: the loop in onCreate adds an
                // entry for each.
                String packageName = resolveInfos.get(position).activityInfo.applicationInfo.packageName;
                if (shareIntent == null) {
                    return;
                }

                // The Facebook app gets a ShareDialog with a link built from the image URL instead
                // of the prepared intent, so the message and attached image are not passed to it.
                if (packageName.equals("com.facebook.katana")) {
                    ShareDialog shareDialog = new ShareDialog(NotificationActivity.this);
                    ShareLinkContent content = new ShareLinkContent.Builder()
                      .setContentUrl(Uri.parse(mImageURL))
                      .build();

                    shareDialog.show(content);
                  } else {
                      // setPackage changes the shared intent itself, so it keeps naming the last
                      // chosen app until another tap sets a different one.
                      startActivity(shareIntent.setPackage(packageName));
                  }
            }
        });
    }

    /**
     * Returns true only when the permission is currently granted.
     */
    private boolean checkPermission(String permission){
        int result = ContextCompat.checkSelfPermission(NotificationActivity.this, permission);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission(String permission){
        if (!checkPermission(permission)) {
            // Request code 1 is the only request code this class uses.
            ActivityCompat.requestPermissions(NotificationActivity.this, new String[]{permission}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the sheet on every resume, including the first one after onCreate and each return
        // from an app opened by a share, so a share tap from there always expands it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        // An expanded sheet is hidden instead of leaving the screen; a collapsed or hidden sheet
        // lets back close the activity.
        if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

}
