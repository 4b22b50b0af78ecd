package com.briberex.jalebi.constant;

public class AppConstants {

    /**
     * The ids follow GameLanguage's order; any other id gives ENGLISH.
     */
    public static String getLanguageString(int languageId) {
        // 0 and any id outside 1 to 9 fall through to ENGLISH. JalebiPreference.setLanguageId maps
        // these names back to ids.
        switch (languageId) {
            case 1: return "BANGLA";
            case 2: return "GUJARATI";
            case 3: return "HINDI";
            case 4: return "KANNADA";
            case 5: return "MALAYALAM";
            case 6: return "MARATHI";
            case 7: return "ODIA";
            case 8: return "TAMIL";
            case 9: return "TELUGU";
        }
        return "ENGLISH";
    }
}
