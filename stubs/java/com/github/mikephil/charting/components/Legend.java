package com.github.mikephil.charting.components;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's Legend (the library is not served for the support library): a row
 * of colour squares and labels at the bottom of the chart, either given or taken from the data
 * sets.
 */
public class Legend extends ComponentBase
{
    public enum LegendForm
    {
        SQUARE
    }

    public enum LegendHorizontalAlignment
    {
        LEFT, CENTER
    }

    public enum LegendOrientation
    {
        HORIZONTAL
    }

    public enum LegendVerticalAlignment
    {
        BOTTOM
    }

    private List<LegendEntry> mCustom;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private LegendForm mForm = LegendForm.SQUARE;
    private boolean mDrawInside;
    private float mFormSize = 8f;
    private float mXEntrySpace = 6f;

    /** Replaces the entries taken from the data sets by these. */
    public void setCustom(List<LegendEntry> entries)
    {
        mCustom = entries;
    }

    /** The given entries, or null when they come from the data sets. */
    public List<LegendEntry> getCustom()
    {
        return mCustom;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment)
    {
        mHorizontalAlignment = alignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment()
    {
        return mHorizontalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment)
    {
        mVerticalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation)
    {
        mOrientation = orientation;
    }

    public void setForm(LegendForm form)
    {
        mForm = form;
    }

    public void setDrawInside(boolean inside)
    {
        mDrawInside = inside;
    }

    public void setFormSize(float size)
    {
        mFormSize = size;
    }

    public float getFormSize()
    {
        return mFormSize;
    }

    public void setXEntrySpace(float space)
    {
        mXEntrySpace = space;
    }

    public float getXEntrySpace()
    {
        return mXEntrySpace;
    }
}
