package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's DataSet (the library is not served for the support library): a
 * labelled list of entries.
 */
public abstract class DataSet<T extends Entry> extends BaseDataSet<T>
{
    protected List<T> mValues;

    public DataSet(List<T> values, String label)
    {
        super(label);
        mValues = values;
    }

    public void setValues(List<T> values)
    {
        mValues = values;
    }

    @Override
    public int getEntryCount()
    {
        return mValues == null ? 0 : mValues.size();
    }

    @Override
    public T getEntryForIndex(int index)
    {
        return mValues.get(index);
    }
}
