/*
 * Lays out and draws a two-axis chart: computeLayout turns the data and axis settings into value
 * ranges and a content rectangle, onDraw then paints axes, limit lines, the subclass's data
 * clipped to that rectangle, the legend and the marker, and onTouchEvent reruns the layout to map
 * a lifted finger back to an x value and select the nearest entry.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarLineChartBase (the library is not served for the support
 * library): a chart with an x axis below and a y axis at the left. It scales the data to its
 * content area and to the axes' minimum and maximum where they are set, draws the axis labels,
 * grid and axis lines, limit lines, legend and the marker of the selected entry, and selects the
 * entry nearest a tap. The right axis is kept but not drawn (every caller turns it off). No zoom,
 * drag or animation.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T>
{
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    /**
     * The drag, scale, y-scale and pinch-zoom flags are only stored; MPAndroidChart uses them to
     * turn its touch gestures on or off, but this stub has no gestures to turn on.
     */
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom;
    /**
     * Stored only: MPAndroidChart fills the grid area with a background colour when this is set,
     * while this stub never draws a grid background.
     */
    private boolean mDrawGridBackground;
    /**
     * Stored only: MPAndroidChart draws value labels only while fewer entries than this are
     * visible, but this stub draws no value labels at all, so the count has no effect.
     */
    private int mMaxVisibleCount = 100;

    /** The content area and the value ranges; they map values to pixels and taps back. */
    private final RectF mContent = new RectF();
    private float mXMin, mXMax, mYMin, mYMax;
    private List<Float> mYLabelValues;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context)
    {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft()
    {
        return mAxisLeft;
    }

    public YAxis getAxisRight()
    {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled)
    {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled)
    {
        mScaleEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled)
    {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled)
    {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled)
    {
        mDrawGridBackground = enabled;
    }

    public void setMaxVisibleValueCount(int count)
    {
        mMaxVisibleCount = count;
    }

    /** Redraws after the data changed; the selection is dropped. */
    public void notifyDataSetChanged()
    {
        mHighlightedEntry = null;
        invalidate();
    }

    /** Draws the data sets with this paint; the canvas is clipped to the content area. */
    protected abstract void drawData(Canvas canvas, Paint paint);

    /** Room at each end of the x range when the range comes from the data. */
    protected float getXPadding()
    {
        return 0f;
    }

    /** Whether a tap at value x selects this entry, the nearest to it. */
    protected boolean isHit(Entry e, float x)
    {
        return true;
    }

    protected float getPixelX(float x)
    {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    protected float getPixelY(float y)
    {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    private static float dp(float dp)
    {
        return Utils.convertDpToPixel(dp);
    }

    private static float orIfUnset(float set, float fromData)
    {
        return Float.isNaN(set) ? fromData : set;
    }

    private boolean drawsXLabels()
    {
        return mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
    }

    private boolean drawsYLabels()
    {
        return mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
    }

    /** Works out the value ranges and the content area for the data, size and settings. */
    private void computeLayout()
    {
        mXMin = orIfUnset(mXAxis.getAxisMinimum(), mData.getXMin() - getXPadding());
        mXMax = orIfUnset(mXAxis.getAxisMaximum(), mData.getXMax() + getXPadding());
        mYMin = orIfUnset(mAxisLeft.getAxisMinimum(), mData.getYMin());
        mYMax = orIfUnset(mAxisLeft.getAxisMaximum(), mData.getYMax() + (mData.getYMax() - mYMin) * mAxisLeft.getSpaceTop() / 100);
        mXMax = Math.max(mXMax, mXMin + 1e-3f);
        mYMax = mYMax > mYMin ? mYMax : mYMin + 1;

        float gap = dp(4);
        mContent.set(dp(mExtraLeftOffset), gap, getWidth() - dp(mExtraRightOffset), getHeight() - gap - dp(mExtraBottomOffset));
        if (mLegend.isEnabled()) {
            mLegend.applyTextStyle(mPaint);
            mContent.bottom -= Math.max(mPaint.getTextSize(), dp(mLegend.getFormSize())) + gap;
        }
        mXAxis.applyTextStyle(mPaint);
        if (drawsXLabels()) {
            mContent.bottom -= mPaint.getTextSize() + gap;
        }
        mYLabelValues = mAxisLeft.getLabelValues(mYMin, mYMax);
        if (!mAxisLeft.isDrawTopYLabelEntryEnabled() && !mYLabelValues.isEmpty()) {
            mYLabelValues.remove(mYLabelValues.size() - 1);
        }
        mAxisLeft.applyTextStyle(mPaint);
        if (drawsYLabels()) {
            mContent.top += mPaint.getTextSize() / 2;
            float widest = 0;
            for (float v : mYLabelValues) {
                widest = Math.max(widest, mPaint.measureText(mAxisLeft.getFormattedLabel(v)));
            }
            mContent.left += widest + gap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        mPaint.setStyle(Paint.Style.FILL);
        if (mData == null) {
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(dp(12));
            mPaint.setTypeface(null);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        computeLayout();
        drawAxes(canvas);
        if (mAxisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas);
        }
        int save = canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas, mRenderer.getPaintRender());
        canvas.restoreToCount(save);
        if (!mAxisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas);
        }
        if (mLegend.isEnabled()) {
            drawLegend(canvas);
        }
        if (mMarker != null && mDrawMarkers && mHighlightedEntry != null) {
            mMarker.refreshContent(mHighlightedEntry, mHighlight);
            mMarker.draw(canvas, getPixelX(mHighlightedEntry.getX()), getPixelY(mHighlightedEntry.getY()));
        }
    }

    private void drawAxes(Canvas canvas)
    {
        float gap = dp(4);
        mPaint.setStrokeWidth(dp(1));
        if (mXAxis.isEnabled()) {
            for (float v : mXAxis.getLabelValues(mXMin, mXMax)) {
                float x = getPixelX(v);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.GRAY);
                    canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
                }
                if (drawsXLabels()) {
                    mXAxis.applyTextStyle(mPaint);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(mXAxis.getFormattedLabel(v), x, mContent.bottom + gap - mPaint.ascent(), mPaint);
                }
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
            }
        }
        if (mAxisLeft.isEnabled()) {
            for (float v : mYLabelValues) {
                float y = getPixelY(v);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.GRAY);
                    canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
                }
                if (drawsYLabels()) {
                    mAxisLeft.applyTextStyle(mPaint);
                    mPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(mAxisLeft.getFormattedLabel(v), mContent.left - gap, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
                }
            }
            if (mAxisLeft.isDrawAxisLineEnabled()) {
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas)
    {
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            float y = getPixelY(line.getLimit());
            int save = canvas.save();
            if (line.isClicCanvasEnabled()) {
                canvas.clipRect(mContent);
            }
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(dp(line.getLineWidth()));
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            line.applyTextStyle(mPaint);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(line.getLabel(), mContent.left + dp(line.getXOffset()), y - dp(line.getYOffset()), mPaint);
            canvas.restoreToCount(save);
        }
    }

    /** One row at the bottom: the given entries, else one per data set in its first colour. */
    private void drawLegend(Canvas canvas)
    {
        List<LegendEntry> entries = mLegend.getCustom();
        if (entries == null) {
            entries = new ArrayList<>();
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                LegendEntry entry = new LegendEntry();
                entry.label = mData.getDataSetByIndex(i).getLabel();
                entry.formColor = mData.getDataSetByIndex(i).getColor();
                entries.add(entry);
            }
        }
        float gap = dp(4);
        float form = dp(mLegend.getFormSize());
        float space = dp(mLegend.getXEntrySpace());
        mLegend.applyTextStyle(mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
        int textColor = mPaint.getColor();
        float width = -space;
        for (LegendEntry entry : entries) {
            width += form + gap + mPaint.measureText(entry.label) + space;
        }
        float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER ? (getWidth() - width) / 2 : mContent.left;
        float baseline = getHeight() - gap;
        for (LegendEntry entry : entries) {
            mPaint.setColor(entry.formColor);
            canvas.drawRect(x, baseline - form, x + form, baseline, mPaint);
            x += form + gap;
            mPaint.setColor(textColor);
            canvas.drawText(entry.label, x, baseline, mPaint);
            x += mPaint.measureText(entry.label) + space;
        }
    }

    /** A tap selects the entry nearest it along x, reports it to the listener and shows the marker. */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        // Only the lift of a finger is handled, and it always selects by tap position;
        // MPAndroidChart also drags, zooms and flings through its gesture listener.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            computeLayout();
            float x = mXMin + (event.getX() - mContent.left) / mContent.width() * (mXMax - mXMin);
            Entry nearest = null;
            for (int s = 0; s < mData.getDataSetCount(); s++) {
                IDataSet<?> set = mData.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                        nearest = e;
                    }
                }
            }
            mHighlightedEntry = nearest != null && isHit(nearest, x) ? nearest : null;
            if (mSelectionListener != null) {
                if (mHighlightedEntry != null) {
                    mSelectionListener.onValueSelected(mHighlightedEntry, mHighlight);
                }
                else {
                    mSelectionListener.onNothingSelected();
                }
            }
            invalidate();
        }
        return true;
    }
}
