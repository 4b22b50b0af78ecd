/*
 * Holds five ad unit identifier strings that are built once from a key-to-identifier map and then
 * read only through getters. A caller gets a builder from createAdMobAdUnitsBuilder, fills every
 * field in one withAllAdUnits call, then calls build, which copies the builder's fields into a new
 * instance. The map keys are the constants in AdUnits, and a key missing from the map yields the
 * empty identifier rather than null.
 */
package com.briberex.jalebi;

import java.util.HashMap;

public class AdMobAdUnits {
    private String commonAdUnit;
    private String rewardedMergedAdUnit;
    private String interstitialAdUnit;
    private String unaMergedMissAndQuitAdUnit;
    private String unaGameSceneAdUnit;

    /**
     * Private, so instances come only from AdMobAdUnitsBuilder.build, and each field is copied as
     * the builder holds it at that moment.
     */
    private AdMobAdUnits(AdMobAdUnitsBuilder adMobAdUnits){
        this.commonAdUnit = adMobAdUnits.commonAdUnit;
        this.rewardedMergedAdUnit = adMobAdUnits.rewardedMergedAdUnit;
        this.interstitialAdUnit = adMobAdUnits.interstitialAdUnit;
        this.unaMergedMissAndQuitAdUnit = adMobAdUnits.unaMergedMissAndQuitAdUnit;
        this.unaGameSceneAdUnit = adMobAdUnits.unaGameSceneAdUnit;
    }


    public String getCommonAdUnit() {
        return commonAdUnit;
    }

    public String getRewardedMergedAdUnit() {
        return rewardedMergedAdUnit;
    }

    public String getInterstitialAdUnit() {
        return interstitialAdUnit;
    }

    public String getUnaMergedMissAndQuitAdUnit() {
        return unaMergedMissAndQuitAdUnit;
    }

    public String getUnaGameSceneAdUnit() {
        return unaGameSceneAdUnit;
    }

    public static class AdMobAdUnitsBuilder{
        private String commonAdUnit;
        private String rewardedMergedAdUnit;
        private String interstitialAdUnit;
        private String unaMergedMissAndQuitAdUnit;
        private String unaGameSceneAdUnit;

        /**
         * Private, so createAdMobAdUnitsBuilder is the only way to get a builder.
         */
        private AdMobAdUnitsBuilder(){}

        public static AdMobAdUnitsBuilder createAdMobAdUnitsBuilder(){
            return new AdMobAdUnitsBuilder();
        }


        /**
         * Sets all five fields at once and overwrites any earlier values. Example: a map holding
         * only "interstitialAdUnit" -> "x" leaves interstitialAdUnit as "x" and the other four as
         * EMPTY_ADUNIT. A key that is present with a null value stays null, because containsKey is
         * true for it. Returns this so build can be chained.
         */
        public AdMobAdUnitsBuilder withAllAdUnits(HashMap<String, String> adUnitList){

            commonAdUnit = adUnitList.containsKey(AdUnits.COMMON_ADUNIT) ? adUnitList.get(AdUnits.COMMON_ADUNIT) : AdUnits.EMPTY_ADUNIT;
            rewardedMergedAdUnit = adUnitList.containsKey(AdUnits.REWARDED_MERGED_ADUNIT) ? adUnitList.get(AdUnits.REWARDED_MERGED_ADUNIT) : AdUnits.EMPTY_ADUNIT;
            interstitialAdUnit = adUnitList.containsKey(AdUnits.INTERSTITIAL_ADUNIT) ? adUnitList.get(AdUnits.INTERSTITIAL_ADUNIT) : AdUnits.EMPTY_ADUNIT;
            unaMergedMissAndQuitAdUnit = adUnitList.containsKey(AdUnits.UNA_MERGED_MISS_AND_QUIT_ADUNIT) ? adUnitList.get(AdUnits.UNA_MERGED_MISS_AND_QUIT_ADUNIT) : AdUnits.EMPTY_ADUNIT;
            unaGameSceneAdUnit = adUnitList.containsKey(AdUnits.UNA_GAME_SCENE_ADUNIT) ? adUnitList.get(AdUnits.UNA_GAME_SCENE_ADUNIT) : AdUnits.EMPTY_ADUNIT;

            return this;
        }


        /**
         * If withAllAdUnits was never called, every field of the result is null.
         */
        public AdMobAdUnits build(){
            return new AdMobAdUnits(this);
        }
    }

    /**
     * Map keys read by withAllAdUnits, spelled the same as the fields they fill; EMPTY_ADUNIT is
     * the value used when a key is missing.
     */
    public static class AdUnits{
        static final String COMMON_ADUNIT = "commonAdUnit";
        static final String REWARDED_MERGED_ADUNIT = "rewardedMergedAdUnit";
        static final String INTERSTITIAL_ADUNIT = "interstitialAdUnit";
        static final String UNA_MERGED_MISS_AND_QUIT_ADUNIT = "unaMergedMissAndQuitAdUnit";
        static final String UNA_GAME_SCENE_ADUNIT = "unaGameSceneAdUnit";
        static final String EMPTY_ADUNIT = "";
    }
}
