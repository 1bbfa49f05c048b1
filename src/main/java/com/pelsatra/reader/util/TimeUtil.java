package com.pelsatra.reader.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times are Unix seconds (int) unless named otherwise.
 */
public class TimeUtil {

    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * seconds formatted with pattern, e.g. "MM月dd日 HH:mm".
     */
    public static String format(int seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    public static String format(int seconds) {
        return format(seconds, "yyyy-MM-dd HH:mm");
    }

    /**
     * The current time formatted with pattern.
     */
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static boolean isSameDay(long seconds1, long seconds2) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(seconds1 * 1000L);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(seconds2 * 1000L);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Both texts hold seconds; an empty or bad text is never the same day.
     */
    public static boolean isSameDay(String seconds1, String seconds2) {
        if (TextUtils.isEmpty(seconds1) || TextUtils.isEmpty(seconds2)) {
            return false;
        }
        try {
            return isSameDay(Long.parseLong(seconds1.trim()), Long.parseLong(seconds2.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
