package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's CandleEntry (the library is not served for the support library):
 * an entry whose value is its high, which markers show.
 */
public class CandleEntry extends Entry
{
    public CandleEntry(float x, float high)
    {
        super(x, high);
    }

    public float getHigh()
    {
        return getY();
    }
}
