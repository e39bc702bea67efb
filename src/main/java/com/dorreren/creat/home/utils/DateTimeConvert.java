/*
 * Formats a millisecond timestamp as time of day in the default time zone and locale.
 */
package com.dorreren.creat.home.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeConvert {

    /** HH:mm:ss */
    public static String toTimeSecond(long millis) {
        // A new formatter on each call, so callers on different threads share no formatter state.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
