/*
 * Opens the sleep detail for yesterday, the day of the band's only sleep record. It checks the
 * totals, the fell-asleep and woke-up times, and the minute-by-minute stage chart.
 */
package com.zaltator.app.features.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.zaltator.app.start.AppHost;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;
import com.zaltator.wristbandhrpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = ShadowWristbandGatt.class)
public class SleepDetailTest {

    @Test
    public void theSleepRowShowsYesterdaysStagesAndTimes() throws Exception {
        try (Wristband band = Wristband.fromArgs("name=Z7 5EE9", "address=C4:7C:8D:00:5E:E9", "firmware=21", "battery=80",
                "day.1.sleep=23:00 light, 0:30 deep, 3:00 light, 5:00 awake, 5:20 light, 6:40 end")) {
            AppHost host = AppHost.launchWithBand(band);
            // The date bar goes back a day before the sleep row is tapped, because the record is
            // yesterday's.
            host.current.findViewById(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
            host.tapText("hours");

            String yesterday = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis() - 24 * 3600 * 1000L).toString();
            // From the stages: 23:00–06:40 is 7 h 40, and less the 20 min awake gives 7 h 20. Deep
            // sleep is 00:30–03:00, 2 h 30. Light sleep is 1 h 30 + 2 h + 1 h 20 = 4 h 50.
            assertTrue(host.texts().toString(), host.awaitTexts(yesterday, "Total sleep", "7", "h", "20", "min",
                    "Deep sleep", "2", "h", "30", "min", "Light sleep", "4", "h", "50", "min",
                    "Fell asleep", "23:00", "Woke up", "06:40", "Awake", "20", "min"));
            // one bar a minute from 20:00: 23:00 is bar 180, 06:40 bar 640
            IBarDataSet bars = host.shown(BarChart.class).getData().getDataSetByIndex(0);
            // 960 bars = 16 hours × 60 minutes, running from 20:00 to 12:00 the next day.
            assertEquals(960, bars.getEntryCount());
            int light = host.app.getColor(R.color.color_sleep_light);
            int deep = host.app.getColor(R.color.color_sleep_deep);
            int wake = host.app.getColor(R.color.color_sleep_wake);
            for (int minute = 0; minute < 960; minute++) {
                boolean asleep = minute >= 180 && minute < 640;
                // Bars 180 to 639 have height 10, the awake minutes included; all the others are
                // 0.
                assertEquals(asleep ? 10 : 0, bars.getEntryForIndex(minute).getY(), 0);
                if (asleep) {
                    // In bars, 00:30 is 270, 03:00 is 420, 05:00 is 540 and 05:20 is 560. So bars
                    // 270–419 are deep, 540–559 are awake, and the rest of the night is light.
                    assertEquals(minute < 270 || minute >= 420 && minute < 540 || minute >= 560 ? light : minute < 420 ? deep : wake,
                            bars.getColor(minute));
                }
            }
        }
    }
}
