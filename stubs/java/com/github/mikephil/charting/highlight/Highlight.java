package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight (the library is not served for the support library): the
 * x value and data set of the entry a tap selected.
 */
public class Highlight
{
    private final float mX;
    private final int mDataSetIndex;

    public Highlight(float x, int dataSetIndex)
    {
        mX = x;
        mDataSetIndex = dataSetIndex;
    }

    public float getX()
    {
        return mX;
    }

    public int getDataSetIndex()
    {
        return mDataSetIndex;
    }
}
