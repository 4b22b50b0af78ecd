/*
 * Central store of the names shared by the SDK's network requests. It holds string keys for
 * request parameters, the API enum whose values name endpoint paths, the EventType enum whose
 * values are sent as the event parameter, and a lookup for the API base. Both enums override
 * toString to return the lowercase wire value, so callers such as EventRequest send toString()
 * rather than name(). getApiBase lets a value stored in shared preferences take the place of the
 * built-in base.
 */
package com.greedygame.android.core.network;

import android.content.Context;

import com.greedygame.android.core.helper.SharedPrefHelper;

public class RequestConstants {

    /**
     * Built-in base, passed to getApiBase's preference lookup as its default value.
     */
    public static final String API_BASE = "https://api.adsdk.example/v1.6";
    /**
     * These header-related names are package-private, so only classes in the network package can
     * use them.
     */
    static final String PROPERTY = "http.agent";
    static final String USER_PROPERTY = "http.useragent";

    static final String CONTENT_VALUE = "application/json; charset=utf-8";
    static final String ACCEPT = "Accept";

    /**
     * Parameter keys sent to the server: InitRequest appends several to its URI and EventRequest
     * sets TIMESTAMP, CAMPAIGN_ID and UNIT_ID in its POST params, so changing a value changes what
     * the server receives.
     */
    public static final String DEVICE_ID = "deviceid";
    public static final String APP_VERSION = "appv";
    public static final String DEVICE_MODEL = "model";
    public static final String DEVICE_OS = "os";
    public static final String APP_NAME = "app_name";
    public static final String CARRIER_NAME = "carrier";
    public static final String CONNECTION_NAME = "netn";
    public static final String CONNECTION_TYPE = "ct";
    public static final String CONNECTION_ON_ROAM = "cr";
    public static final String UNIT_ID = "unit_id";
    public static final String BUNDLE = "bundle";
    public static final String ANDROID_ID = "ai";
    public static final String AI5 = "ai5";
    public static final String EPOCH = "epoch";
    public static final String EPOCH_MS = "epoch_ms";
    public static final String MCC = "mcc";
    public static final String GAME_ID = "game_id";
    public static final String GAME_ENGINE = "game_engine";
    public static final String SDK_V = "sdkv";
    public static final String SDK_N = "sdkn";
    public static final String USER_AGENT = "ua";
    public static final String DEVICE_RES = "screen";
    public static final String SCREEN_DENSITY = "d";
    public static final String IPV4 = "ipv4";
    public static final String LATITUDE_LONGITUDE = "ll";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LOCATION_ACCURACY = "lla";
    public static final String ADVERTISER_ID = "advid";
    public static final String OPTOUT = "optout";
    public static final String UUID = "uuid";
    public static final String TIMESTAMP = "ts";
    public static final String CAMPAIGN_ID = "campaign_id";
    public static final String ACTIVITY = "activity";
    public static final String FORCED_EXIT = "forced_exit";
    public static final String FRAME_WIDTH = "frame_width";
    public static final String FRAME_HEIGHT = "frame_height";
    public static final String EXIT_MODE = "exit_mode";


    /**
     * Endpoint path segments; toString yields the lowercase segment, e.g. INIT gives "init", and
     * the request classes pass these values to UrlHelper.getApiUri.
     */
    public enum API {
        INIT("init"),
        EVENTS("events"),
        HIT("hit"),
        BEACON("beacon"),
        DELIVERY("delivery"),
        FLOAT("float");

        private final String value;

        API(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Event names sent as the "event" parameter; toString gives the wire form, e.g. GG_ADCLICK
     * becomes "gg_adclick", and EventRequest writes that string.
     */
    public enum EventType {
        GGINIT("gginit"),
        GGSTART("ggstart"),
        GGSTOP("ggstop"),
        GG_ADOPEN("gg_adopen"),
        HIT("hit"),
        GG_ADCLOSE("gg_adclose"),
        GG_ADINIT("gg_adinit"),
        GG_CACHED("gg_cached"),
        GG_DOWNLOADED("gg_downloaded"),
        GG_ADCLICK("gg_adclick"),
        BEACON_SESSION("beacon_session"),
        FLOAT("float"),
        BEACON_EXPIRED_EVENT("beacon_expired"),
        TRACKER("tracker"),
        REDIRECT("redirect"),
        CUSTOM("custom");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Holds the body key for the event type; because the field is a compile-time constant it is
     * read as RequestConstants.Params.EVENT without any instance.
     */
    public class Params {
        public static final String EVENT = "event";
    }

    /**
     * Reads the "api_path" preference through SharedPrefHelper with API_BASE as the default, so a
     * stored path takes the place of the built-in base.
     */
    public static String getApiBase(Context context) {
        return SharedPrefHelper.with(context).getPrefs("api_path", API_BASE);
    }

}
