/*
 * Chart entry carrying an optional timestamp, used to build the text shown in the marker for a
 * heart-rate point.
 */
package com.zaltator.app.features.chart;

import android.content.Context;
import android.text.format.DateFormat;

import com.zaltator.app.res.Units;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.data.Entry;

public class HeartRateEntry extends Entry
{
    ///////////////////////////////////////////////////////////////////////////
    // Field
    ///////////////////////////////////////////////////////////////////////////

    private long mTimeStamp = 0;

    ///////////////////////////////////////////////////////////////////////////
    // Init
    ///////////////////////////////////////////////////////////////////////////

    public HeartRateEntry(float x, float y)
    {
        super(x, y);
    }

    public HeartRateEntry(float x, float y, long time)
    {
        super(x, y);
        mTimeStamp = time;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Setter
    ///////////////////////////////////////////////////////////////////////////

    public void setTimeStamp(long time)
    {
        mTimeStamp = time;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public
    ///////////////////////////////////////////////////////////////////////////

    public String getMarkerText(Context context)
    {
        // A zero timestamp means no time is known, so only the value with no decimals and the bpm
        // unit are shown, separated by a space. Otherwise the epoch-millisecond time is formatted
        // as hours and minutes in the device's time zone and prefixed, and no space comes before
        // the unit. For example, y 72.6 gives "73" followed by the unit.
        if (mTimeStamp == 0) {
            return StringUtils.format("%.0f %s", this.getY(), Units.bpm(context));
        }
        else {
            return StringUtils.format("%s %.0f%s", DateFormat.format("kk:mm", mTimeStamp), this.getY(), Units.bpm(context));
        }
    }
}
