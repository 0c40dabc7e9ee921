/*
 * Builds dates for today at a given time and checks which calendar day a date falls on, comparing
 * fields of Calendar instances in the default zone.
 */
package com.zaltator.app.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates in the default time zone.
 */
public class CalendarUtils {

    /**
     * Today at the given hour, minute 0.
     */
    public static Date dateFromHour(int hour) {
        return dateFromHourMinute(hour, 0);
    }

    /**
     * Today at the given hour and minute, seconds and milliseconds 0.
     */
    public static Date dateFromHourMinute(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY takes 0..23; the date part stays today's.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static int hourFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Returns 0..23, so 21:45 gives 21.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static boolean isDateInToday(Date date) {
        return isSameDay(date, Calendar.getInstance());
    }

    public static boolean isDateInYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        // Adding -1 to DATE rolls over months and years, so on January 1 yesterday is December 31
        // of the year before.
        yesterday.add(Calendar.DATE, -1);
        return isSameDay(date, yesterday);
    }

    private static boolean isSameDay(Date date, Calendar day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Both the year and the day of the year must match, so December 31 and January 1 never
        // count as the same day.
        return calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
