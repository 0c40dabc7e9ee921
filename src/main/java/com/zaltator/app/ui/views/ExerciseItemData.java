/*
 * Holds the display values for one exercise: icon, name, time, preformatted summary strings, step
 * and heart-rate figures, and chart data. setHeartChartData turns an array of heart rates into a
 * styled single-line LineData, which ExerciseItemView later hands to its chart.
 */
package com.zaltator.app.ui.views;

import com.zaltator.app.ui.fragments.chart.MyLineDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class ExerciseItemData {

    public int iconResId;
    public String exerciseName;
    public String exerciseTime;

    public int steps;
    public String durationtimeStr;
    public String distanceStr;
    public String calorieStr;

    public int avgStep; //平均步差
    public int highestStep; //最高步差

    public int avgHeart;
    public int highestHeart;

    public LineData heartLineData;

    public void setHeartChartData(int[] heartRates) {
        ArrayList<Entry> entries = new ArrayList<>();
        // With no data, 24 zero points at x 0 to 23 are built, so the chart still gets a flat line
        // to draw.
        if(heartRates == null) {
            for (int i = 0; i < 24; i++) {
                float x = i;
                float y = 0;
                entries.add(new Entry(x, y));
            }
        }
        else {
            // Each rate becomes one point whose x is its array index; for example {70, 85, 90}
            // gives (0,70), (1,85) and (2,90), and an empty array gives a dataset with no entries.
            int i = 0;
            for (int heartRate : heartRates) {
                float x = i;
                float y = heartRate;
                entries.add(new Entry(x, y));
                i++;
            }
        }
        MyLineDataSet dataSet = new MyLineDataSet(entries, "Heart Rate");
        dataSet.setDrawValues(false);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        // ExerciseItemView also puts a vertical gradient shader on the chart's render paint when
        // it shows this data.
        dataSet.setColors(0xff00ff00,0xffffff00,0xffff0000);
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(2f);
        dataSet.setDrawCircleHole(false);
        dataSet.setValueTextSize(9f);
        dataSet.setDrawFilled(false);
        dataSet.setFormLineWidth(1f);
        dataSet.setFormSize(15.f);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        heartLineData = new LineData(dataSets);
    }
}
