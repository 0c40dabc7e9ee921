package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Stand-in for MPAndroidChart's BarChart (the library is not served for the support library):
 * draws each entry as a bar from zero to its value, the bar width wide, in the colour its data set
 * gives for its index. A tap on a bar selects its entry.
 */
public class BarChart extends BarLineChartBase<BarData>
{
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context)
    {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled)
    {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled)
    {
        mDrawValueAboveBar = enabled;
    }

    @Override
    protected float getXPadding()
    {
        return mData.getBarWidth() / 2;
    }

    @Override
    protected boolean isHit(Entry e, float x)
    {
        return Math.abs(e.getX() - x) <= mData.getBarWidth() / 2;
    }

    @Override
    protected void drawData(Canvas canvas, Paint paint)
    {
        paint.setStyle(Paint.Style.FILL);
        float half = mData.getBarWidth() / 2;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                paint.setColor(set.getColor(i));
                canvas.drawRect(getPixelX(e.getX() - half), getPixelY(Math.max(e.getY(), 0)),
                        getPixelX(e.getX() + half), getPixelY(Math.min(e.getY(), 0)), paint);
            }
        }
    }
}
