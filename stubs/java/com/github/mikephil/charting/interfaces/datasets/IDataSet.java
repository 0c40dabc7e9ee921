package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart's IDataSet (the library is not served for the support library): what
 * a chart reads from a data set to draw it.
 */
public interface IDataSet<T extends Entry>
{
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The data set's first colour. */
    int getColor();

    /** The colour of the entry at this index. */
    int getColor(int index);
}
