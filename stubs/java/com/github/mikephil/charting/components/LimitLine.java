package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's LimitLine (the library is not served for the support library): a
 * labelled line across the chart at one axis value. Its label sits at the left, above the line
 * by the y offset and right of the content's left edge by the x offset (both in dp). Line and
 * label are clipped to the content area unless setClicCanvasEnable(false) lets them reach outside.
 */
public class LimitLine extends ComponentBase
{
    public enum LimitLabelPosition
    {
        LEFT_TOP
    }

    private final float mLimit;
    private final String mLabel;
    private int mLineColor = 0xFFED5B5B;
    private float mLineWidth = 2f;
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.LEFT_TOP;
    private boolean mClipCanvas = true;

    public LimitLine(float limit, String label)
    {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit()
    {
        return mLimit;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public void setLineColor(int color)
    {
        mLineColor = color;
    }

    public int getLineColor()
    {
        return mLineColor;
    }

    public void setLineWidth(float width)
    {
        mLineWidth = width;
    }

    public float getLineWidth()
    {
        return mLineWidth;
    }

    public void setLabelPosition(LimitLabelPosition position)
    {
        mLabelPosition = position;
    }

    public void setClicCanvasEnable(boolean clip)
    {
        mClipCanvas = clip;
    }

    public boolean isClicCanvasEnabled()
    {
        return mClipCanvas;
    }
}
