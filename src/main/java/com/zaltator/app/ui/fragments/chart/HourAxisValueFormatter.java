/*
 * Labels hourly x values in the form hh:00.
 */
package com.zaltator.app.ui.fragments.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.zaltator.protocol.util.StringUtils;

/**
 * x is the hour of the day, 0..23: shows "08:00".
 */
public class HourAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast drops the fraction, so 7.9 shows "07:00" and 23 shows "23:00".
        return StringUtils.format("%02d:00", (int) value);
    }
}
