package com.dalrilor.incentiveapps.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lazily created, process-wide Retrofit instance.
 */
public class RetrofitClient {
    private static Retrofit retrofit = null;

    public static final String BASE_URL = "https://game-backend.example/";

    public static Retrofit getClient() {
        // No synchronization here, so two threads calling at the same time can each build a
        // client; the last assignment wins.
        if (retrofit == null) {
            // Connecting may take up to a minute, while reads and writes fail sooner at 30 s and
            // 15 s.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(30,
                    TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build();
            // Gson maps the JSON to the public fields of the model classes, so field names must
            // match the server keys.
            // Answers are handed to the main thread, as Retrofit does by itself only when it
            // sees the Dalvik VM.
            retrofit = new Retrofit.Builder().baseUrl(System.getProperty("jalebi.backend", BASE_URL)).client(client).callbackExecutor(new Handler(Looper.getMainLooper())::post).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }
}
