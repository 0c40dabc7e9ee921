package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

/**
 * Stand-in for MPAndroidChart's LineChart (the library is not served for the support library):
 * draws each data set as one line in its first colour (a shader set on the renderer's paint
 * colours it instead), straight or smoothed by the data set's mode.
 */
public class LineChart extends BarLineChartBase<LineData>
{
    private final Path mPath = new Path();

    public LineChart(Context context)
    {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas, Paint paint)
    {
        paint.setStyle(Paint.Style.STROKE);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            mPath.reset();
            float lastX = 0, lastY = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = getPixelX(e.getX());
                float y = getPixelY(e.getY());
                if (i == 0) {
                    mPath.moveTo(x, y);
                }
                else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float midX = (lastX + x) / 2;
                    mPath.cubicTo(midX, lastY, midX, y, x, y);
                }
                else {
                    mPath.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            canvas.drawPath(mPath, paint);
        }
    }
}
