package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for MPAndroidChart's ILineDataSet (the library is not served for the support library):
 * a data set drawn as a line.
 */
public interface ILineDataSet extends IDataSet<Entry>
{
    float getLineWidth();

    LineDataSet.Mode getMode();
}
