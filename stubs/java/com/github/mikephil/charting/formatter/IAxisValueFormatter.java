package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Stand-in for MPAndroidChart's IAxisValueFormatter (the library is not served for the support
 * library): turns an axis value into its label. The axis may be null.
 */
public interface IAxisValueFormatter
{
    String getFormattedValue(float value, AxisBase axis);
}
