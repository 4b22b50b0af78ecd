package com.briberex.jalebi.util;

public class DataUtils {

    /**
     * 0 when the value is missing or not a number.
     */
    public static int getInteger(String value) {
        // A null or non-numeric value, such as "12a", gives 0, because parseInt throws
        // NumberFormatException for both.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
