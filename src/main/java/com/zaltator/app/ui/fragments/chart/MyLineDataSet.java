package com.zaltator.app.ui.fragments.chart;

import com.github.mikephil.charting.data.Entry;
import com.zaltator.app.features.chart.ColorsLineDataSet;

import java.util.List;

/**
 * Heart-rate line colored by value with the three colors set on it (green, yellow, red).
 */
public class MyLineDataSet extends ColorsLineDataSet {

    public MyLineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
