/*
 * Turns one tracker JSON object into a tracker type and its list of non-empty URLs. The nested
 * enum maps each wire string to a constant through a lookup table built once when the enum loads.
 * A missing or unknown type leaves the type null and reads no URLs, so isValid reports false.
 */
package com.greedygame.android.core.campaign.uii.video;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model of a video tracker: its type and the URLs to call for it
 */
public class VideoTracker implements Serializable {

    private static final String TYPE = "type";
    private static final String URLS = "urls";

    // e.g.: start, skip
    private TrackerType mType;

    // e.g.: list of URLs
    private List<String> mUrls = new ArrayList<>();

    public VideoTracker(JSONObject trackerConfig) {
        // valueFor returns null for any string not in the table, and the whole body is then
        // skipped.
        TrackerType type = TrackerType.valueFor(trackerConfig.optString(TYPE));

        if (type != null) {
            mType = type;

            JSONArray urls = trackerConfig.optJSONArray(URLS);

            if (urls != null) {
                for (int i = 0; i < urls.length(); i++) {
                    // read each URL value
                    String url = urls.optString(i);

                    // optString gives an empty string for non-string or missing entries, and those
                    // are dropped, so ["", "a"] keeps only "a".
                    if (!TextUtils.isEmpty(url)) {
                        mUrls.add(url);
                    }
                }
            }
        }
    }

    /**
     * Needs a known type and at least one kept URL.
     */
    public boolean isValid() {
        return (mType != null && mUrls.size() > 0);
    }

    public TrackerType getType() {
        return mType;
    }

    /**
     * Returns the internal list itself, so callers share it.
     */
    List<String> getUrls() {
        return mUrls;
    }

    enum TrackerType {
        FIRST_QUARTILE("firstQuartile"),
        MID_POINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        PROGRESS("progress"),
        MUTE("mute"),
        UNMUTE("unmute"),
        RESUME("resume"),
        PAUSE("pause"),
        SKIP("skip"),
        ERROR("error"),
        START("start"),
        CLICK("click"),
        IMPRESSION("impression"),
        NOT_SUPPORTED_TRACKER("not_supported_tracker");

        private final String value;
        private static final Map<String, TrackerType> map = new HashMap<>();

        TrackerType(String value) {
            this.value = value;
        }

        static {
            // Static blocks run after the enum constants exist, so values() is complete here.
            for (TrackerType type: TrackerType.values()) {
                map.put(type.value, type);
            }
        }

        /**
         * The match is exact and case-sensitive, so "Start" gives null.
         */
        public static TrackerType valueFor(String value) {
            return map.get(value);
        }

        @Override
        public String toString() {
            // Logs show the wire string, such as "start", instead of the constant name.
            return value;
        }
    }
}
