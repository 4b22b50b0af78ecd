package com.greedygame.android.core.network;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a POST request, sent as a JSON object.
 */
public class RequestParams {

    public static final String CONTENT_TYPE = RequestConstants.CONTENT_VALUE;
    /**
     * Insertion order is kept. Setting a key again replaces its value in place.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public void set(String key, String value) {
        mParams.put(key, value);
    }

    public byte[] getBody() {
        // Values are sent as JSON strings and encoded as UTF-8.
        return new JSONObject(mParams).toString().getBytes(StandardCharsets.UTF_8);
    }
}
