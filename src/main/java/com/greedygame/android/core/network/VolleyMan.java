package com.greedygame.android.core.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Owns the SDK's Volley request queue.
 */
public class VolleyMan {

    private static final VolleyMan INSTANCE = new VolleyMan();
    private RequestQueue mRequestQueue;

    public static VolleyMan getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        // Only the first call creates the queue. The contexts of later calls are ignored.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
    }

    public synchronized void addToRequestQueue(Request<?> request) {
        // Throws NullPointerException if initialize has not been called first.
        mRequestQueue.add(request);
    }
}
