package com.zaltator.app.ui.fragments.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * x counts minutes from 20:00 of the evening before, 0..960: the label is the clock hour,
 * 20, 21, ..., 23, 0, ..., 12.
 */
public class SleepXAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return Integer.toString((20 + (int) value / 60) % 24);
    }
}
