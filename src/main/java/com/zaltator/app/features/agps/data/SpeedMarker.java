/*
 * Chart balloon marker that shows a speed entry's own time and km/h text. It hands any other entry
 * type to BalloonMarker's default text.
 */
package com.zaltator.app.features.agps.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zaltator.app.features.chart.BalloonMarker;
import com.github.mikephil.charting.data.Entry;

public class SpeedMarker extends BalloonMarker {
    @SuppressWarnings("WeakerAccess")
    public SpeedMarker(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void updateContent(Entry e) {
        // Entries built by realTimeSpeedEntries take this branch, and any other Entry keeps the
        // parent's text.
        if (e instanceof SpeedChartEntry) {
            SpeedChartEntry entry = (SpeedChartEntry) e;
            mTextView.setText(entry.getMarkerText(getContext()));
        } else {
            super.updateContent(e);
        }
    }
}
