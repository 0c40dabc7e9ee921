/*
 * Chart marker that is a FrameLayout holding one centred text view on a red-tinted balloon
 * background. The chart draws it straight onto its canvas rather than through the view hierarchy.
 * On each highlight the chart calls refreshContent, which sets the text and then measures and lays
 * out the view by hand. draw then centres the balloon above the point, pulls it back inside the
 * chart's bounds and draws the view translated there. The chart is held weakly and is used only
 * for that clamping.
 */
package com.zaltator.app.features.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltator.app.utils.ColorUtils;
import com.zaltator.wristbandhrpro.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class BalloonMarker extends FrameLayout implements IMarker
{
    ///////////////////////////////////////////////////////////////////////////
    // Field
    ///////////////////////////////////////////////////////////////////////////

    protected TextView mTextView;

    private MPPointF mOffset = new MPPointF();
    /**
     * Reused as the result of getOffsetForDrawingAtPoint so no object is allocated per draw; every
     * call returns this same instance.
     */
    private MPPointF mOffset2 = new MPPointF();

    private WeakReference<Chart> mWeakChart;

    /**
     * Applied to the value using the default locale, so 72.36 becomes "72.4", or "72,4" in locales
     * that use a decimal comma.
     */
    private String mFormat = "%.1f";
    private CharSequence mSuffix = null;

    public BalloonMarker(@NonNull Context context)
    {
        super(context);
        initialize();
    }

    private void initialize()
    {
        setBackgroundResource(R.drawable.bg_chart_marker);
        setBackgroundTintList(ColorUtils.colors(Color.RED));

        mTextView = new TextView(getContext());
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(13);
        // The text is at least as wide as the balloon drawable, so short values still fill the
        // background.
        mTextView.setMinimumWidth(getBackground().getIntrinsicWidth());
        mTextView.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(mTextView, layoutParams);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    public void setFormat(String fmt)
    {
        mFormat = fmt;
    }

    public void setSuffix(CharSequence suffix)
    {
        mSuffix = suffix;
    }

    public void setOffset(MPPointF offset)
    {
        mOffset = offset;

        if (mOffset == null)
            mOffset = new MPPointF();
    }

    public void setOffset(float offsetX, float offsetY)
    {
        mOffset.x = offsetX;
        mOffset.y = offsetY;
    }

    @Override
    public MPPointF getOffset()
    {
        // Centres the balloon horizontally on the point with its bottom edge on it; integer
        // division means a 121x60 view gives (-60, -60). This relies on the layout done in
        // refreshContent.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    public void setChartView(Chart chart)
    {
        mWeakChart = new WeakReference<>(chart);
    }

    public Chart getChartView()
    {
        return mWeakChart == null ? null : mWeakChart.get();
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY)
    {
        // Starts from the centred-above offset and clamps each axis. If the balloon would cross
        // the left or top edge, it is moved to start at 0. Otherwise, if the chart is known and
        // the balloon would pass the right or bottom edge, it is shifted back to end there. For
        // example, posX 10 with a 120 px view gives -60 + 10 < 0, so x becomes -10.
        MPPointF offset = getOffset();
        mOffset2.x = offset.x;
        mOffset2.y = offset.y;

        Chart chart = getChartView();

        float width = getWidth();
        float height = getHeight();

        if (mOffset2.x + posX < 0) {
            mOffset2.x = -posX;
        }
        else if (chart != null && posX + width + mOffset2.x > chart.getWidth()) {
            mOffset2.x = chart.getWidth() - posX - width;
        }

        if (mOffset2.y + posY < 0) {
            mOffset2.y = -posY;
        }
        else if (chart != null && posY + height + mOffset2.y > chart.getHeight()) {
            mOffset2.y = chart.getHeight() - posY - height;
        }

        return mOffset2;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight)
    {
        // The new text is set first, then the view is measured and laid out by hand because the
        // chart draws it directly. getWidth/getHeight must be valid before the offset is computed
        // in draw.
        updateContent(e);

        // UNSPECIFIED specs let the view take its natural size; the suggested minimum is only
        // passed as the spec's size hint.
        int widthSpec = MeasureSpec.makeMeasureSpec(getSuggestedMinimumWidth(), MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(getSuggestedMinimumHeight(), MeasureSpec.UNSPECIFIED);

        measure(widthSpec, heightSpec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY)
    {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);

        // Saving and restoring around the translation leaves the chart's canvas state unchanged
        // after the marker draws.
        int saveId = canvas.save();
        // translate to the correct position
        canvas.translate(posX + offset.x, posY + offset.y);

        // Calls the one-argument View.draw, which paints this view and its text child at the
        // translated origin; it does not recurse into this method.
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    protected void updateContent(Entry e)
    {
        // Candle entries show their high value and all other entries show their y value. Both use
        // the same format, with the suffix appended when one is set.
        if (e instanceof CandleEntry) {
            CandleEntry candleEntry = (CandleEntry) e;

            String content = String.format(Locale.getDefault(), mFormat, candleEntry.getHigh());

            if (mSuffix != null) {
                content += mSuffix;
            }
            mTextView.setText(content);
        }
        else {
            String content = String.format(Locale.getDefault(), mFormat, e.getY());

            if (mSuffix != null) {
                content += mSuffix;
            }
            mTextView.setText(content);
        }
    }
}
