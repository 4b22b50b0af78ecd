package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.core.network.VolleyMan;

/**
 * A request to the SDK's server: the subclass gives the method, URI, retry policy and POST
 * parameters and gets the response; submit() queues it on VolleyMan's queue.
 */
public abstract class ApiRequest {

    private final long mEventTime = System.currentTimeMillis();

    public abstract void modifyPOSTParams(RequestParams requestParams);

    public abstract void onSuccess(byte[] data);

    public abstract void onError(VolleyError error);

    public abstract RetryPolicy getRetryPolicy();

    public abstract int getRequestMethod();

    public abstract Uri getUri();

    /**
     * When the request was created, in ms since the epoch.
     */
    public long getEventTime() {
        return mEventTime;
    }

    public void submit() {
        // Errors go straight to onError. String.valueOf turns a null URI into the string "null".
        Request<byte[]> request = new Request<byte[]>(getRequestMethod(), String.valueOf(getUri()), this::onError) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // The raw bytes are passed on unparsed. With a null cache entry, Volley does not
                // cache the response.
                return Response.success(response.data, null);
            }

            @Override
            protected void deliverResponse(byte[] response) {
                onSuccess(response);
            }

            @Override
            public String getBodyContentType() {
                return RequestParams.CONTENT_TYPE;
            }

            @Override
            public byte[] getBody() {
                // Volley asks for a body only for methods that carry one, such as POST. Each time
                // it asks, the parameters are built anew.
                RequestParams requestParams = new RequestParams();
                modifyPOSTParams(requestParams);
                return requestParams.getBody();
            }
        };
        // The retry policy is set before queueing, since the queue may start the request at once.
        request.setRetryPolicy(getRetryPolicy());
        VolleyMan.getInstance().addToRequestQueue(request);
    }
}
