/*
 * Balloon marker that shows a heart-rate entry's own label, with its time when one is set, and
 * falls back to the plain formatted value for any other entry.
 */
package com.zaltator.app.features.chart;

import android.content.Context;
import android.support.annotation.NonNull;

import com.github.mikephil.charting.data.Entry;

/**
 * 心率专用的气球标记
 */
public class HeartRateMarker extends BalloonMarker
{
    public HeartRateMarker(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void updateContent(Entry e)
    {
        if (e instanceof HeartRateEntry) {
            HeartRateEntry heartRateEntry = (HeartRateEntry) e;
            mTextView.setText(heartRateEntry.getMarkerText(getContext()));
        }
        else {
            super.updateContent(e);
        }
    }
}
