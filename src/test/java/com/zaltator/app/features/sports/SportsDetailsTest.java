package com.zaltator.app.features.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.zaltator.app.start.AppHost;
import com.zaltator.app.ui.widgets.UITitleBar;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;
import com.zaltator.wristbandhrpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The Home tab and its steps and exercise pages, with a bound band whose day n (0 today, up to 7 days back), k = n + 1, has
 * 500k steps in the hour from 08:00 and in the hour from 17:00, and two exercises: 5k minutes walking (100k steps) from 07:00
 * and 30 minutes cycling from 18:00. With the band's stride (55 cm) and weight (65 kg) a day comes to 37k kcal and 0.55k km.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = ShadowWristbandGatt.class)
public class SportsDetailsTest {

    private Wristband mBand;

    @After
    public void tearDown() {
        mBand.close();
    }

    private AppHost startWithBand() throws Exception {
        List<String> data = new ArrayList<>(Arrays.asList("name=Z7 5EED", "address=C4:7C:8D:00:5E:ED", "firmware=21", "battery=80",
                "day.1.heart=9:00 70, 17:30 124, 21:00 66",
                "day.1.sleep=23:00 light, 0:30 deep, 3:00 light, 5:00 awake, 5:20 light, 6:40 end"));
        for (int n = 0; n < 8; n++) {
            String[] hours = new String[24];
            Arrays.fill(hours, "0");
            hours[8] = hours[17] = String.valueOf(500 * (n + 1));
            data.add("day." + n + ".steps=" + String.join(" ", hours));
            data.add(String.format(Locale.US, "day.%d.exercise=07:00-07:%02d 1 %d, 18:00-18:30 136 0", n, 5 * (n + 1), 100 * (n + 1)));
        }
        mBand = Wristband.fromArgs(data.toArray(new String[0]));
        return AppHost.launchWithBand(mBand);
    }

    private static void showYesterday(AppHost host) throws Exception {
        host.current.findViewById(R.id.view_ui_selectdatebar_leftArrowImageView).performClick();
    }

    private static String yesterday() {
        return DateFormat.format("yyyy-MM-dd", System.currentTimeMillis() - 24 * 3600 * 1000L).toString();
    }

    @Test
    public void theDateBarsBackArrowShowsYesterdaysTotalsFromTheSyncedHistory() throws Exception {
        AppHost host = startWithBand();
        assertTrue(host.texts().toString(), host.awaitTexts("1000", "steps", "37", "kcal", "0.55", "km"));

        showYesterday(host);
        // sleep 23:00-06:40 without its 20 minutes awake; exercise 10 + 30 minutes; the last heart rate
        assertTrue(host.texts().toString(), host.awaitTexts(yesterday(), "2000", "steps", "74", "kcal", "1.10", "km",
                "66", "BPM", "40", "minutes", "7", "hours", "20", "minutes"));
    }

    @Test
    public void theTotalsRowOpensThatDaysHourlyStepsGoalAndWalkingBouts() throws Exception {
        AppHost host = startWithBand();
        showYesterday(host);
        host.awaitTexts(yesterday(), "2000");

        host.tapText("steps");
        // the band's goal is 8000 steps
        assertTrue(host.texts().toString(), host.awaitTexts(yesterday(), "2000", "Goal reached: 25%",
                "08:00~09:00", "1000", "60", "17:00~18:00", "1000", "60"));
        IBarDataSet bars = host.shown(BarChart.class).getData().getDataSetByIndex(0);
        assertEquals(24, bars.getEntryCount());
        for (int h = 0; h < 24; h++) {
            assertEquals(h == 8 || h == 17 ? 1000 : 0, bars.getEntryForIndex(h).getY(), 0);
        }
    }

    /** Bars sit side by side across the chart, between its 20 dp margins. */
    private static void tapBar(AppHost host, int index, int count) throws Exception {
        BarChart chart = host.shown(BarChart.class);
        float margin = 20 * chart.getResources().getDisplayMetrics().density;
        float x = margin + (index + 0.5f) / count * (chart.getWidth() - 2 * margin);
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
        host.idle(100);
    }

    /** The four cells; distance in 10 m. */
    private static String[] cells(boolean average, int steps, int kcal, int distance, int minutes) {
        return new String[]{average ? "Average steps" : "Total steps", "" + steps, "steps", "Total calories", "" + kcal, "kcal",
                "Total distance", String.format(Locale.US, "%.2f", distance / 100f), "km",
                average ? "Average active time" : "Active time", "" + minutes, "min"};
    }

    @Test
    public void theCalendarSumsAndAveragesDaysWeeksAndMonthsFromTheBandsHistory() throws Exception {
        AppHost host = startWithBand();
        host.tapText("steps");
        ((ViewGroup) host.shown(UITitleBar.class)).getChildAt(2).performClick();  // the calendar item
        host.idle(100);

        // eight days, today at the right and selected
        assertTrue(host.texts().toString(), host.awaitTexts(cells(false, 1000, 37, 55, 35)));
        tapBar(host, 6, 8);
        assertTrue(host.texts().toString(), host.awaitTexts(cells(false, 2000, 74, 110, 40)));

        // Monday-first weeks, this one averaged over its days so far; this month over its days so far
        Calendar today = Calendar.getInstance();
        int weekDays = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        int monthDays = today.get(Calendar.DAY_OF_MONTH);
        int[][] sums = new int[3][4];  // this week, last week, this month: steps, kcal, distance, minutes
        for (int n = 0; n < 8; n++) {
            int k = n + 1;
            int[] day = {1000 * k, 37 * k, 55 * k, 5 * k + 30};
            for (int i = 0; i < 4; i++) {
                sums[n < weekDays ? 0 : 1][i] += n < weekDays + 7 ? day[i] : 0;
                sums[2][i] += n < monthDays ? day[i] : 0;
            }
        }
        host.tapText("Week");
        assertTrue(host.texts().toString(), host.awaitTexts(cells(true, sums[0][0] / weekDays, sums[0][1], sums[0][2], sums[0][3] / weekDays)));
        tapBar(host, 3, 5);
        assertTrue(host.texts().toString(), host.awaitTexts(cells(true, sums[1][0] / 7, sums[1][1], sums[1][2], sums[1][3] / 7)));

        host.tapText("Month");
        assertTrue(host.texts().toString(), host.awaitTexts(cells(true, sums[2][0] / monthDays, sums[2][1], sums[2][2], sums[2][3] / monthDays)));
    }

    @Test
    public void theExerciseRowListsTheDaysExercisesNewestFirst() throws Exception {
        AppHost host = startWithBand();
        host.tapText("minutes");

        assertTrue(host.texts().toString(), host.awaitTexts("Cycling", "18:00~18:30", "0", "Steps", "30 mins", "0.00 km", "0 kcal"));
        assertTrue(host.texts().toString(), host.awaitTexts("Walking", "07:00~07:05", "100", "Steps", "5 mins", "0.05 km", "4 kcal"));
    }
}
