/*
 * Fetches a JSON catalogue of promoted apps with Volley and keeps only the entries whose package
 * is neither installed nor recorded as installed. It then rotates through them, loading one
 * rewarded ad at a time. initialize stores the activity, reads the rotation index and last
 * catalogue size from the "CrossPromotion" preferences, and starts the fetch. The fetch response
 * fills dataMap and calls loadAd, which picks the entry at adCount, skips apps installed since the
 * fetch, picks an image URL by language and downloads a background and an icon bitmap. showAd
 * needs both bitmaps, as isAdLoaded reports; it packs them and the entry's fields into an Intent
 * for RewardedAdActivity. Listener events go through the shared instance from getInstance.
 */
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

public class RewardedCrossPromotionAds {

    private static RewardedCrossPromotionAds mInstance;
    private RewardedCrossPromotionAdListeners mListener;

    Activity activity;
    Bitmap bitmap_ADBg, bitmap_Icon;

    /**
     * Keys run 0..n-1. Each list holds 18 strings in a fixed order: icon, name, package, url, four
     * size-specific image URLs, nine language portrait URLs, then reward. loadAd reads them back
     * by these indices, so both places must change together.
     */
    Map<Integer, ArrayList<String>> dataMap = new HashMap<>();
    private ImageLoader imageLoader_Image, imageLoader_Icon;

    /**
     * adCount is the dataMap index loadAd shows next. old_HashSize is the dataMap size when
     * adCount was last saved; if the size differs, the saved index no longer fits and loadAd
     * restarts at 0.
     */
    int adCount=0,old_HashSize;
    SharedPreferences sharedPref;
    RequestQueue requestQueue;
    // Entries found installed in a row by loadAd; once it is every entry, no app is left to load.
    int installedInARow;

    String URL_Icon, appName, packageName, URL_app,URL_Source,reward;
    String URL_Large_Lanscape = "", URL_Large_Portrait = "", URL_Small_Landscape = "", URL_Small_Portrait = "",URL_Bengali_Small_Portrait="",URL_Gujarathi_Small_Portrait="",
            URL_Hindi_Small_Portrait="",URL_Kannada_Small_Portrait="",URL_Malayalam_Small_Portrait="",URL_Marathi_Small_Portrait="",URL_Odia_Small_Portrait="",URL_Tamil_Small_Portrait="",
            URL_Telugu_Small_Portrait="";

    String orientation;
    /**
     * label_Language selects the ad image in loadAd. Values 1 to 10 map to a language URL, and any
     * other value falls back to the plain small portrait URL.
     */
    int label_Language = 1, gameCurrencyValue= 1;
    PackageManager packageMngr;


    public void initialize(Activity activity,String URL){
        this.activity = activity;
        URL_Source = URL;
        // Volley delivers the response later on the main thread, so sharedPref and packageMngr,
        // set below, are ready when the response handler reads them.
        getCrossPromotionJSON(URL_Source);

        sharedPref = activity.getSharedPreferences("CrossPromotion", Context.MODE_PRIVATE);
        adCount = sharedPref.getInt("adCount",0);
        old_HashSize = sharedPref.getInt("old_HashSize",0);
        packageMngr = activity.getPackageManager();

    }

    public void setGameLanguage(int languageID){
        label_Language = languageID;
    }

    public void setGameCurrency(int gameCurrency){
        gameCurrencyValue  = gameCurrency;
    }

    private static final int DATA_ERROR = 1;
    private static final int DATA_PARSE_ERROR = 2;
    private static final int AD_BG_LOAD_ERROR = 3;
    private static final int AD_ICON_LOAD_ERROR = 4;
    private static final int AD_NO_INVENTORY = 5;





    /**
     * Creates the shared instance on first call. Fetch and image callbacks report through this
     * instance, so the listener must be set on it.
     */
    public static RewardedCrossPromotionAds getInstance(){

        if (mInstance == null) {
                mInstance = new RewardedCrossPromotionAds();
            }
        return mInstance;
    }

    public void setListener(RewardedCrossPromotionAdListeners listener)
    {
        mListener = listener;
    }

    /**
     * setListener must be called before any event fires, because these forwarders call mListener
     * directly.
     */
    public void adClosed(){
        mListener.onRCPAdClosed();
    }

    public void adFailedtoLoad(int errorCode){
        mListener.onRCPAdFailedtoLoad(errorCode);
    }


    public void adLeftApplication(){
        mListener.onRCPAdLeftApplication();
    }



