package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (the library is not served for the support library): a
 * vertical axis, labelled outside the content; without a set maximum it leaves room above the
 * data (the top space, in percent of the range).
 */
public class YAxis extends AxisBase
{
    public enum YAxisLabelPosition
    {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private float mSpaceTop = 10f;
    private boolean mDrawTopYLabelEntry = true;
    private boolean mDrawZeroLine;

    public void setPosition(YAxisLabelPosition position)
    {
        mPosition = position;
    }

    public void setSpaceTop(float percent)
    {
        mSpaceTop = percent;
    }

    public float getSpaceTop()
    {
        return mSpaceTop;
    }

    public void setDrawTopYLabelEntry(boolean enabled)
    {
        mDrawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled()
    {
        return mDrawTopYLabelEntry;
    }

    public void setDrawZeroLine(boolean enabled)
    {
        mDrawZeroLine = enabled;
    }
}
