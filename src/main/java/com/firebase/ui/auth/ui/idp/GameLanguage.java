/*
 * Holds one phrase in ten languages, one string field per language, and returns the one matching a
 * numeric language ID.
 */
package com.firebase.ui.auth.ui.idp;

public class GameLanguage {

    String ENGLISH;
    String BANGLA;
    String GUJARATI;
    String HINDI;
    String KANNADA;
    String MALAYALAM;
    String MARATHI;
    String ODIA;
    String TAMIL;
    String TELUGU;

    public GameLanguage() {
    }

    public String getLanguageString(int languageID){

        switch (languageID){
            case 0 : return ENGLISH;
            case 1 : return BANGLA;
            case 2 : return GUJARATI;
            case 3 : return HINDI;
            case 4 : return KANNADA;
            case 5 : return MALAYALAM;
            case 6 : return MARATHI;
            case 7 : return ODIA;
            case 8 : return TAMIL;
            case 9 : return TELUGU;
        }

        // Any ID outside 0 to 9, such as -1 or 10, falls through the switch and gets the English
        // text.
        return ENGLISH;
    }
}
