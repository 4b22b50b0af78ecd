/*
 * Fetches the SDK's init response with a high-priority GET and hands the raw response text to an
 * InitListener. The constructor builds the URI once: the init endpoint, followed by a fixed list
 * of parameter keys passed one by one to NetworkUtilities.appendQuery. onSuccess and onError each
 * end in one call on the listener, so the listener passed in must not be null.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.NetworkUtilities;
import com.greedygame.android.core.network.RequestConstants;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.net.MalformedURLException;

/**
 * Sends the init request and passes the response to the listener
 */
public class InitRequest extends ApiRequest {

    private static final String TAG = "IniRqst";
    /**
     * Same policy as EventRequest: one attempt, timed out after 30 000 ms, with no retries.
     */
    private static final int REQ_EXPIRY_MS = 30 * 1000;
    private static final int RETRY_ATTEMPTS = 0;
    private static final float RETRY_FACTOR = 1.0f;
    private InitListener mInitListener;
    private Uri mUri;

    public InitRequest(InitListener initListener) {
        this.mInitListener = initListener;
        // Each appendQuery step takes the Uri from the previous step along with one key, so this
        // order is the order in which the keys are applied. If any call throws, the remaining
        // steps are skipped and mUri keeps the last value assigned, or null if getApiUri itself
        // failed; the error is logged only in debug mode.
        try {
            mUri = UrlHelper.getApiUri(RequestConstants.API.INIT);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.LATITUDE_LONGITUDE);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.LOCATION_ACCURACY);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.DEVICE_OS);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.DEVICE_MODEL);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.CARRIER_NAME);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.CONNECTION_NAME);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.CONNECTION_TYPE);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.CONNECTION_ON_ROAM);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.BUNDLE);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.MCC);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.SCREEN_DENSITY);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.DEVICE_RES);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.OPTOUT);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.TIMESTAMP);
        } catch (MalformedURLException e) {
            Logger.d(TAG, "[ERROR] Building initialize url failed " + e.getMessage());
        }
    }

    @Override
    public void onSuccess(byte[] data) {
        // A null or zero-length body becomes a VolleyError, so the listener treats an empty reply
        // as a failure; any other body is decoded with the platform default charset.
        if (data != null && data.length > 0) {
            mInitListener.onSuccess(new String(data));
        } else {
            mInitListener.onError(new VolleyError("Init Request received with no response from the server"));
        }
    }

    @Override
    public void onError(VolleyError error) {
        // The log line appears only when Logger.DEBUG is true, but the error is always forwarded
        // to the listener unchanged.
        Logger.d(TAG, "[ERROR] Init job has given up hope. -_-" + error.getMessage());
        mInitListener.onError(error);
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(REQ_EXPIRY_MS, RETRY_ATTEMPTS, RETRY_FACTOR);
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    /**
     * HIGH makes Volley's queue dispatch this request ahead of lower-priority requests waiting in
     * the same queue.
     */
    @Override
    public Request.Priority getRequestPriority() {
        return Request.Priority.HIGH;
    }
}
