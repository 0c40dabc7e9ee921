/*
 * Applies a vertical red, yellow and green gradient to the line paint of a line chart's renderer.
 */
package com.zaltator.app.features.chart;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.github.mikephil.charting.charts.LineChart;

public class LineChartUtility
{

    ///////////////////////////////////////////////////////////////////////////
    // Line Chart 设置线性渐变色
    ///////////////////////////////////////////////////////////////////////////

    public static void setLineChartGradient(@NonNull LineChart lineChart)
    {
        // The chart must be laid out first: at height 0 the method returns without changing
        // anything. The color stops sit at 40%, 60% and 90% of the height from the top and clamp
        // beyond those points. On a 500 px chart, for example, the line is pure red above 200 px
        // and pure green below 450 px.
        int height = lineChart.getHeight();
        if (height == 0) {
            return;
        }
        int[] gradientColors = new int[]{Color.RED, Color.YELLOW, Color.GREEN};
        float[] gradientPositions  = new float[]{0.4f, 0.6f, 0.9f};
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, height, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        Paint paint = lineChart.getRenderer().getPaintRender();
        paint.setShader(linearGradient);
    }
}
