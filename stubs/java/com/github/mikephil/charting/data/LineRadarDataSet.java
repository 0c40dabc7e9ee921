package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineRadarDataSet (the library is not served for the support
 * library): a data set drawn as a line, with its width in dp.
 */
public abstract class LineRadarDataSet<T extends Entry> extends DataSet<T>
{
    private float mLineWidth = 1f;
    private boolean mDrawFilled;

    public LineRadarDataSet(List<T> values, String label)
    {
        super(values, label);
    }

    public void setLineWidth(float width)
    {
        mLineWidth = width;
    }

    public float getLineWidth()
    {
        return mLineWidth;
    }

    public void setDrawFilled(boolean filled)
    {
        mDrawFilled = filled;
    }
}
