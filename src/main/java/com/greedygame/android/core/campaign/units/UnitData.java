/*
 * Parses a unit's JSON into an id, a creative URL, a position, a size, an entry frame id and the
 * valid FrameConfigurations. Position x and y are clamped to 0..100, and width and height fall
 * back to 100 when missing or not positive. FloatUnitLayout reads x and y as percentages of the
 * screen and width and height as dp. The entry frame falls back to the first valid frame's id, and
 * getFileName derives a cache file name from the creative URL.
 */
package com.greedygame.android.core.campaign.units;

import android.text.TextUtils;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.utilities.FileUtils;
import com.greedygame.android.core.utilities.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UnitData {
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String ENTRY_FRAME = "entry_frame";
    private static final String DEFAULT_FILENAME = "untitled";
    private static final String TAG = "UnitDta";
    private static final String X = "x";
    private static final String Y = "y";
    public static final String FRAMES = "frames";
    public static final String URL = "url";
    public static final String ID = "id";
    public static final int FLOAT_DEFAULT_WIDTH = 100;
    public static final int FLOAT_DEFAULT_HEIGHT = 100;
    public static final int DEFAULT_X = 0;
    public static final int DEFAULT_Y = 0;
    public static final int MAXIMUM_X = 100;
    public static final int MAXIMUM_Y = 100;

    private String id;
    private URL mCreativeUrl;
    private String mEntryFrame;
    private int x;
    private int y;
    private int mWidth;
    private int mHeight;

    private List<FrameConfiguration> mFrameConfigurations;

    public UnitData(JSONObject jsonObject) {
        mFrameConfigurations = new ArrayList<>();
        // jsonObject must be non-null, as has is called on it directly; without both id and url
        // keys, id stays null and isValid() is false.
        if(jsonObject.has(ID) && jsonObject.has(URL)){
            id = jsonObject.optString(ID);
            try {
                // A malformed URL returns early with id set but mCreativeUrl null, leaving
                // position and size at zero, frames empty and isValid() false.
                mCreativeUrl = new URL(jsonObject.optString(URL));
            } catch (MalformedURLException e) {
                Logger.d(TAG, "[ERROR] Creative url received is malformed " + e.getMessage());
                return;
            }
            x = jsonObject.optInt(X, DEFAULT_X);
            // Clamp to 0..100: for example -5 becomes 0, 150 becomes 100 and 40 stays 40.
            x = x >= 0 ? x : DEFAULT_X;
            x = x <= MAXIMUM_X ? x : MAXIMUM_X;
            y = jsonObject.optInt(Y, DEFAULT_Y);
            y = y >= 0 ? y : DEFAULT_Y;
            y = y <= MAXIMUM_Y ? y : MAXIMUM_Y;
            mWidth = jsonObject.optInt(WIDTH, FLOAT_DEFAULT_WIDTH);
            // Zero or negative sizes are replaced by 100, e.g. width 0 becomes 100.
            mWidth = mWidth > 0 ? mWidth : FLOAT_DEFAULT_WIDTH;
            mHeight = jsonObject.optInt(HEIGHT, FLOAT_DEFAULT_HEIGHT);
            mHeight = mHeight > 0 ? mHeight : FLOAT_DEFAULT_HEIGHT;
            mEntryFrame = jsonObject.optString(ENTRY_FRAME);

            if(jsonObject.has(FRAMES)){
                JSONArray frameConfigurationJsonArray = jsonObject.optJSONArray(FRAMES);
                if(frameConfigurationJsonArray!=null){
                    for(int i=0;i<frameConfigurationJsonArray.length();i++){
                        JSONObject frameConfigurationJsonObject = frameConfigurationJsonArray.optJSONObject(i);
                        // optJSONObject yields null for non-object entries; the resulting
                        // FrameConfiguration is invalid and is skipped.
                        FrameConfiguration frameConfiguration = new FrameConfiguration(frameConfigurationJsonObject);
                        if(frameConfiguration.isValid()){
                            mFrameConfigurations.add(frameConfiguration);
                        }
                    }
                    // The fallback applies only when entry_frame is absent or empty; a given id is
                    // kept even if no frame has it.
                    if(TextUtils.isEmpty(mEntryFrame) && mFrameConfigurations.size()>0){
                        mEntryFrame = mFrameConfigurations.get(0).getId();
                    }
                }
            }
        }
        else{
            Logger.d(TAG, "[ERROR] Invalid unit data with id: " + jsonObject.optString(ID) + " and url: " + jsonObject.optString(URL));
        }
    }

    public boolean isValid(){
        return !TextUtils.isEmpty(id) && mCreativeUrl!=null;
    }

    public List<FrameConfiguration> getFrameConfigurations() {
        return mFrameConfigurations;
    }

    public String getId() {
        return id;
    }

    public URL getCreativeUrl() {
        return mCreativeUrl;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public String getEntryFrameId(){
        return mEntryFrame;
    }

    /**
     * The same URL always gives the same name: the MD5 hash of the URL text, a dot, and what
     * FileUtils.getExtension returns for that URL. Without a URL the name is "untitled" followed
     * by the id, e.g. id "u1" gives "untitledu1".
     */
    public String getFileName() {
        String filename;
        if(mCreativeUrl!=null){
            String prepend = StringUtils.getMd5Hash(mCreativeUrl.toString());
            filename = prepend + "." + FileUtils.getExtension(mCreativeUrl.toString());
        }
        else{
            filename = DEFAULT_FILENAME + id;
        }
        return filename;
    }
}
