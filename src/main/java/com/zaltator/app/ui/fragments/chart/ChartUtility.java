package com.zaltator.app.ui.fragments.chart;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * x labels of the steps calendar. Each method appends count labels, oldest first; the last is
 * today, this week or this month, the same order as the calendar's data arrays.
 */
public final class ChartUtility {

    /**
     * "MM/dd" of each day.
     */
    public static void getRecentDaysArray(int count, ArrayList<String> out) {
        appendLabels(Calendar.getInstance(), Calendar.DATE, count, "MM/dd", out);
    }

    /**
     * "MM/dd" of each week's Monday.
     */
    public static void getRecentWeeksArray(int count, ArrayList<String> out) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1 - ChartFactory.getDaysPassedThisWeek());
        appendLabels(calendar, Calendar.WEEK_OF_YEAR, count, "MM/dd", out);
    }

    /**
     * "yyyy/MM" of each month.
     */
    public static void getRecentMonthsArray(int count, ArrayList<String> out) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        appendLabels(calendar, Calendar.MONTH, count, "yyyy/MM", out);
    }

    /**
     * Labels of the count periods (of the Calendar field) that end with the one of last.
     */
    private static void appendLabels(Calendar last, int field, int count, String format, ArrayList<String> out) {
        last.add(field, 1 - count);
        for (int i = 0; i < count; i++) {
            out.add(DateFormat.format(format, last).toString());
            last.add(field, 1);
        }
    }
}
