/*
 * Holds process-wide ad settings in static fields: per-ad-type retry and delay maps, four ad unit
 * IDs, cache counts and retry-on-show flags. init fills the maps and picks one of two fixed sets
 * of unit IDs based on its debug flag. The unit ID fields stay null until init runs.
 */
package com.prilefen.ads.constants;

import java.util.HashMap;
import java.util.Map;

public class AdConfigs {

    /**
     * Keyed by ad type name. init puts the same values under each of its four keys, so repeat
     * calls overwrite entries rather than add new ones.
     */
    public static Map<String, Integer> AD_RETRY_LIMIT = new HashMap<>();
    public static Map<String, int[]> AD_RETRY_FOR_ERROR_CODE = new HashMap<>();
    public static Map<String, Integer> DELAY_BETWEEN_AD_LOAD = new HashMap<>();

    //Admob ad unit ids
    public static String ADMOB_REWARDED_AD_UNIT_ID;
    public static String ADMOB_INTERSTITIAL_AD_UNIT_ID;
    public static String ADMOB_NATIVE_AD_UNIT_ID;
    public static String ADMOB_BANNER_AD_UNIT_ID;

    //Interstitial config
    public static boolean INTERSTITIAL_RETRY_ON_FAIL_TO_SHOW = true;

    //Rewarded config
    public static int ADMOB_CACHE_QUANTITY_FOR_REWARDED = 2;
    public static boolean REWARDED_RETRY_ON_FAIL_TO_SHOW = true;
    //Interstitial config
    public static int ADMOB_CACHE_QUANTITY_FOR_INTERSTITIAL = 2;
    //Native config
    public static int ADMOB_CACHE_QUANTITY_FOR_NATIVE = 2;

    public static void init(boolean isDebugMode){
        String[] adTypes = new String[]{"rewarded","interstitial","una","banner"};
        for(String adType : adTypes) {
            AdConfigs.AD_RETRY_LIMIT.put(adType, 2);
            // Each key gets its own new array, so changing one type's codes leaves the other types
            // unchanged.
            AdConfigs.AD_RETRY_FOR_ERROR_CODE.put(adType, new int[]{0,2,3});
            AdConfigs.DELAY_BETWEEN_AD_LOAD.put(adType, 3000); //3 seconds
        }

        if(isDebugMode){
            ADMOB_REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";
            ADMOB_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
            ADMOB_NATIVE_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";
            ADMOB_BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
        }
        else{
            ADMOB_REWARDED_AD_UNIT_ID = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
            ADMOB_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
            ADMOB_NATIVE_AD_UNIT_ID = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
            ADMOB_BANNER_AD_UNIT_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
        }
    }
}
