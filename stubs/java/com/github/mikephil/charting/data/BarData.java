package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarData (the library is not served for the support library): the
 * data sets of a bar chart and the width of a bar, in x units.
 */
public class BarData extends ChartData<IBarDataSet>
{
    private float mBarWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets)
    {
        super(dataSets);
    }

    public void setBarWidth(float width)
    {
        mBarWidth = width;
    }

    public float getBarWidth()
    {
        return mBarWidth;
    }
}
