package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for MPAndroidChart's AxisBase (the library is not served for the support library): an
 * axis's range, labels, lines and limit lines.
 */
public abstract class AxisBase extends ComponentBase
{
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private IAxisValueFormatter mValueFormatter;
    /** NaN: taken from the data. */
    private float mAxisMinimum = Float.NaN;
    private float mAxisMaximum = Float.NaN;
    private float mGranularity;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private boolean mDrawLabels = true;
    private boolean mDrawLimitLinesBehindData;

    public void addLimitLine(LimitLine limitLine)
    {
        mLimitLines.add(limitLine);
    }

    public void removeAllLimitLines()
    {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines()
    {
        return mLimitLines;
    }

    public void setAxisMinimum(float min)
    {
        mAxisMinimum = min;
    }

    /** The minimum set, or NaN. */
    public float getAxisMinimum()
    {
        return mAxisMinimum;
    }

    public void setAxisMaximum(float max)
    {
        mAxisMaximum = max;
    }

    /** The maximum set, or NaN. */
    public float getAxisMaximum()
    {
        return mAxisMaximum;
    }

    public void setDrawAxisLine(boolean enabled)
    {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled()
    {
        return mDrawAxisLine;
    }

    public void setDrawGridLines(boolean enabled)
    {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled()
    {
        return mDrawGridLines;
    }

    public void setDrawLabels(boolean enabled)
    {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled()
    {
        return mDrawLabels;
    }

    public void setDrawLimitLinesBehindData(boolean enabled)
    {
        mDrawLimitLinesBehindData = enabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled()
    {
        return mDrawLimitLinesBehindData;
    }

    public void setGranularity(float granularity)
    {
        mGranularity = granularity;
    }

    /** A count below 2 leaves the count to the axis. */
    public void setLabelCount(int count, boolean force)
    {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter formatter)
    {
        mValueFormatter = formatter;
    }

    /**
     * The values to label from min to max: exactly the label count, evenly spread, when forced;
     * else about six, at steps rounded up to the granularity.
     */
    public List<Float> getLabelValues(float min, float max)
    {
        List<Float> values = new ArrayList<>();
        int count = mLabelCount > 1 ? mLabelCount : 6;
        float step = (max - min) / (count - 1);
        if (mForceLabels && mLabelCount > 1) {
            for (int i = 0; i < count; i++) {
                values.add(min + i * step);
            }
            return values;
        }
        if (mGranularity > 0) {
            step = Math.max(mGranularity, (float) Math.ceil(step / mGranularity) * mGranularity);
        }
        for (float v = (float) Math.ceil(min / step) * step; v <= max + step / 1000; v += step) {
            values.add(v);
        }
        return values;
    }

    /** The label of a value, from the value formatter when one is set. */
    public String getFormattedLabel(float value)
    {
        if (mValueFormatter != null) {
            return mValueFormatter.getFormattedValue(value, this);
        }
        return value == Math.round(value) ? Integer.toString(Math.round(value)) : String.format(Locale.getDefault(), "%.1f", value);
    }
}
