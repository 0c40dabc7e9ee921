/*
 * Holds one process-wide 12/24-hour flag and formats times of day with it. Callers get the single
 * instance through getInstance and set the flag with setIs12HourSystem. Each format method picks a
 * SimpleDateFormat pattern from the flag and hands it to transformTimeOfDay, which builds a
 * Calendar for today at the given hour and minute.
 */
package com.zaltator.protocol.core;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The clock format chosen on the band (user info): 24-hour unless it says 12-hour.
 */
public class BHTimeSystem {

    private static BHTimeSystem ourInstance;

    private boolean m12HourSystem = false;

    /**
     * Synchronized so that two threads calling it first at the same moment cannot each create an
     * instance.
     */
    public static synchronized BHTimeSystem getInstance() {
        if (ourInstance == null)
            ourInstance = new BHTimeSystem();
        return ourInstance;
    }

    private BHTimeSystem() {
    }

    public static String[] getAmPmStrings() {
        return DateFormatSymbols.getInstance().getAmPmStrings();
    }

    public void setIs12HourSystem(boolean is12HourSystem) {
        m12HourSystem = is12HourSystem;
    }

    public boolean is12HourSystem() {
        return m12HourSystem;
    }

    public boolean is24HourSystem() {
        return !m12HourSystem;
    }

    /** "HH:mm", or "hh:mm a" in 12-hour mode. */
    public String format24HourTimeStr(int hour, int minute) {
        return transformTimeOfDay(m12HourSystem ? "hh:mm a" : "HH:mm", hour, minute);
    }

    /** "HH:mm~HH:mm", or "h:mmaa~h:mmaa" in 12-hour mode. */
    public String formatDurationTime(int startHour, int startMinute, int endHour, int endMinute) {
        String pattern = m12HourSystem ? "h:mmaa" : "HH:mm";
        return transformTimeOfDay(pattern, startHour, startMinute) + "~" + transformTimeOfDay(pattern, endHour, endMinute);
    }

    public String formatStartEndHour(int startHour, int endHour) {
        return String.format(Locale.US, "%02d:00~%02d:00", startHour, endHour);
    }

    /**
     * Only hour and minute matter, and the date is today's. A new SimpleDateFormat is made per
     * call, so callers on different threads share no formatter. Calendar is lenient by default, so
     * hour 24 rolls over and formats as 00:00. For example, hour 13, minute 5 with "hh:mm a" gives
     * 01:05 PM in an English locale.
     */
    public String transformTimeOfDay(String pattern, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }
}
