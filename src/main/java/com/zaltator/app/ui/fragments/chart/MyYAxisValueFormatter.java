/*
 * Drops each value's fraction by casting, so 72.9 shows "72" and -0.5 shows "0".
 */
package com.zaltator.app.ui.fragments.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Whole-number y labels.
 */
public class MyYAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return Integer.toString((int) value);
    }
}
