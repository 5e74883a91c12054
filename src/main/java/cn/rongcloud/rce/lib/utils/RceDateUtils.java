/*
 * Picks one of three patterns by comparing the given time with the current calendar: another year,
 * another day of this year, or today.
 */
package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public class RceDateUtils {

    /**
     * A time as conversation lists show it: the time of day for today, the date (without the year
     * within the current year) otherwise.
     */
    public static String getConversationFormatDate(long time, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        // The year is compared first, because on DAY_OF_YEAR alone the same date last year would
        // count as today.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy/MM/dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM/dd";
        } else {
            // Today's times follow the device's 12- or 24-hour setting.
            pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        }
        return DateFormat.format(pattern, then).toString();
    }
}
