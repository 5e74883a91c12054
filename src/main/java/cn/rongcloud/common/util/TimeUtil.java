/*
 * Formats a millisecond time into the day, month, time and week-day strings of the meeting
 * history, in the default time zone. Each call builds a new SimpleDateFormat, since that class is
 * not safe to share between threads. Without init the device's default locale is used.
 */
package cn.rongcloud.common.util;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parts of a millisecond time for the meeting history list. Week names follow the locale of
 * the context given to init.
 */
public class TimeUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, locale()).format(new Date(time));
    }

    private static Locale locale() {
        // The locale is read on every call from the app's current configuration, so getWeek
        // follows a language change inside the app.
        return context == null ? Locale.getDefault() : context.getResources().getConfiguration().locale;
    }

    /** Day of month, two digits: "05". */
    public static String formatTimeDay(long time) {
        return format("dd", time);
    }

    /** Month, two digits: "03". */
    public static String formatTimeMonth(long time) {
        return format("MM", time);
    }

    /** Hours and minutes: "09:30". */
    public static String formatTimeHM(long time) {
        return format("HH:mm", time);
    }

    /** Short week day name: "周一", or "Mon" in English. */
    public static String getWeek(long time) {
        return format("EEE", time);
    }

    /** Month number ("03") to its short English name ("Mar"). */
    public static String transferTimeToEn(String month) {
        // "00" gives index -1 and throws, and text that is not a number throws
        // NumberFormatException.
        return new DateFormatSymbols(Locale.ENGLISH).getShortMonths()[Integer.parseInt(month) - 1];
    }
}
