/*
 * Carries one set of promotion settings per language and is passed between screens as a
 * Serializable; getResponse picks the set matching the language saved in preferences.
 */
package com.briberex.promotion;

import com.briberex.jalebi.constant.AppConstants;
import com.briberex.jalebi.preference.JalebiPreference;

import java.io.Serializable;

public class PromoDataResponse implements Serializable {

    /**
     * Field names match the upper-case strings switched on in getResponse; a language absent from
     * the data leaves its field null.
     */
    public PromotionElements BANGLA;
    public PromotionElements ENGLISH;
    public PromotionElements GUJARATI;
    public PromotionElements HINDI;
    public PromotionElements KANNADA;
    public PromotionElements MALAYALAM;
    public PromotionElements MARATHI;
    public PromotionElements ODIA;
    public PromotionElements TAMIL;
    public PromotionElements TELUGU;


    /**
     * Reads the preference on every call, so the result follows the current language; e.g. a
     * stored id that maps to "TAMIL" returns res.TAMIL.
     */
    public static PromotionElements getResponse(PromoDataResponse res) {
        switch (AppConstants.getLanguageString(JalebiPreference.getInstance().getLanguageIdFromPreference())) {
            case "ENGLISH":
                return res.ENGLISH;
            case "BANGLA":
                return res.BANGLA;
            case "GUJARATI":
                return res.GUJARATI;
            case "HINDI":
                return res.HINDI;
            case "KANNADA":
                return res.KANNADA;
            case "MALAYALAM":
                return res.MALAYALAM;
            case "MARATHI":
                return res.MARATHI;
            case "ODIA":
                return res.ODIA;
            case "TAMIL":
                return res.TAMIL;
            case "TELUGU":
                return res.TELUGU;
            // Any other language string falls back to the English set.
            default:
                return res.ENGLISH;
        }
    }
}
