/*
 * Sends one analytics event as a POST to the events endpoint. The caller creates it with an
 * EventType and can then add a unit id and extra key/value pairs. The overridden ApiRequest hooks
 * then supply the body through modifyPOSTParams, plus the URI, the retry policy and the result
 * callbacks. Responses are only logged, so nothing waits on the outcome.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;
import android.text.TextUtils;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.RequestParams;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * To send events to the server
 */
public class EventRequest extends ApiRequest {

    private static final String TAG = "EvnRqst";
    /**
     * Together these allow one attempt with a 30 000 ms timeout; with zero retries the backoff
     * factor of 1.0 never comes into play.
     */
    private static final int REQ_EXPIRY_MS = 30 * 1000;
    private static final int RETRY_ATTEMPTS = 0;
    private static final float RETRY_FACTOR = 1.0f;
    /**
     * Extra body fields collected by addParams and copied in after the fixed fields.
     */
    private HashMap<String, String> mParams = new HashMap<>();
    private RequestConstants.EventType mEventType;
    private String mUnitID;
    private Uri mUri;

    public EventRequest(RequestConstants.EventType eventType) {
        // If the URI cannot be built, the error is logged only when Logger.DEBUG is true, and mUri
        // stays null, which getUri then returns.
        try {
            mUri = UrlHelper.getApiUri(RequestConstants.API.EVENTS);
        } catch (MalformedURLException mfe) {
            Logger.d(TAG, "[ERROR] Exception when creating the URI for events. " + mfe.getMessage());
        }

        this.mEventType = eventType;
    }

    public void addParams(String key, String value) {
        // TextUtils.isEmpty treats null and "" alike, so a pair with a missing key or value is
        // dropped silently; a repeated key replaces the earlier value in the map.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mParams.put(key, value);
        }
    }

    public void setUnitID(String unitID) {
        this.mUnitID = unitID;
    }

    @Override
    public void modifyPOSTParams(RequestParams requestParams) {
        // The timestamp comes from ApiRequest's getEventTime, and the campaign id is whichever one
        // CampaignManager reports as active when the body is built, not when the event was
        // created.
        requestParams.set(RequestConstants.TIMESTAMP, String.valueOf(getEventTime()));
        requestParams.set(RequestConstants.CAMPAIGN_ID, CampaignManager.getInstance().getActiveCampaignId());
        requestParams.set(RequestConstants.Params.EVENT, mEventType.toString());

        // unit_id is sent only when setUnitID was given a non-empty value.
        if (!TextUtils.isEmpty(mUnitID)) {
            requestParams.set(RequestConstants.UNIT_ID, mUnitID);
        }

        // Add the extra params set for this event.
        for (Map.Entry<String, String> pair : mParams.entrySet()) {
            requestParams.set(pair.getKey(), pair.getValue());
        }
    }

    @Override
    public void onSuccess(byte[] data) {
        Logger.d(TAG, "Event Request successful");
    }

    @Override
    public void onError(VolleyError error) {
        Logger.d(TAG, "[ERROR] Error response for EventRequest " + error.toString());
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(REQ_EXPIRY_MS, RETRY_ATTEMPTS, RETRY_FACTOR);
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }
}
