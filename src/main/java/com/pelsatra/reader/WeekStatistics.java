/*
 * Clears the stored weekly reading total whenever the calendar week changes. It does this by
 * comparing the WEEK_OF_YEAR number saved in preferences with the current one. Both methods read
 * and write that same key, so whichever runs first in a new week stores the number and keeps the
 * other from clearing the total again that week.
 */
package com.pelsatra.reader;

import com.pelsatra.reader.common.AdTrackerContract;
import com.pelsatra.reader.util.PreferenceUtil;

import java.util.Calendar;
import java.util.Date;

public class WeekStatistics implements AdTrackerContract {

    /**
     * 周数变化时重置本周阅读时长
     */
    public static void resetWeekReadTimesIfChanged() {
        // Calendar.getInstance uses the default time zone and locale, so the week number and where
        // the week starts follow the device's settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int dbWeekOfYear = PreferenceUtil.getInstance().getInt("WEEK_OF_YEAR");
        int currentWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

        // For example, with week 12 stored and the current week 13, this stores 13 and removes
        // WEEK_READ_TIMES. Later calls during week 13 change nothing.
        if (dbWeekOfYear != currentWeekOfYear) {
            PreferenceUtil.getInstance().putInt("WEEK_OF_YEAR", currentWeekOfYear);
            PreferenceUtil.getInstance().remove("WEEK_READ_TIMES");
        }
    }

    /**
     * 周日重置本周阅读时长
     */
    public static void resetWeekReadTimesOnSunday() {
        // Unlike the method above, a week change noticed on any day but Sunday is ignored until a
        // Sunday call.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int currentWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        int dbWeekOfYear = PreferenceUtil.getInstance().getInt("WEEK_OF_YEAR");
        int currentWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        // Only the first call made on a Sunday for a new week number clears the weekly count.
        if (currentWeekDay == Calendar.SUNDAY && dbWeekOfYear != currentWeekOfYear) {
            PreferenceUtil.getInstance().putInt("WEEK_OF_YEAR", currentWeekOfYear);
            PreferenceUtil.getInstance().remove("WEEK_READ_TIMES");
        }
    }

}
