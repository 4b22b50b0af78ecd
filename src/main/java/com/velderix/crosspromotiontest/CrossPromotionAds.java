package com.velderix.crosspromotiontest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. It fetches an ad list as JSON, rotates through entries on each load,
 * preloads the two images and hands them to AdActivity.
 */
public class CrossPromotionAds {

    Activity activity;
    String URL_Source;
    String reward;
    Bitmap bitmap_Icon,bitmap_ADBg;
    /**
     * Maps each entry's position in the JSON response, counted from 0, to its 18 string fields in
     * the fixed order listed in onResponse.
     */
    Map<Integer, ArrayList<String>> dataMap = new HashMap<>();
    String appName,packageName, orientation;
    /**
     * The inventory size seen at the last load. When it changes, rotation restarts at entry 0.
     */
    int old_HashSize;
    int adCount = 0;
    String URL_Icon, URL_app = "", URL_Large_Lanscape = "", URL_Large_Portrait = "", URL_Small_Landscape = "";
    String URL_Small_Portrait = "",
            URL_Bengali_Small_Portrait = "",
            URL_Gujarathi_Small_Portrait = "",
            URL_Hindi_Small_Portrait = "",
            URL_Kannada_Small_Portrait = "",
            URL_Malayalam_Small_Portrait = "",
            URL_Marathi_Small_Portrait = "",
            URL_Odia_Small_Portrait = "",
            URL_Tamil_Small_Portrait = "",
            URL_Telugu_Small_Portrait = "";

    /**
     * Selects which portrait image loadAd uses. 1 is the default, 2 to 10 pick a language, and any
     * other value falls back to case 1.
     */
    int label_Language = 1;
    SharedPreferences sharedPref;
    PackageManager packageMngr;
    RequestQueue requestQueue;

    /**
     * The fetch starts before sharedPref is assigned. That works only because the Volley response
     * is delivered later on the main thread, after this method returns.
     */
    public void initialize(Activity activity, String URL){
        this.activity = activity;
        URL_Source = URL;
        getCrossPromotionJSON(URL_Source);

        //===============SHARED PREFERENCES====
        sharedPref = activity.getSharedPreferences("CrossPromotion", Context.MODE_PRIVATE);
        // Restores the rotation position and the inventory size across launches.
        adCount = sharedPref.getInt("adCount", 0);
        old_HashSize = sharedPref.getInt("old_HashSize", 0);
        packageMngr = activity.getPackageManager();
    }

    public void setGameLanguage(int languageID){
        this.label_Language = languageID;
    }

    //===========INTERFACE====
    private CrossPromotionAdListeners mListener;
    private static CrossPromotionAds mInstance = null;

    /**
     * Lazily creates the instance without synchronization, so it is meant for main-thread use.
     */
    public static CrossPromotionAds getInstance() {
        if (mInstance == null) {
            mInstance = new CrossPromotionAds();
        }
        return mInstance;
    }

    public void setListener(CrossPromotionAdListeners listener) {
        mListener = listener;
    }

    public void adClosed(){
        // Every callback forwarder needs setListener to have been called first, or it throws on
        // the null listener.
        mListener.onCPAdClosed();
    }

    public void adFailedtoLoad(int error){
        mListener.onCPAdFailedtoLoad(error);
    }

    /**
     * Error codes passed to onCPAdFailedtoLoad.
     */
    private static final int DATA_ERROR = 1;
    private static final int DATA_PARSE_ERROR = 2;
    private static final int AD_BG_LOAD_ERROR = 3;
    private static final int AD_ICON_LOAD_ERROR = 4;
    private static final int AD_NO_INVENTORY = 5;

    public void adLeftApplication(){
        mListener.onCPAdLeftApplication();
    }

    public void adLoaded(){
        mListener.onCPAdLoaded();
    }

    public void adOpened(){
        mListener.onCPAdOpened();
    }

    public void adRewarded(int reward){
        mListener.onCPAdRewarded(reward);
    }
    //===========INTERFACE====

    public void checkOrientation(){
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            Toast.makeText(activity, "ORIENTATION PORTRAIT", Toast.LENGTH_SHORT).show();
        }else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            Toast.makeText(activity, "ORIENTATION LANDSCAPE", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(activity, "Unidentified Orientation", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isPortrait(){
        boolean isPortrait;
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            isPortrait = true;
        }else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
           isPortrait = false;
        }else{
            Toast.makeText(activity, "Unidentified Orientation", Toast.LENGTH_SHORT).show();
            isPortrait = false;
        }
        return isPortrait;
    }

