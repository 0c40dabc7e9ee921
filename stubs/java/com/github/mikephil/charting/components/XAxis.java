package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis (the library is not served for the support library): the
 * horizontal axis, always labelled below the content: the position set is dropped.
 */
public class XAxis extends AxisBase
{
    public enum XAxisPosition
    {
        BOTTOM
    }


    public void setPosition(XAxisPosition position)
    {
    }
}
