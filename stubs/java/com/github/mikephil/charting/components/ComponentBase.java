package com.github.mikephil.charting.components;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.Utils;

/**
 * Stand-in for MPAndroidChart's ComponentBase (the library is not served for the support library):
 * what the parts of a chart share: whether they show, their text, and their offsets in dp.
 */
public abstract class ComponentBase
{
    protected boolean mEnabled = true;
    protected int mTextColor = 0xFF000000;
    protected float mTextSize = 10f;
    protected Typeface mTypeface;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;

    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }

    public void setTextColor(int color)
    {
        mTextColor = color;
    }

    public void setTextSize(float size)
    {
        mTextSize = size;
    }

    public void setTypeface(Typeface typeface)
    {
        mTypeface = typeface;
    }

    public Typeface getTypeface()
    {
        return mTypeface;
    }

    public void setXOffset(float offset)
    {
        mXOffset = offset;
    }

    public float getXOffset()
    {
        return mXOffset;
    }

    public void setYOffset(float offset)
    {
        mYOffset = offset;
    }

    public float getYOffset()
    {
        return mYOffset;
    }

    /** Gives the paint this component's text colour, size and typeface. */
    public void applyTextStyle(Paint paint)
    {
        paint.setColor(mTextColor);
        paint.setTextSize(Utils.convertDpToPixel(mTextSize));
        paint.setTypeface(mTypeface);
    }
}
