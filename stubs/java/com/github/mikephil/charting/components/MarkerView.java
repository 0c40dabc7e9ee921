/*
 * Inflates a layout, sizes it in refreshContent and draws it at the selected point, kept inside
 * the chart.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;

/**
 * Stand-in for MPAndroidChart's MarkerView (the library is not served for the support library): a
 * marker made from a layout, laid out for its content and drawn at the selected point.
 */
public class MarkerView extends RelativeLayout implements IMarker
{
    private WeakReference<Chart> mChart;

    public MarkerView(Context context, int layoutResource)
    {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** The chart whose bounds keep the marker in. */
    public void setChartView(Chart chart)
    {
        mChart = new WeakReference<>(chart);
    }

    /**
     * Always zero here; MPAndroidChart returns an offset that setOffset can change.
     */
    @Override
    public MPPointF getOffset()
    {
        return new MPPointF();
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY)
    {
        MPPointF offset = getOffset();
        Chart chart = mChart == null ? null : mChart.get();
        if (chart != null) {
            offset.x = Math.min(offset.x, chart.getWidth() - posX - getWidth());
            offset.y = Math.min(offset.y, chart.getHeight() - posY - getHeight());
        }
        offset.x = Math.max(offset.x, -posX);
        offset.y = Math.max(offset.y, -posY);
        return offset;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight)
    {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY)
    {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int save = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
