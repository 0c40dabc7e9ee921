package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (the library is not served for the
 * support library): told which entry a tap on the chart selected, or that it selected none.
 */
public interface OnChartValueSelectedListener
{
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
