package com.briberex.jalebi.util;

import java.util.Calendar;

public class DateUtils {

    /**
     * Epoch milliseconds of local midnight the given number of days from today.
     */
    public static long startOfDay(int days) {
        Calendar calendar = Calendar.getInstance();
        // The day is moved before the clock is zeroed. 0 gives today's midnight, -1 yesterday's
        // and 1 tomorrow's.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
