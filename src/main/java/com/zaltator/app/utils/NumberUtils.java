package com.zaltator.app.utils;

public class NumberUtils {

    public static String[] splitNumberByUnit(int number, int unit) {
        return splitNumberByUnit(number, unit, false);
    }

    /**
     * Splits a number into the two picker columns: 173 by 10 gives {"170", "3"}, or {"17", "3"}
     * when truncate is set.
     */
    public static String[] splitNumberByUnit(int number, int unit, boolean truncate) {
        int high = number / unit;
        return new String[]{
                Integer.toString(truncate ? high : high * unit),
                Integer.toString(number % unit)
        };
    }
}
