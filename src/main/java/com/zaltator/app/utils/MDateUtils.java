package com.zaltator.app.utils;

import android.content.res.Resources;

import com.zaltator.protocol.managers.BHAlarmSet;
import com.zaltator.wristbandhrpro.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

public class MDateUtils {

    /**
     * Local midnight of 2016-01-01, the earliest day the date bars go back to.
     */
    public static long getMinDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2016, Calendar.JANUARY, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The seven weekday names, Sunday first, in the order of BHAlarmSet.weekFlags.
     */
    public static String[] getWeekDays() {
        // DateFormatSymbols leaves index 0 empty; 1..7 are Sunday..Saturday.
        return Arrays.copyOfRange(DateFormatSymbols.getInstance().getWeekdays(), 1, 8);
    }

    /**
     * Repeat text for the weekday bits of an alarm set: every day, workdays, never, or the short
     * names of the chosen days, Sunday first.
     */
    public static String getSelectedWeekTxt(byte alarmSet, Resources resources) {
        if (BHAlarmSet.isSelectAllDays(alarmSet)) {
            return resources.getString(R.string.alarm_repeat_everyday);
        }
        if (BHAlarmSet.isSelectNoDays(alarmSet)) {
            return resources.getString(R.string.alarm_repeat_never);
        }
        if (BHAlarmSet.isSelectWorkDays(alarmSet)
                && (alarmSet & (BHAlarmSet.MASK_WEEK0 | BHAlarmSet.MASK_WEEK6)) == 0) {
            return resources.getString(R.string.alarm_repeat_workdays);
        }
        String[] names = DateFormatSymbols.getInstance(resources.getConfiguration().locale).getShortWeekdays();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < BHAlarmSet.weekFlags.length; i++) {
            if ((alarmSet & BHAlarmSet.weekFlags[i]) != 0) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(names[i + 1]);
            }
        }
        return builder.toString();
    }
}
