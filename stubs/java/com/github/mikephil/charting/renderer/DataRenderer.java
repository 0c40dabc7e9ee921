package com.github.mikephil.charting.renderer;

import android.graphics.Paint;

/**
 * Stand-in for MPAndroidChart's DataRenderer (the library is not served for the support library):
 * holds the paint the chart draws its data with, so that callers can give it a shader.
 */
public class DataRenderer
{
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint getPaintRender()
    {
        return mRenderPaint;
    }
}
