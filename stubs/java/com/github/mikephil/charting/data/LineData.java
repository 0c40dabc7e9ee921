package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineData (the library is not served for the support library): the
 * data sets of a line chart.
 */
public class LineData extends ChartData<ILineDataSet>
{
    public LineData(ILineDataSet... dataSets)
    {
        super(Arrays.asList(dataSets));
    }

    public LineData(List<ILineDataSet> dataSets)
    {
        super(dataSets);
    }
}
