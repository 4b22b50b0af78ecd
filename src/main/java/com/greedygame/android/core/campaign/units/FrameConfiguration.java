/*
 * Turns one frame entry of a unit's JSON into an id, a FrameType and a URL. For valid frames it
 * also reads a Style, the next frame id, a clear-history flag and, for video frames, VideoTracker
 * objects. The constructor reads id, type and url first and parses the rest only when isValid()
 * passes, so an invalid frame keeps a null style and next id, a false flag and an empty tracker
 * list. FrameType maps the JSON strings "video" and "web" to constants through a static lookup
 * map.
 */
package com.greedygame.android.core.campaign.units;

import android.text.TextUtils;

import com.greedygame.android.core.campaign.uii.video.VideoTracker;
import com.greedygame.android.core.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrameConfiguration implements Serializable {

    public static final int DEFAULT_WIDTH = 100;
    public static final int DEFAULT_HEIGHT = 100;
    public static final int DEFAULT_MARGIN = 5;
    public static final int DEFAULT_CLOSE_SIZE = 34;
    public static final String ID = "id";
    private static final String TYPE = "type";
    private static final String STYLE = "style";
    public static final String URL = "url";
    private static final String NEXT = "next";
    private static final String TRACKERS = "trackers";
    private static final String TAG = "FramCon";
    private static final boolean CLEAR_HISTORY = true;
    private static final String CLEAR_HISTORY_RESPONSE = "clear_history";

    private List<VideoTracker> mVideoTrackerList;
    private String mId;
    private FrameType mType;
    private String mUrl;
    private Style mStyle;
    private String mNext;
    private boolean mClearHistory;

    /**
     * A null jsonObject leaves every field null and the tracker list empty, so isValid() returns
     * false.
     */
    public FrameConfiguration(JSONObject jsonObject) {
        mVideoTrackerList = new ArrayList<>();
        if(jsonObject != null){
            mId = jsonObject.optString(ID);
            // A missing type defaults to "web" because toString returns the JSON value; an unknown
            // string such as "image" makes valueFor return null and the frame invalid.
            String type = jsonObject.optString(TYPE, FrameType.WEB.toString());
            mType = FrameType.valueFor(type);
            mUrl = jsonObject.optString(URL);
            if(isValid()){
                // clear_history defaults to true when the key is absent.
                mClearHistory = jsonObject.optBoolean(CLEAR_HISTORY_RESPONSE,CLEAR_HISTORY);
                JSONObject styleJSONObject = jsonObject.optJSONObject(STYLE);
                // optJSONObject gives null when "style" is absent, so Style is still built, from a
                // null argument.
                setStyle(new Style(styleJSONObject));
                mNext = jsonObject.optString(NEXT);
                //Video frame requires trackers
                if(mType == FrameType.VIDEO){
                    addTrackers(jsonObject.optJSONArray(TRACKERS));
                }
            }
        }
    }

    public List<VideoTracker> getVideoTrackerList() {
        return mVideoTrackerList;
    }

    public Style getStyle() {
        return mStyle;
    }

    public void setStyle(Style style) {
        mStyle = style;
    }

    public boolean isClearHistory() {
        return mClearHistory;
    }

    public String getNext() {
        return mNext;
    }

    public String getId() {
        return mId;
    }

    public FrameType getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Package-private check that UnitData also uses to drop frames: id and url must be non-empty
     * and the type must be recognised.
     */
    boolean isValid() {
        return !TextUtils.isEmpty(mId) && mType != null && !TextUtils.isEmpty(mUrl);
    }

    private void addTrackers(JSONArray jsonArray) {
        if(jsonArray == null){
            Logger.d(TAG, "FrameConfiguration has no trackers");
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++)  {

            JSONObject json = jsonArray.optJSONObject(i);
            // Entries that are not objects, have an empty type, or build a tracker failing
            // isValid() are skipped, so the list holds only valid trackers.
            if(json!=null && !TextUtils.isEmpty(json.optString(TYPE))){
                VideoTracker videoTracker = new VideoTracker(json);
                if(videoTracker.isValid()){
                    mVideoTrackerList.add(videoTracker);
                }
            }
        }
        Logger.d(TAG, "Number of video trackers in the frame : " + mVideoTrackerList.size());
    }

    public enum Side {WIDTH, HEIGHT}

    public void setType(FrameType type) {
        mType = type;
    }

    public enum FrameType {
        VIDEO("video"),
        WEB("web");

        private String value;
        /**
         * Filled by the static block from each constant's value; valueFor is a plain lookup, so a
         * null or unknown key returns null.
         */
        private static final Map<String, FrameType> map = new HashMap<>();

        FrameType(String value) {
            this.value = value;
        }

        static {
            for (FrameType type : FrameType.values()) {
                map.put(type.value, type);
            }
        }

        public static FrameType valueFor(String value) {
            return map.get(value);
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
