package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's BaseDataSet (the library is not served for the support library):
 * a data set's label, colours and value and legend settings.
 */
public abstract class BaseDataSet<T extends Entry> implements IDataSet<T>
{
    /** The colours, used in turn by entry index; a data set given none draws in one default. */
    protected List<Integer> mColors = new ArrayList<>();

    private String mLabel;
    private boolean mDrawValues = true;
    private float mFormLineWidth = 1f;
    private float mFormSize = 8f;
    private float mValueTextSize = 10f;

    public BaseDataSet(String label)
    {
        mLabel = label;
        mColors.add(Color.rgb(64, 160, 255));
    }

    @Override
    public String getLabel()
    {
        return mLabel;
    }

    @Override
    public int getColor()
    {
        return mColors.get(0);
    }

    @Override
    public int getColor(int index)
    {
        return mColors.get(index % mColors.size());
    }

    public void setColor(int color)
    {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int... colors)
    {
        mColors = new ArrayList<>();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public void setDrawValues(boolean enabled)
    {
        mDrawValues = enabled;
    }

    public void setFormLineWidth(float width)
    {
        mFormLineWidth = width;
    }

    public void setFormSize(float size)
    {
        mFormSize = size;
    }

    public void setValueTextSize(float size)
    {
        mValueTextSize = size;
    }
}
