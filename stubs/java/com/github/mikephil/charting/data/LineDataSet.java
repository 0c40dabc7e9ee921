package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet (the library is not served for the support library):
 * entries joined by straight or smoothed lines.
 */
public class LineDataSet extends LineRadarDataSet<Entry> implements ILineDataSet
{
    public enum Mode
    {
        LINEAR, CUBIC_BEZIER
    }

    private Mode mMode = Mode.LINEAR;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;

    public LineDataSet(List<Entry> values, String label)
    {
        super(values, label);
    }

    public void setMode(Mode mode)
    {
        mMode = mode;
    }

    @Override
    public Mode getMode()
    {
        return mMode;
    }

    public void setDrawCircles(boolean enabled)
    {
        mDrawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled)
    {
        mDrawCircleHole = enabled;
    }
}
