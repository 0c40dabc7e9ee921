/*
 * Adds no behaviour of its own to LineChart; the three constructors pass through so the chart can
 * be built in code or inflated from XML, with or without a default style.
 */
package com.zaltator.app.ui.fragments.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * The day heart-rate chart (layout fragment_detail_heartrate).
 */
public class MyLineChart extends LineChart {

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
