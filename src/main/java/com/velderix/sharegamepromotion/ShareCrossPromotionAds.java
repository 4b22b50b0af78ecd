/*
 * Fetches a promotional image and share link from a remote service, caches them in
 * SharedPreferences, and opens InGameAdActivity to show them. initialize builds the request URL
 * and starts an asynchronous Volley GET, whose listener stores the image bytes and sets the loaded
 * flag. loadfromSavedAd restores the cached copy instead. showAd reads whatever those calls set,
 * so one of them must run first with an Activity.
 */
package com.velderix.sharegamepromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareCrossPromotionAds {

    private ShareCrossPromotionAds mInstance;
    PackageManager packageMngr;
    Activity activity;
    Context context;

    final String INGAME_SOURCE_URL = "https://promo-service.example/getimage?";
    final String PROFILE_ID = "id";
    final String LANGUAGE_ID = "lan";

    private String m_FileURL;

    private boolean adLoadFlag;
    Bitmap bitmap_ADBg;
    byte[] byteArray_ADBg;
    String shareURL;
    String imageName;
    int languageId;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    RequestQueue queue;


    public void initialize(Activity activity, String profileId, int languageId){

        this.activity = activity;
        packageMngr = activity.getPackageManager();

        // A jalebi.shareimage system property can replace the base URL. The query then gains the
        // id and lan parameters, with languageId written as its decimal string.
        Uri builtUri = Uri.parse(System.getProperty("jalebi.shareimage", INGAME_SOURCE_URL)).buildUpon()
                .appendQueryParameter(PROFILE_ID,profileId)
                .appendQueryParameter(LANGUAGE_ID,languageId+"")
                .build();

        try
        {
            m_FileURL = builtUri.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }


        // loadfromSavedAd reads the same CP_DATE preferences file and keys.
        sharedPreferences = activity.getSharedPreferences("CP_DATE", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // This only queues the request; the response is handled later on a Volley callback, and
        // languageId is stored below without waiting for it.
        getCrossPromotionJSON(m_FileURL);

        this.languageId = languageId;
    }


    /**
     * Creates an instance the first time it is called on this object and returns that same one
     * afterwards.
     */
    public ShareCrossPromotionAds getInstance(){
        if( mInstance == null ){
            mInstance = new ShareCrossPromotionAds();
        }
        return mInstance;
    }


    public void getCrossPromotionJSON(String url){
        // The queue is created once, from the Activity, and reused for later requests.
        if (queue == null) queue = Volley.newRequestQueue(activity);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Only a body whose statusCode is 200 updates the ad; any other value leaves
                    // the earlier image, link and flag unchanged.
                    int statusCode = response.getInt("statusCode");

                    if( statusCode == 200 ){
                        imageName = response.getString("imageUrl");
                        // The image's file name, the URL's last path segment.
                        imageName = imageName.substring(imageName.lastIndexOf('/') + 1).replaceAll("[-+.^:,()]","");
                        shareURL = response.getString("url");
                        //Byte array of the image
                        JSONArray jsonArrayImage = new JSONArray(response.getString("imageData"));
                        byteArray_ADBg = new byte[jsonArrayImage.length()];
                        for(int i=0; i<jsonArrayImage.length(); i++)
                        {
                            // Each JSON number is narrowed to a byte, so 200 becomes -56; the bit
                            // pattern is kept for BitmapFactory.
                            byteArray_ADBg[i] = (byte)jsonArrayImage.getInt(i);
                        }

                        // decodeByteArray returns null for bytes it cannot decode. The flag below
                        // is set either way, and showAd sends the raw bytes, not this bitmap.
                        bitmap_ADBg = BitmapFactory.decodeByteArray(byteArray_ADBg, 0, byteArray_ADBg.length);
                        adLoadFlag = true;
                        // The bytes are saved as Arrays.toString text, such as [-1, 0, 12], the
                        // form loadfromSavedAd parses back.
                        editor.putString("adImage", Arrays.toString(byteArray_ADBg));
                        editor.putString("shareURL", shareURL);
                        editor.putString("imageName", imageName);
                        // apply writes to disk asynchronously, so the stored copy can briefly lag
                        // behind these fields.
                        editor.apply();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener(){

            // A network or HTTP failure leaves any earlier ad state in place.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });


        queue.add(jsonObjectRequest);


    }

    public boolean isAdLoaded(){
        return adLoadFlag;
    }

    public void loadfromSavedAd(Activity activity){

        this.activity = activity;
        sharedPreferences = activity.getSharedPreferences("CP_DATE", Context.MODE_PRIVATE);
        String savedImage = sharedPreferences.getString("adImage", null);

        if(savedImage != null) {

            // Parse the "[1, 2, 3]" form written by Arrays.toString
            String[] byteValues = savedImage.substring(1, savedImage.length() - 1).split(", ");
            // A saved empty array, [], splits into one empty string, which Byte.parseByte rejects
            // with NumberFormatException.
            byteArray_ADBg = new byte[byteValues.length];

            for(int i = 0, len = byteArray_ADBg.length; i < len; i++){
                byteArray_ADBg[i] = Byte.parseByte(byteValues[i]);
            }


            shareURL = sharedPreferences.getString("shareURL", null);
            imageName = sharedPreferences.getString("imageName", null);
            // The flag comes from the cache alone, so isAdLoaded is true even if no response
            // arrived this session; languageId is not restored here.
            adLoadFlag = true;
        }
    }

    public void showAd(){
        // InGameAdActivity receives whatever initialize or loadfromSavedAd last set; any field
        // never set is sent as null or 0.
        Intent intent = new Intent(activity, InGameAdActivity.class);
        intent.putExtra("bitmap_ADBg", byteArray_ADBg);
        intent.putExtra("shareURL", shareURL);
        intent.putExtra("imageName", imageName);
        intent.putExtra("languageId",languageId);
        activity.startActivity(intent);
    }

}
