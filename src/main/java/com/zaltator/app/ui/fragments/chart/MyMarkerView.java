/*
 * Provides the pop-up shown above a highlighted chart point: each refresh writes the point's value
 * into the layout's text view, then lets the base class re-measure, and the offset places the view
 * centred above the point.
 */
package com.zaltator.app.ui.fragments.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.zaltator.wristbandhrpro.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.Locale;

/**
 * Description :<p>
 * 描述：点击的时候出现view
 * 1、用于显示数据<p>
 */


@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView
{

    private TextView tvContent;
    private IAxisValueFormatter formatter = null;
    /**
     * Default two-decimal pattern; the chart setup code switches it to "%.0f", so 72.6 shows as
     * "73".
     */
    private String formatStr = "%.2f";

    public MyMarkerView(Context context, int layoutResource)
    {
        super(context, layoutResource);

        tvContent = findViewById(R.id.tvContent);

    }

    public void setFormatStr(String formatStr){

        this.formatStr = formatStr;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight)
    {
        // Candle entries show their high value; every other entry shows its y value.
        if (e instanceof CandleEntry)
        {

            CandleEntry ce = (CandleEntry) e;
            if (formatter != null)
            {
                tvContent.setText(formatter.getFormattedValue(ce.getHigh(), null));
            }else{
                tvContent.setText(String.format(Locale.getDefault(), formatStr, ce.getHigh()));
            }

        }else
        {
            if (formatter != null)
            {
            tvContent.setText(formatter.getFormattedValue(e.getY(), null));
            }
            else{
                tvContent.setText(String.format(Locale.getDefault(), formatStr, e.getY()));
            }
        }
        // Runs last because the base call measures and lays out the view, so the size must reflect
        // the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset()
    {
        // Shifts the view left by half its width and up by its full height, e.g. a 100×40 view
        // gets (-50, -40), so it sits centred above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
