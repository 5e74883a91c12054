/*
 * Formats the current time with a caller-given pattern in the device's default locale.
 */
package cn.rongcloud.rce.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String getStringToday(String pattern) {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
