package com.zaltator.app.ui.fragments.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * x counts 10-minute slots of a day, 0..144: the label is the hour, 0..24.
 */
public class HeartXAxisFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return Integer.toString((int) (value / 6));
    }
}
