package com.velderix.crosspromotiontest;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the whole process; the ad images are fetched
 * through it and kept in a small memory cache.
 */
public class CustomVolleyRequest {

    private static CustomVolleyRequest mInstance;
    private final ImageLoader imageLoader;

    private CustomVolleyRequest(Context context) {
        // The application context is used so that the process-wide queue does not keep an activity
        // alive.
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // Holds at most 20 bitmaps, counted by entry rather than by bytes. The least recently
            // used one is dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized CustomVolleyRequest getInstance(Context context) {
        if (mInstance == null) {
            // Only the first caller's context is ever used. Later calls get the same instance
            // whatever they pass.
            mInstance = new CustomVolleyRequest(context);
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
