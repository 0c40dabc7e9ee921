/*
 * Builds a composite exercise card: it inflates its own layout, caches an icon, two text views,
 * six attribute cells and a heart-rate line chart, and fills them from an ExerciseItemData. Both
 * constructors run onViewCreated, which does the lookups and configures the chart through
 * ChartFactory once. setExerciseData writes all texts at once but defers the chart work to a
 * posted Runnable, because the gradient is sized from the chart's laid-out height.
 */
package com.zaltator.app.ui.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.app.ui.fragments.chart.ChartFactory;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;
import com.github.mikephil.charting.charts.LineChart;

public class ExerciseItemView extends LinearLayout {

    private ImageView iconImageView;
    private TextView sportnameTextView;
    private TextView durationTextView;
    private UIExerciseAttrCell stepsAttrCell;
    private UIExerciseAttrCell brifeAttrCell;
    private UIExerciseAttrCell avgStepAttrCell;
    private UIExerciseAttrCell highestStepAttrCell;
    private UIExerciseAttrCell avgHeartAttrCell;
    private UIExerciseAttrCell highestHeartAttrCell;
    private LineChart heartLineChart;
    /***********************************************************************************************
     *
     * Constructors
     *
     **********************************************************************************************/
    public ExerciseItemView(Context context) {
        super(context);
        onViewCreated();
    }

    public ExerciseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onViewCreated();
    }

    private void onViewCreated() {
        // With attachToRoot true the layout's children are added directly under this LinearLayout,
        // so the lookups below must come after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.view_uiexerciseitem, this, true);
        iconImageView = findViewById(R.id.view_uiexerciseitem_iconImageView);
        sportnameTextView = findViewById(R.id.view_uiexercise_sportNameTextView);
        durationTextView = findViewById(R.id.view_uiexercise_durationTextView);
        stepsAttrCell = findViewById(R.id.view_uiexerciseitem_stepsAttrCell);
        brifeAttrCell = findViewById(R.id.view_uiexerciseitem_brifeAttrCell);
        avgStepAttrCell = findViewById(R.id.view_uiexerciseitem_avgStrideAttrCell);
        highestStepAttrCell = findViewById(R.id.view_uiexerciseitem_highestStrideAttrCell);
        avgHeartAttrCell = findViewById(R.id.view_uiexerciseitem_avgHeartAttrCell);
        highestHeartAttrCell = findViewById(R.id.view_uiexerciseitem_highestHeartAttrCell);

        heartLineChart = findViewById(R.id.view_uiexerciseitem_heartLineChart);
        // The chart is configured once here, before any data arrives; setExerciseData only swaps
        // the data and the shader.
        ChartFactory.initExerciseHeartLineChart(getContext(), heartLineChart);
    }

    /***********************************************************************************************
     *
     * Public APIs
     *
     **********************************************************************************************/
    /**
     * 设置运动项目的相对数据
     * @param exerciseData
     */
    public void setExerciseData(final ExerciseItemData exerciseData) {
        // A null argument fails fast instead of leaving the previous exercise's values on screen.
        if(exerciseData == null) {
            throw new IllegalArgumentException("the exerciseData is NULL !");
        }
        iconImageView.setImageResource(exerciseData.iconResId);
        sportnameTextView.setText(exerciseData.exerciseName);
        durationTextView.setText(exerciseData.exerciseTime);
        // Integer fields are formatted with "%d". The summary cell takes the three preformatted
        // strings from the data, duration, distance and calories, in its three text slots.
        stepsAttrCell.setText1(StringUtils.format("%d",exerciseData.steps));
        brifeAttrCell.setText1(exerciseData.durationtimeStr);
        brifeAttrCell.setText2(exerciseData.distanceStr);
        brifeAttrCell.setText3(exerciseData.calorieStr);
        avgStepAttrCell.setText1(StringUtils.format("%d", exerciseData.avgStep));
        highestStepAttrCell.setText1(StringUtils.format("%d", exerciseData.highestStep));
        avgHeartAttrCell.setText1(StringUtils.format("%d",exerciseData.avgHeart));
        highestHeartAttrCell.setText1(StringUtils.format("%d", exerciseData.highestHeart));

        // Posting runs this after pending layout on the UI thread, so getHeight returns the
        // chart's real height rather than 0 on a view that has not been laid out yet. It reads
        // heartLineData, which is only filled by setHeartChartData.
        heartLineChart.post(new Runnable() {
            @Override
            public void run() {
                int height = heartLineChart.getHeight();
                // The gradient runs from top to bottom: red at 0, yellow at 45% and green from 60%
                // down. For a height of 400 px that puts red at y 0, yellow at y 180 and green
                // from y 240 to the bottom. Because y grows downward, points drawn higher up get
                // the warmer colors.
                int colors[] = {0xffff0000, 0xffffff00, 0xff00ff00};
                float[] positions = {0f, 0.45f, 0.6f};
                LinearGradient gradient = new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.REPEAT);
                // The shader is set on the renderer's paint before the data is attached, so the
                // line is drawn with the gradient.
                heartLineChart.getRenderer().getPaintRender().setShader(gradient);
                heartLineChart.setData(exerciseData.heartLineData);
                heartLineChart.invalidate();
            }
        });
    }
}
