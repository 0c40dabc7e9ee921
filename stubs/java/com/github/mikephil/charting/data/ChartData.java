package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's ChartData (the library is not served for the support library): the
 * data sets of a chart and the range of their values.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>>
{
    protected final List<T> mDataSets;
    private float mXMin, mXMax, mYMin, mYMax;
    private float mValueTextSize = 10f;
    private Typeface mValueTypeface;

    public ChartData(List<T> dataSets)
    {
        mDataSets = dataSets;
        notifyDataChanged();
    }

    public T getDataSetByIndex(int index)
    {
        return mDataSets.get(index);
    }

    public int getDataSetCount()
    {
        return mDataSets.size();
    }

    /** Works out the range of the entries again, after they changed. */
    public void notifyDataChanged()
    {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
        if (mXMin > mXMax) {
            mXMin = mXMax = mYMin = mYMax = 0f;
        }
    }

    public float getXMin()
    {
        return mXMin;
    }

    public float getXMax()
    {
        return mXMax;
    }

    public float getYMin()
    {
        return mYMin;
    }

    public float getYMax()
    {
        return mYMax;
    }

    public void setValueTextSize(float size)
    {
        mValueTextSize = size;
    }

    public void setValueTypeface(Typeface typeface)
    {
        mValueTypeface = typeface;
    }
}
