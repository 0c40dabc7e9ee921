package com.zaltator.app.utils;

import android.widget.TimePicker;

public class TimePickerUtils {

    /**
     * Some system versions leave the spinners of a freshly shown TimePicker blank or stale.
     * Switching the 24-hour mode back and forth rebuilds the hour spinner; the time is then set
     * again so both spinners show it.
     */
    public static void fixNotDisplayBug(TimePicker timePicker) {
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        boolean is24HourView = timePicker.is24HourView();
        timePicker.setIs24HourView(!is24HourView);
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }
}
