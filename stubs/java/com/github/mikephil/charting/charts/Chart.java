/*
 * Keeps the view's data, components, marker and touch and offset settings, plus the selected entry
 * for subclasses to draw; setData clears that selection and redraws.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.zaltator.wristbandhrpro.R;

/**
 * Stand-in for MPAndroidChart's Chart (the library is not served for the support library): a view
 * that keeps a chart's data, parts and settings. Animations show the data at once.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup
{
    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected final DataRenderer mRenderer = new DataRenderer();
    protected IMarker mMarker;
    protected boolean mDrawMarkers = true;
    protected boolean mTouchEnabled = true;
    protected String mNoDataText;
    /** In dp. */
    protected float mExtraLeftOffset, mExtraRightOffset, mExtraBottomOffset;
    protected OnChartValueSelectedListener mSelectionListener;
    /** The entry a tap selected, or null. */
    protected Entry mHighlightedEntry;
    /** Handed on with the selected entry; the callers read nothing from it. */
    protected final Highlight mHighlight = new Highlight();

    public Chart(Context context)
    {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        Utils.init(context);
        mNoDataText = context.getString(R.string.stubs_chart_no_data);
        setWillNotDraw(false);
    }

    /**
     * Lays out no children, unlike MPAndroidChart, which lays each child out over the chart's
     * bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    }

    /** Null clears the chart. */
    public void setData(T data)
    {
        mData = data;
        mHighlightedEntry = null;
        invalidate();
    }

    public T getData()
    {
        return mData;
    }

    public Description getDescription()
    {
        return mDescription;
    }

    public Legend getLegend()
    {
        return mLegend;
    }

    public XAxis getXAxis()
    {
        return mXAxis;
    }

    public DataRenderer getRenderer()
    {
        return mRenderer;
    }

    public void setMarker(IMarker marker)
    {
        mMarker = marker;
    }

    public void setDrawMarkers(boolean enabled)
    {
        mDrawMarkers = enabled;
    }

    public void setTouchEnabled(boolean enabled)
    {
        mTouchEnabled = enabled;
    }

    public void setNoDataText(String text)
    {
        mNoDataText = text;
    }

    public void setExtraLeftOffset(float offset)
    {
        mExtraLeftOffset = offset;
    }

    public void setExtraRightOffset(float offset)
    {
        mExtraRightOffset = offset;
    }

    public void setExtraBottomOffset(float offset)
    {
        mExtraBottomOffset = offset;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener)
    {
        mSelectionListener = listener;
    }

    /**
     * Ignores the duration and only redraws, unlike MPAndroidChart, which animates the data in;
     * animateY does the same.
     */
    public void animateX(int durationMillis)
    {
        invalidate();
    }

    public void animateY(int durationMillis)
    {
        invalidate();
    }
}
