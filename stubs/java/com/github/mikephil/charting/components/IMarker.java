package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Stand-in for MPAndroidChart's IMarker (the library is not served for the support library): what
 * the chart draws at the entry a tap selected.
 */
public interface IMarker
{
    /** Where the marker's top left corner sits, relative to the point. */
    MPPointF getOffset();

    /** The offset for a point at posX, posY, adjusted so that the marker stays in the chart. */
    MPPointF getOffsetForDrawingAtPoint(float posX, float posY);

    /** Shows this entry; called before each draw. */
    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
