package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's Entry (the library is not served for the support library): one
 * point of a chart, at x and y.
 */
public class Entry extends BaseEntry
{
    private float mX;

    public Entry(float x, float y)
    {
        super(y);
        mX = x;
    }

    public float getX()
    {
        return mX;
    }
}
