/*
 * Static helpers that configure MPAndroidChart line charts for the tracking screens and build the
 * styled data set they display. Both init methods apply the same setup: no description, dragging
 * and scaling off, and the x axis, right axis and legend hidden. They also give the left axis
 * white labels and a grid, and differ only in no-data text, marker and left axis range.
 * generateLineData wraps a list of entries in a ColorsLineDataSet drawn as a smooth curve without
 * points or values.
 */
package com.zaltator.app.features.agps.presenters;

import android.content.Context;
import android.graphics.Color;

import com.zaltator.app.features.agps.data.SpeedMarker;
import com.zaltator.app.features.chart.ColorsLineDataSet;
import com.zaltator.app.features.chart.HeartRateMarker;
import com.zaltator.wristbandhrpro.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class AGpsChartHelper {

    public static void initHeartRateChart(Context context, LineChart chart){
        chart.setNoDataText(context.getString(R.string.sport_no_exercise_heartrate_data));
        chart.getDescription().setEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);

        final HeartRateMarker marker = new HeartRateMarker(context);
        chart.setMarker(marker);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);

        chart.getAxisRight().setEnabled(false);

        final YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawLabels(true);
        // Five labels forced evenly across the fixed 40 to 200 range put ticks at 40, 80, 120, 160
        // and 200.
        leftAxis.setLabelCount(5, true);
        leftAxis.setAxisMinimum(40);
        leftAxis.setAxisMaximum(200);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    public static void initRealTimeSpeedChart(Context context, LineChart chart) {
        chart.setNoDataText(context.getString(R.string.agps_chart_no_speed_data));
        chart.getDescription().setEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);

        final SpeedMarker marker = new SpeedMarker(context);
        chart.setMarker(marker);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);

        chart.getAxisRight().setEnabled(false);

        final YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawLabels(true);
        // Four forced labels over 0 to 20 put ticks at about 0, 6.7, 13.3 and 20.
        leftAxis.setLabelCount(4, true);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(20);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    public static LineData generateLineData(ArrayList<Entry> values, String label, int color) {

        if (label == null) {
            label = "";
        }

        ColorsLineDataSet dataSet = new ColorsLineDataSet(values, label);
        dataSet.setDrawValues(false);
        // Cubic Bezier mode smooths the line between entries instead of drawing straight segments.
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        // A color of 0 is read as "no color given", so the data set keeps its default color.
        if (color != 0){
            dataSet.setColor(color);
        }

        // Circles, holes, fill and values are all off so only the line shows. The form width and
        // size apply to legend entries, which both init methods hide.
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawFilled(false);
        dataSet.setLineWidth(2f);
        dataSet.setFormLineWidth(1f);
        dataSet.setFormSize(15.f);
        dataSet.setValueTextSize(9f);
        return new LineData(dataSet);
    }
}
