package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for MPAndroidChart's IBarDataSet (the library is not served for the support library): a
 * data set drawn as bars.
 */
public interface IBarDataSet extends IDataSet<BarEntry>
{
}
