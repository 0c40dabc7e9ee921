/*
 * Opens the heart rate detail with a band whose only heart record is today's. It then checks the
 * day's average, highest and lowest, the 144-point curve, and that the day before shows zeros.
 */
package com.zaltator.app.features.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zaltator.app.start.AppHost;
import com.zaltator.app.ui.fragments.chart.MyLineChart;
import com.zaltator.app.ui.widgets.UIDateSelectionBar;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;
import com.zaltator.wristbandhrpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = ShadowWristbandGatt.class)
public class HeartRateDetailTest {

    @Test
    public void theHeartRateRowShowsTodaysCurveAndItsAverageHighestAndLowest() throws Exception {
        try (Wristband band = Wristband.fromArgs("name=Z7 4EA7", "address=C4:7C:8D:00:4E:A7", "firmware=21", "battery=80",
                "day.0.heart=7:00 60, 7:05 64, 12:00 90, 18:30 150")) {
            AppHost host = AppHost.launchWithBand(band);
            // Tapping "BPM" opens the detail page. The average is over the three filled slots, (62
            // + 90 + 150) / 3 = 100.67, shown as 100; the lowest is the slot value 62, not the raw
            // reading 60.
            host.tapText("BPM");

            // one value per 10 minutes: 62 from 07:00, 90 from 12:00, 150 from 18:30
            assertTrue(host.texts().toString(), host.awaitTexts("Average heart rate", "100", "bpm",
                    "Max heart rate", "150", "bpm", "Min heart rate", "62", "bpm"));
            ILineDataSet curve = host.shown(MyLineChart.class).getData().getDataSetByIndex(0);
            // 144 = 24 hours × 6 ten-minute slots, and slot = hour × 6 + minute / 10. So 07:00 and
            // 07:05 both fall in slot 42, 12:00 in slot 72 and 18:30 in slot 111.
            assertEquals(144, curve.getEntryCount());
            for (int slot = 0; slot < 144; slot++) {
                // Slots with no reading are still entries, with the value 0.
                assertEquals(slot == 42 ? 62 : slot == 72 ? 90 : slot == 111 ? 150 : 0, curve.getEntryForIndex(slot).getY(), 0);
            }

            // the day before has no heart record: zeros, not today's values
            host.shown(UIDateSelectionBar.class).findViewById(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
            assertTrue(host.texts().toString(), host.awaitTexts("Average heart rate", "0", "bpm",
                    "Max heart rate", "0", "bpm", "Min heart rate", "0", "bpm"));
        }
    }
}