    public void adLoaded(){
        mListener.onRCPAdLoaded();
    }


    public void adOpened(){
        mListener.onRCPAdOpened();
    }

    public void adRewarded(int reward){
        mListener.onRCPAdRewarded(reward);
    }


    public void checkOrientation()
    {
        //checking orientation
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Toast.makeText(activity, "ORIENTATION PORTRAIT", Toast.LENGTH_SHORT).show();
        }
        else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Toast.makeText(activity, "ORIENTATION LANDSCAPE", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(activity, "Unidentified Orientation", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only for portrait. Landscape returns false, and an undefined orientation also
     * returns false after showing a toast.
     */
    public boolean isPortrait( ) {

        boolean isPortrait = false;
        //checking orientation
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            isPortrait = true;
        }
        else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {

        }
        else
        {
            Toast.makeText(activity, "Unidentified Orientation", Toast.LENGTH_SHORT).show();
        }
        return isPortrait;
    }

    public void checkScreenSize()
    {
        if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            Toast.makeText(activity, "SCREENLAYOUT SIZE LARGE", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(activity, "SCREENLAYOUT SIZE SMALL", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the LARGE size bucket counts. An XLARGE screen masks to a different value, so it
     * returns false.
     */
    public boolean isLargeScreen(){
        if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT adds line
        // breaks, and StringToBitMap decodes with the same flag.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Returns null when the text is not valid Base64 or the bytes do not decode to an image.
     */
    public Bitmap StringToBitMap(String encodedString){
        try{
            byte [] encodeByte=Base64.decode(encodedString,Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        }catch(Exception e){
            e.getMessage();
            return null;
        }
    }


    public void getCrossPromotionJSON(String URL){

        // The queue is created once and reused by refetches from isAdLoaded.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
        // The response must be an object whose every value is an entry object holding all 18
        // fields read below. If any field is missing, getString throws and the loop stops at that
        // entry.
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {


                    //Data Reading
                    Iterator<?> keys = response.keys();
                    // Keys are renumbered 0..n-1 in iteration order, so skipped entries leave no
                    // gaps and loadAd can index by adCount; a repeat fetch replaces them all.
                    dataMap.clear();
                    int i = 0;
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        JSONObject entry = response.getJSONObject(key);

                        // Apps already on the device are never added, so they cannot be promoted.
                        if(!(isPackageInstalled(entry.getString("package"),packageMngr))) {

                            Log.e("libtest", "data fetch: " + entry.getString("package").equals(sharedPref.getString("installedpackage" + entry.getString("package"), null)));

                            // Also drops packages that RewardedPackageChangeReceiver stored under
                            // "installedpackage" plus the package name, so an app installed from
                            // an earlier ad stays out.
                            if (!(entry.getString("package").equals(sharedPref.getString("installedpackage" + entry.getString("package"), null)))) {

                                ArrayList<String> al = new ArrayList<String>();
                                al.add(entry.getString("icon"));
                                al.add(entry.getString("name"));
                                al.add(entry.getString("package"));
                                al.add(entry.getString("url"));
                                al.add(entry.getString("large_landscape"));
                                al.add(entry.getString("large_portrait"));
                                al.add(entry.getString("small_landscape"));
                                al.add(entry.getString("small_portrait"));
                                al.add(entry.getString("bengali_small_portrait"));
                                al.add(entry.getString("gujarathi_small_portrait"));
                                al.add(entry.getString("hindi_small_portrait"));
                                al.add(entry.getString("kannada_small_portrait"));
                                al.add(entry.getString("malayalam_small_portrait"));
                                al.add(entry.getString("marathi_small_portrait"));
                                al.add(entry.getString("odia_small_portrait"));
                                al.add(entry.getString("tamil_small_portrait"));
                                al.add(entry.getString("telugu_small_portrait"));

                                al.add(entry.getString("reward"));
                                Log.e("ads", "" + entry.getString("name"));

                                dataMap.put(i, al);
                                i++;

                            }
                        }
                    }

                    Log.d("Velderix","RCP - Data Fetched");

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only entries read before the failing one remain in dataMap.
                    getInstance().adFailedtoLoad(DATA_PARSE_ERROR);
                }
                // Runs after a parse error too. If the map ended up empty, the listener gets
                // AD_NO_INVENTORY right after DATA_PARSE_ERROR.
                loadAd(activity);
            }
        } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Velderix","RCP - Data Error");
                // A network failure does not call loadAd, so no ad is tried until isAdLoaded
                // refetches.
                getInstance().adFailedtoLoad(DATA_ERROR);

            }
        });
        requestQueue.add(jor);

    }


