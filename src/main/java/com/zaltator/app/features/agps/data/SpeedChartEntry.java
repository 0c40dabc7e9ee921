/*
 * Chart point for the speed graph that also carries the sample time. It builds the text shown in
 * the marker when a point is selected, with y taken as km/h.
 */
package com.zaltator.app.features.agps.data;

import android.content.Context;
import android.text.format.DateFormat;

import com.zaltator.app.res.Units;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.data.Entry;

public class SpeedChartEntry extends Entry {
    private long mTimeStamp = 0;
    public SpeedChartEntry(float x, float y, long timeStamp) {
        super(x, y);
        mTimeStamp = timeStamp;
    }

    public String getMarkerText(Context context) {
        // A timestamp of 0, the default, drops the time prefix and shows only the speed.
        if (mTimeStamp > 0) {
            return StringUtils.format("%s %.2f %s", DateFormat.format("kk:mm", mTimeStamp),
                    getY(), Units.Speed.km_p_h(context));
        } else {
            return StringUtils.format("%.2f %s", getY(), Units.Speed.km_p_h(context));
        }
    }
}
