package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's BaseEntry (the library is not served for the support library): a y
 * value with an optional payload.
 */
public abstract class BaseEntry
{
    private float mY;
    private Object mData;

    public BaseEntry(float y)
    {
        mY = y;
    }

    public float getY()
    {
        return mY;
    }

    public Object getData()
    {
        return mData;
    }

    public void setData(Object data)
    {
        mData = data;
    }
}
