package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's MPPointF (the library is not served for the support library):
 * a point in pixels, used for marker offsets.
 */
public class MPPointF
{
    public float x;
    public float y;

    public MPPointF()
    {
    }

    public MPPointF(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
}
