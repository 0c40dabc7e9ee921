package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis (the library is not served for the support library): the
 * horizontal axis, labelled below the content.
 */
public class XAxis extends AxisBase
{
    public enum XAxisPosition
    {
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position)
    {
        mPosition = position;
    }
}
