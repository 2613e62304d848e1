package com.calterio.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch seconds as local date and time to the minute. A new SimpleDateFormat per call
 * avoids sharing that class, which is not thread-safe, between threads.
 */
public class DateTimeUtils {

    /**
     * "yyyy-MM-dd HH:mm" in the local time zone for a time in epoch seconds.
     */
    public static String getDateTime(long epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(epochSeconds * 1000L));
    }
}