    /**
     * Recurses through entries whose apps were installed after the fetch, until it finds one to
     * show or has tried every entry. Before advancing, it saves the index to preferences.
     */
    public void loadAd(Activity activity){
        this.activity = activity;


        if(dataMap.size()==0){
            getInstance().adFailedtoLoad(AD_NO_INVENTORY);
        }
        else {

            // Example: a saved adCount of 4 with an old size of 5, and a new catalogue of 3
            // entries, gives an adCount of 0 instead of a missing key.
            if(old_HashSize != dataMap.size())
            {
                adCount = 0;
            }



            ArrayList<String> al = new ArrayList<String>();
            if(!dataMap.isEmpty()) {
                al = dataMap.get(adCount);

                URL_Icon = al.get(0);
                appName = al.get(1);
                packageName = al.get(2);
                URL_app = al.get(3);
                URL_Large_Lanscape = al.get(4);
                URL_Large_Portrait = al.get(5);

                URL_Small_Landscape = al.get(6);
                URL_Small_Portrait = al.get(7);

                URL_Bengali_Small_Portrait = al.get(8);
                URL_Gujarathi_Small_Portrait = al.get(9);
                URL_Hindi_Small_Portrait = al.get(10);
                URL_Kannada_Small_Portrait = al.get(11);
                URL_Malayalam_Small_Portrait = al.get(12);
                URL_Marathi_Small_Portrait = al.get(13);
                URL_Odia_Small_Portrait = al.get(14);
                URL_Tamil_Small_Portrait = al.get(15);
                URL_Telugu_Small_Portrait = al.get(16);


                reward = al.get(17);

            }



            // Covers apps installed between the fetch and this load. The fetch filter only saw the
            // device as it was then.
            if(isPackageInstalled(packageName,packageMngr))
            {


                Log.e("test","package already installed adCount: "+adCount+" old_HashSize: "+old_HashSize);

                SharedPreferences.Editor editor = sharedPref.edit();

                // Stores the current index, not the next one, so after a restart this entry is
                // checked again.
                editor.putInt("adCount",adCount);
                old_HashSize = dataMap.size();
                editor.putInt("old_HashSize",old_HashSize);
                editor.commit();


                // With a single entry at index 0 there is nothing else to try. The method returns
                // without loading anything and without calling the listener.
                if(adCount==0 && old_HashSize == 1)
                {
                    //No Change
                }
                else {
                    if (adCount == dataMap.size() - 1) {
                        adCount = 0;
                    } else {
                        adCount = adCount + 1;
                    }

                    // Example with 3 entries, all installed: the counter reaches 1 and 2 and
                    // recurses, then at 3 it resets and reports AD_NO_INVENTORY instead of
                    // looping.
                    if (++installedInARow < dataMap.size()) {
                        loadAd(activity);
                    } else {
                        installedInARow = 0;
                        getInstance().adFailedtoLoad(AD_NO_INVENTORY);
                    }
                }

            }

            else {
                installedInARow = 0;

                //Selecting according to game language
                String imageURL="";
                // Only small portrait images are chosen here, whatever the orientation or screen
                // size.
                switch (label_Language){
                    case 1:
                        imageURL = URL_Small_Portrait;
                        break;
                    case 2:
                        imageURL = URL_Bengali_Small_Portrait;
                        break;
                    case 3:
                        imageURL = URL_Gujarathi_Small_Portrait;
                        break;
                    case 4:
                        imageURL = URL_Hindi_Small_Portrait;
                        break;
                    case 5:
                        imageURL = URL_Kannada_Small_Portrait;
                        break;
                    case 6:
                        imageURL = URL_Malayalam_Small_Portrait;
                        break;
                    case 7:
                        imageURL = URL_Marathi_Small_Portrait;
                        break;
                    case 8:
                        imageURL = URL_Odia_Small_Portrait;
                        break;
                    case 9:
                        imageURL = URL_Tamil_Small_Portrait;
                        break;
                    case 10:
                        imageURL = URL_Telugu_Small_Portrait;
                        break;
                    default:
                        imageURL = URL_Small_Portrait;
                        break;
                }



                //Get Ads Images
                // The images of this load: adLoaded fires once, when both of them are in.
                bitmap_ADBg = bitmap_Icon = null;
                imageLoader_Image = CustomVolleyRequest.getInstance(activity).getImageLoader();
                // The image and icon requests run at the same time, and either may finish first.
                imageLoader_Image.get(imageURL, new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                        // Volley's ImageLoader may call this first with isImmediate true and a
                        // null bitmap, then again once the image arrives. The null check ignores
                        // the empty call.
                        bitmap_ADBg = response.getBitmap();
                        if (bitmap_ADBg != null) {
                            Log.d("Velderix","RCP - Ad Image Loaded");
                            // Whichever of the two images arrives second fires adLoaded.
                            if (bitmap_Icon != null) getInstance().adLoaded();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The bitmap stays null, so isAdLoaded returns false for this load.
                        getInstance().adFailedtoLoad(AD_BG_LOAD_ERROR);
                    }
                });


                //Get Ads Icons
                imageLoader_Icon = CustomVolleyRequest.getInstance(activity).getImageLoader();
                imageLoader_Icon.get(URL_Icon, new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                        bitmap_Icon = response.getBitmap();
                        if (bitmap_Icon != null) {
                            Log.d("Velderix","RCP - Ad Icon Loaded");
                            if (bitmap_ADBg != null) getInstance().adLoaded();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getInstance().adFailedtoLoad(AD_ICON_LOAD_ERROR);
                    }
                });



                // The index saved is the next one in turn, so after a restart the next ad is
                // loaded.
                SharedPreferences.Editor editor = sharedPref.edit();

                // Example: adCount 2 with 3 entries saves 0, so the next session starts at the
                // first entry.
                editor.putInt("adCount",(adCount + 1) % dataMap.size());
                old_HashSize = dataMap.size();
                editor.putInt("old_HashSize",old_HashSize);
                editor.commit();


                // Advances the in-memory index the same way, so the next loadAd in this session
                // moves to the next entry.
                if(adCount==dataMap.size()-1)
                {
                    adCount = 0;
                }
                else{
                    adCount = adCount+1;
                }
            }
        }

    }


    /**
     * Returns true only when both bitmaps of the current load are present. When the catalogue is
     * empty, it also starts a new fetch, which leads to loadAd and listener events later.
     */
    public boolean isAdLoaded() {
        boolean is_Loaded = true;

        Log.e("Callback","lib is adloaded: Adbg: "+(bitmap_ADBg==null)+" Icon: "+(bitmap_Icon==null));

        if (bitmap_ADBg == null || bitmap_Icon==null) {
            is_Loaded = false;
            if(dataMap.isEmpty()) {
                getCrossPromotionJSON(URL_Source);
            }
        }
        return is_Loaded;
    }


    /**
     * Call only after isAdLoaded returns true, because both bitmaps are compressed here. Bitmaps
     * travel as PNG byte arrays in the Intent extras, and RewardedAdActivity must read them under
     * these exact keys.
     */
    public void showAd(){


        ByteArrayOutputStream stream_ADBg = new ByteArrayOutputStream();
        bitmap_ADBg.compress(Bitmap.CompressFormat.PNG, 100, stream_ADBg);
        byte[] byteArray_ADBg = stream_ADBg.toByteArray();
        Intent intent_ShowAd = new Intent(activity,
                RewardedAdActivity.class);
        intent_ShowAd.putExtra("bitmap_ADBg", byteArray_ADBg);




        ByteArrayOutputStream stream_Icon = new ByteArrayOutputStream();
        bitmap_Icon.compress(Bitmap.CompressFormat.PNG, 100, stream_Icon);
        byte[] byteArray_Icon = stream_Icon.toByteArray();
        intent_ShowAd.putExtra("byteArray_Icon", byteArray_Icon);



        intent_ShowAd.putExtra("appName", appName );
        intent_ShowAd.putExtra("packageName", packageName );
        intent_ShowAd.putExtra("URL_app", URL_app);

        intent_ShowAd.putExtra("reward", reward);
        intent_ShowAd.putExtra("orientation", orientation);
        intent_ShowAd.putExtra("gameCurrencyValue", gameCurrencyValue);
        intent_ShowAd.putExtra("label_Language", label_Language);


        activity.startActivity(intent_ShowAd);
        // Zero for both animations starts the ad activity with no transition.
        activity.overridePendingTransition(0, 0);

    }




    /**
     * Returns true when PackageManager has info for the package and false on
     * NameNotFoundException. The GET_ACTIVITIES flag only adds detail that the result does not
     * use.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        }catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

}