    public void checkScreenSize(){
        if(((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE)){
            Toast.makeText(activity, "SCREENLAYOUT SIZE LARGE", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(activity, "SCREENLAYOUT SIZE SMALL", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only SIZE_LARGE counts as large. XLARGE and the other sizes return false.
     */
    public boolean isLargeScreen(){
        return ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public Bitmap StringToBitMap(String encodedString){
        try {
            // Any decode failure, including bad Base64, returns null instead of throwing.
            byte [] encodeByte=Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch(Exception e) {
            e.getMessage();
            return null;
        }
    }

    public void getCrossPromotionJSON(String URL){
        // One request queue, made at the first call, serves every fetch.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                // Keys are walked in the order the JSON object yields them. Index i, not the key,
                // becomes the map key, so entries sit at 0..n-1; a repeat fetch replaces them all.
                dataMap.clear();
                int i = 0;
                    Iterator<?> keys = response.keys();
                    while(keys.hasNext()){
                        String key = (String)keys.next();
                        JSONObject entry = response.getJSONObject(key);
                        // This only logs whether the package was already marked installed. Such
                        // entries are still added to the inventory.
                        Log.e("libtest", "data fetch: " + entry.getString("package").equals(sharedPref.getString("installedpackage"+entry.getString("package"), null)));
                            ArrayList<String> al = new ArrayList<String>();
                            // Each getString throws JSONException when a field is absent. That
                            // aborts the whole parse and reports DATA_PARSE_ERROR.
                            al.add(entry.getString("icon"));//0
                            al.add(entry.getString("name"));//1
                            al.add(entry.getString("package"));//2
                            al.add(entry.getString("url"));//3
                            al.add(entry.getString("large_landscape"));//4
                            al.add(entry.getString("large_portrait"));//5
                            al.add(entry.getString("small_landscape"));//6
                            al.add(entry.getString("small_portrait"));//7
                            al.add(entry.getString("bengali_small_portrait"));//8
                            al.add(entry.getString("gujarathi_small_portrait"));//9
                            al.add(entry.getString("hindi_small_portrait"));//10
                            al.add(entry.getString("kannada_small_portrait"));//11
                            al.add(entry.getString("malayalam_small_portrait"));//12
                            al.add(entry.getString("marathi_small_portrait"));//13
                            al.add(entry.getString("odia_small_portrait"));//14
                            al.add(entry.getString("tamil_small_portrait"));//15
                            al.add(entry.getString("telugu_small_portrait"));//16
                            al.add(entry.getString("reward"));//17
                            dataMap.put(i,al);
                            i++;
                    }
                    Log.d("Velderix", "CP Data Fetched");
                    loadAd(activity);
                } catch (JSONException e) {
                    e.printStackTrace();
                    getInstance().adFailedtoLoad(DATA_PARSE_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Velderix", "CP Data Error");
                getInstance().adFailedtoLoad(DATA_ERROR);
            }
        });
        requestQueue.add(jor);
    }

    public void loadAd(Activity activity) {
        Log.d("Velderix", "CP load AD");
        this.activity = activity;
        if(dataMap.size() == 0){
            getInstance().adFailedtoLoad(AD_NO_INVENTORY);
        }else {
            // A changed inventory size could leave adCount past the end, so rotation restarts.
            // With a saved size 3 and a new size 5, it resets to 0.
            if(old_HashSize != dataMap.size()){
                adCount = 0;
            }
            ArrayList<String> mArray = new ArrayList<>();
            if(!dataMap.isEmpty()){
                // Relies on adCount being in 0..size-1. The reset above and the wrap at the end
                // keep it there.
                mArray = dataMap.get(adCount);
                URL_Icon = mArray.get(0);
                appName = mArray.get(1);
                packageName = mArray.get(2);
                URL_app = mArray.get(3);
                URL_Large_Lanscape = mArray.get(4);
                URL_Large_Portrait = mArray.get(5);
                URL_Small_Landscape = mArray.get(6);
                URL_Small_Portrait = mArray.get(7);
                URL_Bengali_Small_Portrait = mArray.get(8);
                URL_Gujarathi_Small_Portrait = mArray.get(9);
                URL_Hindi_Small_Portrait = mArray.get(10);
                URL_Kannada_Small_Portrait = mArray.get(11);
                URL_Malayalam_Small_Portrait = mArray.get(12);
                URL_Marathi_Small_Portrait = mArray.get(13);
                URL_Odia_Small_Portrait = mArray.get(14);
                URL_Tamil_Small_Portrait = mArray.get(15);
                URL_Telugu_Small_Portrait = mArray.get(16);
                reward = mArray.get(17);
            }

            //==============DISPLAY CORRECT LANGUAGE ===============
            String mURLImage;
            Log.e("velderix","selected language: "+label_Language);
            switch (label_Language){
                case 1:
                    mURLImage = URL_Small_Portrait;
                    break;
                case 2:
                    mURLImage = URL_Bengali_Small_Portrait;
                    break;
                case 3:
                    mURLImage = URL_Gujarathi_Small_Portrait;
                    break;
                case 4:
                    mURLImage = URL_Hindi_Small_Portrait;
                    break;
                case 5:
                    mURLImage = URL_Kannada_Small_Portrait;
                    break;
                case 6:
                    mURLImage = URL_Malayalam_Small_Portrait;
                    break;
                case 7:
                    mURLImage = URL_Marathi_Small_Portrait;
                    break;
                case 8:
                    mURLImage = URL_Odia_Small_Portrait;
                    break;
                case 9:
                    mURLImage = URL_Tamil_Small_Portrait;
                    break;
                case 10:
                    mURLImage = URL_Telugu_Small_Portrait;
                    break;
                default:
                    mURLImage = URL_Small_Portrait;
                    break;
            }
            //==============DISPLAY CORRECT LANGUAGE ===============

            // The images of this load: adLoaded fires once, when both of them are in.
            bitmap_ADBg = bitmap_Icon = null;
            imageLoader_Image = CustomVolleyRequest.getInstance(activity).getImageLoader();
            // Both image requests run asynchronously. isAdLoaded reports ready only after both
            // bitmaps have arrived.
            imageLoader_Image.get(mURLImage, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    bitmap_ADBg  = response.getBitmap();
                    // ImageLoader may first call back with a null bitmap before delivering the
                    // real one, so null here is not an error.
                    if (bitmap_ADBg  != null) {
                        Log.d("Velderix", "CP Ad Image Loaded");
                        if (bitmap_Icon != null) getInstance().adLoaded();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    getInstance().adFailedtoLoad(AD_BG_LOAD_ERROR);
                }
            });
            imageLoader_Icon = CustomVolleyRequest.getInstance(activity).getImageLoader();
            imageLoader_Icon.get(URL_Icon, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    bitmap_Icon  = response.getBitmap();
                    if (bitmap_Icon  != null) {
                        Log.d("Velderix", "CP Ad Icon Loaded");
                        if (bitmap_ADBg != null) getInstance().adLoaded();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    getInstance().adFailedtoLoad(AD_ICON_LOAD_ERROR);
                }
            });

            // The index saved is the next one in turn, so after a restart the next ad is served.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("adCount", (adCount + 1) % dataMap.size());
            old_HashSize = dataMap.size();
            editor.putInt("old_HashSize", old_HashSize);
            editor.commit();
            // Wraps round-robin. With 3 entries the indices run 0, 1, 2, 0.
            if(adCount == (dataMap.size()-1)){
                adCount = 0;
            }else{
                adCount = adCount + 1;
            }
        }
    }

    public boolean isAdLoaded(){
        // When not ready and the inventory is empty, this triggers a new fetch so a later check
        // can succeed.
        if(bitmap_ADBg  != null && bitmap_Icon != null){
            return true;
        }else{
            if(dataMap.isEmpty()){
                getCrossPromotionJSON(URL_Source);
            }
            return false;
        }
    }

    /**
     * Requires isAdLoaded to be true. Both bitmaps must be non-null or compress throws.
     */
    public void showAd(){
            //========AD BACKGROUND===============
            ByteArrayOutputStream stream_ADBg = new ByteArrayOutputStream();
            // Bitmaps are sent as PNG bytes in intent extras, so large images add to the size of
            // the transaction.
            bitmap_ADBg.compress(Bitmap.CompressFormat.PNG, 100, stream_ADBg);
            byte[] byteArray_ADBg = stream_ADBg.toByteArray();
            Intent intent_ShowAd = new Intent(activity, AdActivity.class);
            intent_ShowAd.putExtra("bitmap_ADBg", byteArray_ADBg);
            //========AD BACKGROUND===============

            //========APP ICON===============
            ByteArrayOutputStream stream_Icon = new ByteArrayOutputStream();
            bitmap_Icon.compress(Bitmap.CompressFormat.PNG, 100, stream_Icon);
            byte[] byteArray_Icon = stream_Icon.toByteArray();
            intent_ShowAd.putExtra("byteArray_Icon", byteArray_Icon);
            //========APP ICON===============

            //========APP NAME===============
            intent_ShowAd.putExtra("appName",appName);
            //========APP NAME===============

            //========PACKAGE NAME===============
            intent_ShowAd.putExtra("packageName",packageName);
            //========PACKAGE NAME===============

            //========APP URL===============
            intent_ShowAd.putExtra("URL_app",URL_app);
            //========APP URL===============

            //========REWARD===============
            intent_ShowAd.putExtra("reward",reward);
            //========REWARD===============

            //========ORIENTATION===============
            intent_ShowAd.putExtra("orientation",orientation);
            //========ORIENTATION===============

            activity.startActivity(intent_ShowAd);
            // Disables the open animation. AdActivity also zeroes its transition in onPause.
            activity.overridePendingTransition(0, 0);
    }

    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private ImageLoader imageLoader_Icon;
    private ImageLoader imageLoader_Image;
}
