/*
 * Holds static helpers that apply a fixed MPAndroidChart look to bar and line charts for steps,
 * intraday bars, daily sleep and heart rate, plus a week-day counter. Each init method works only
 * on the chart it is given, reading fonts from assets and strings and colours from resources
 * through the passed Context, so callers run it once after inflating the chart and before
 * supplying data. The heart-rate setups share createLimitLine and the four threshold constants,
 * and the sleep setup builds a legend whose colour order matches SleepBarDataSet.
 */
package com.zaltator.app.ui.fragments.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.zaltator.wristbandhrpro.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.zaltator.protocol.models.BHSleepInfo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Description :<p>
 * 描述：图表类的工具类<p>
 */

public class ChartFactory
{
    public static final int CHART_ANIMATE_Y = 1000;
    /**
     * Threshold lines drawn by both heart-rate setups; all four lie inside their fixed 0 to 240 y
     * range.
     */
    public final static int HEART_RATE_LIMIT_VALUE1 = 80;//心率分隔线的值1
    public final static int HEART_RATE_LIMIT_VALUE2 = 120;//心率分隔线的值2
    public final static int HEART_RATE_LIMIT_VALUE3 = 160;//心率分隔线的值3
    public final static int HEART_RATE_LIMIT_VALUE4 = 200;//心率分隔线的值4

    /**
     * Padding around the plot area, which the library treats as dp, shared by the init methods.
     */
    private final static int EXTRAOFFSETLEFT = 20;//图表内容左偏移
    private final static int EXTRAOFFSETRIGHT = 20;//图表内容右偏移
    private final static int EXTRAOFFSETBOTTOM = 20;//图表内容下偏移


    /**
     * Builds one threshold line at the given y value, labelled with the same number as text (80
     * gives "80") and styled white with a 1-width line; callers may recolour it afterwards, as the
     * exercise setup does.
     */
    public static LimitLine createLimitLine(int value) {
        LimitLine ll = new LimitLine(value , Integer.toString(value));
        ll.setLineWidth(1f);
        ll.setLineColor(Color.WHITE);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll.setTextSize(10f);
        ll.setTextColor(Color.WHITE);
        ll.setClicCanvasEnable(false);
        // Both offsets are negative, nudging the label away from its default LEFT_TOP anchor
        // beside the line.
        ll.setYOffset(-5);
        ll.setXOffset(-30);
        return ll;
    }

    /**
     * 初始化参数表
     */
    public static void initBarChartView(Context context, BarChart mDailyIntradayBarChart)
    {
        // A new Typeface is loaded from the app's assets on each call; createFromAsset throws if
        // the font file is missing.
        Typeface mTfLight = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        mDailyIntradayBarChart.setDrawBarShadow(false);
        mDailyIntradayBarChart.setDrawValueAboveBar(true);
        mDailyIntradayBarChart.getDescription().setEnabled(false);

        // Value text is drawn on the bars only while the visible entry count stays under 60.
        mDailyIntradayBarChart.setMaxVisibleValueCount(60);
        mDailyIntradayBarChart.setPinchZoom(false);
        mDailyIntradayBarChart.setDrawGridBackground(false);

        mDailyIntradayBarChart.setExtraLeftOffset(ChartFactory.EXTRAOFFSETLEFT);
        mDailyIntradayBarChart.setExtraRightOffset(ChartFactory.EXTRAOFFSETRIGHT);
        mDailyIntradayBarChart.setExtraBottomOffset(ChartFactory.EXTRAOFFSETBOTTOM);

        XAxis xAxis = mDailyIntradayBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTfLight);
        xAxis.setDrawGridLines(false);
        // A step of 1 keeps labels on whole values even when zoomed; an index-based formatter such
        // as ArrayXAxisValueFormatter truncates to int, so a 0.5 step would repeat labels (1.0 and
        // 1.5 both show entry 1).
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.WHITE );

        MyYAxisValueFormatter custom = new MyYAxisValueFormatter();
        YAxis leftAxis = mDailyIntradayBarChart.getAxisLeft();
        // The left axis is hidden, but its minimum and top spacing below still fix the vertical
        // scale the bars are drawn against.
        leftAxis.setEnabled(false );
        leftAxis.setTypeface(mTfLight);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);//设置数字在线内还是在线外
        // With a data maximum of 1000, 15% top space raises the axis top to about 1150, leaving
        // room for the value labels drawn above bars.
        leftAxis.setSpaceTop(15f);//顶部留白占总高度的比例
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)

        leftAxis.setTextColor(Color.WHITE );
        leftAxis.setLabelCount(0 , true);//0 不设置显示数目，会根据范围自动计算
        YAxis rightAxis = mDailyIntradayBarChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = mDailyIntradayBarChart.getLegend();
        l.setEnabled(false);
    }


    /**
     * 初始化步数7天的表
     */
    public static void initStepCalendarBarChart(Context context, BarChart mStepDaysChart)
    {
        // Same setup as initBarChartView except that the x-axis line is hidden and the left axis
        // keeps the library's default value formatter.
        Typeface mTfLight = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        mStepDaysChart.setDrawBarShadow(false);
        mStepDaysChart.setDrawValueAboveBar(true);
        mStepDaysChart.getDescription().setEnabled(false);

        mStepDaysChart.setMaxVisibleValueCount(60);
        mStepDaysChart.setPinchZoom(false);
        mStepDaysChart.setDrawGridBackground(false);

        mStepDaysChart.setExtraLeftOffset(ChartFactory.EXTRAOFFSETLEFT);
        mStepDaysChart.setExtraRightOffset(ChartFactory.EXTRAOFFSETRIGHT);
        mStepDaysChart.setExtraBottomOffset(ChartFactory.EXTRAOFFSETBOTTOM);

        XAxis xAxis = mStepDaysChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);//设置是否绘制basis线(坐标轴)
        xAxis.setDrawGridLines(false);
        xAxis.setTypeface(mTfLight);
        xAxis.setGranularity(1f); // only intervals of 1 day
        xAxis.setTextColor(Color.WHITE );

        YAxis leftAxis = mStepDaysChart.getAxisLeft();
        leftAxis.setEnabled(false );
        leftAxis.setTypeface(mTfLight);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);//设置数字在线内还是在线外
        leftAxis.setSpaceTop(15f);//顶部留白占总高度的比例
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)

        leftAxis.setTextColor(Color.WHITE );
        leftAxis.setLabelCount(0 , true);//0 不设置显示数目，会根据范围自动计算
        YAxis rightAxis = mStepDaysChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = mStepDaysChart.getLegend();
        l.setEnabled(false);
    }

    public static void initHeartLineChart(Context context, LineChart mLineChart)
    {
        // Sets up a heart-rate line chart that zooms and drags only horizontally, shows a value
        // pop-up for the highlighted point, spans x from 0 to 144, and draws white threshold lines
        // over a fixed 0 to 240 y scale.
        Typeface mTfLight = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        mLineChart.setDrawGridBackground(false);//显示尺寸小格子
        mLineChart.getDescription().setEnabled(false);
        mLineChart.setTouchEnabled(true);
        mLineChart.setDrawMarkers(false);
        // enable scaling and dragging
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);
        mLineChart.setPinchZoom(false);
        // if disabled, scaling can be done on x- and y-axis separately
        mLineChart.setScaleYEnabled(false);//设置不允许y轴放大
        mLineChart.setExtraLeftOffset(ChartFactory.EXTRAOFFSETLEFT);
        mLineChart.setExtraRightOffset(ChartFactory.EXTRAOFFSETRIGHT);
        mLineChart.setExtraBottomOffset(ChartFactory.EXTRAOFFSETBOTTOM);
        // The marker layout must contain a view with id tvContent, which MyMarkerView looks up in
        // its constructor.
        MyMarkerView mv = new MyMarkerView(context, R.layout.custom_marker_view);
        mv.setChartView(mLineChart); // For bounds control
        // Whole-number pop-up text: a y of 72.6 shows as "73".
        mv.setFormatStr("%.0f");
        mLineChart.setMarker(mv); // Set the marker to the chart

        // Markers are turned on only after the marker view has been attached.
        mLineChart.setDrawMarkers(true);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTfLight);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.WHITE );
        xAxis.setValueFormatter(new HeartXAxisFormatter());
        // Forcing 25 labels across 0 to 144 spaces them 6 units apart (0, 6, 12, ... 144),
        // matching 144 = 24 × 6.
        xAxis.setLabelCount(25 , true);
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(24 * 6F); //应该是144

        Typeface mTtLimitLabel = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        LimitLine ll80 = createLimitLine(ChartFactory.HEART_RATE_LIMIT_VALUE1);
        ll80.setTypeface(mTtLimitLabel);
        LimitLine ll120 = createLimitLine(ChartFactory.HEART_RATE_LIMIT_VALUE2);
        ll120.setTypeface(mTtLimitLabel);
        LimitLine ll160 = createLimitLine(ChartFactory.HEART_RATE_LIMIT_VALUE3);
        ll160.setTypeface(mTtLimitLabel);
        LimitLine ll200 = createLimitLine(ChartFactory.HEART_RATE_LIMIT_VALUE4);
        ll200.setTypeface(mTtLimitLabel);
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.addLimitLine(ll80);
        leftAxis.addLimitLine(ll120);
        leftAxis.addLimitLine(ll160);
        leftAxis.addLimitLine(ll200);
        // A fixed 0 to 240 range keeps the threshold lines at the same height whatever the data
        // holds.
        leftAxis.setAxisMaximum(240f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawTopYLabelEntry(false);//不显示top数值
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        // Colour 0 is fully transparent, so the y labels still take up space but are not seen.
        leftAxis.setTextColor(0);
        leftAxis.setDrawLabels(true);
        leftAxis.setLabelCount(0 , true);//0 不设置显示数目，会根据范围自动计算
        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false);
    }


    public static void initSleepBarChartView(Context context, BarChart mDailySleepBarChart)
    {
        Typeface mTfLight = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        // An empty no-data text leaves the chart blank instead of showing the library's
        // placeholder message while no data is set.
        mDailySleepBarChart.setNoDataText("");
        Description description = mDailySleepBarChart.getDescription();
        description.setEnabled(false);
        mDailySleepBarChart.setDrawBarShadow(false);

        mDailySleepBarChart.setDrawValueAboveBar(true);

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        mDailySleepBarChart.setMaxVisibleValueCount(60);

        mDailySleepBarChart.setDrawGridBackground(false);
        mDailySleepBarChart.setPinchZoom(false);
        // Zoom is disabled, so the fixed 0 to SLEEP_MINUTES_MAX x range always fills the width.
        mDailySleepBarChart.setScaleEnabled(false);//禁止缩放
        mDailySleepBarChart.setExtraLeftOffset(ChartFactory.EXTRAOFFSETLEFT);
        mDailySleepBarChart.setExtraRightOffset(ChartFactory.EXTRAOFFSETRIGHT);
        mDailySleepBarChart.getAxisRight().setEnabled(false);
        mDailySleepBarChart.setExtraLeftOffset(ChartFactory.EXTRAOFFSETLEFT);
        mDailySleepBarChart.setExtraRightOffset(ChartFactory.EXTRAOFFSETRIGHT);

        XAxis xAxis = mDailySleepBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//坐标轴文字显示在点下面
        xAxis.setTypeface(mTfLight);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);//不画x轴线
        xAxis.setTextColor(Color.WHITE );
        xAxis.setGranularity(1f);
        // 17 forced labels spread evenly over 0 to SLEEP_MINUTES_MAX, so labels sit every
        // SLEEP_MINUTES_MAX / 16 units along the fixed range.
        xAxis.setLabelCount(17 , true);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(BHSleepInfo.SLEEP_MINUTES_MAX);
        //自定义字符串
        xAxis.setValueFormatter(new SleepXAxisValueFormatter());

        YAxis leftAxis = mDailySleepBarChart.getAxisLeft();
        // Labels and lines of the left axis are hidden, yet the axis still sets the bar height
        // scale from 0 with 15% top space.
        leftAxis.setDrawAxisLine(false);//不画y轴
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawTopYLabelEntry(false);//隐藏顶部的数字
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setTypeface(mTfLight);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setTextColor(Color.WHITE );
        leftAxis.setLabelCount(0 , true);//0 不设置显示数目，会根据范围自动计算

        // The legend is built from fixed entries rather than from the data sets, so it shows all
        // three sleep states even when a state is missing from the data.
        Legend legend = mDailySleepBarChart.getLegend();
        //自定义图例

        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(9f);
        legend.setTextSize(9f);
        legend.setXEntrySpace(4f);//图例之间的X偏移

        //参数设置：自定义数据
        int[] colorArray = new int[]{R.color.color_sleep_light, R.color.color_sleep_deep, R.color.color_sleep_wake};

        String[] nameArray = new String[3];
        nameArray[0] = context.getResources().getString(R.string.sleepDetail_LightSleep);
        nameArray[1] = context.getResources().getString(R.string.sleepDetail_DeepSleep);
        nameArray[2] = context.getResources().getString(R.string.sleepDetail_Wake);

        ArrayList<LegendEntry> mLegendEntrys = new ArrayList<>();

        // The loop follows colorArray's length, so nameArray needs at least as many entries.
        for (int i = 0; i < colorArray.length; i++)
        {
            LegendEntry entity = new LegendEntry();
            entity.label  = nameArray[i];
            // Resolves the colour resource ID to an ARGB value; the array holds IDs, not colours.
            entity.formColor = context.getResources().getColor(colorArray[i]);
            mLegendEntrys.add(entity);
        }
        legend.setCustom(mLegendEntrys);
    }


    public static void initExerciseHeartLineChart(Context context, LineChart mLineChart)
    {
        // Same heart-rate setup as initHeartLineChart, except the x axis is hidden, no axis font
        // is set and the threshold lines are grey.
        mLineChart.setDrawGridBackground(false);
        mLineChart.getDescription().setEnabled(false);
        mLineChart.setTouchEnabled(true);

        // enable scaling and dragging
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);
        mLineChart.setPinchZoom(false);
        // if disabled, scaling can be done on x- and y-axis separately
        mLineChart.setScaleYEnabled(false);
        mLineChart.setExtraLeftOffset(EXTRAOFFSETLEFT);
        mLineChart.setExtraRightOffset(EXTRAOFFSETRIGHT);
        mLineChart.setExtraBottomOffset(EXTRAOFFSETBOTTOM);
        MyMarkerView mv = new MyMarkerView(context, R.layout.custom_marker_view);
        mv.setChartView(mLineChart); // For bounds control
        mv.setFormatStr("%.0f");
        mLineChart.setMarker(mv); // Set the marker to the chart

        mLineChart.setDrawMarkers(true);

        XAxis xAxis = mLineChart.getXAxis();
        // Disabling the x axis hides its line, grid and labels.
        xAxis.setEnabled(false);
        Typeface mTtLimitLabel = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        LimitLine ll80 = createLimitLine(HEART_RATE_LIMIT_VALUE1);
        // createLimitLine paints white; each line and its label are recoloured grey here.
        ll80.setLineColor(Color.GRAY);
        ll80.setTypeface(mTtLimitLabel);
        ll80.setTextColor(Color.GRAY);
        LimitLine ll120 = createLimitLine(HEART_RATE_LIMIT_VALUE2);
        ll120.setLineColor(Color.GRAY);
        ll120.setTypeface(mTtLimitLabel);
        ll120.setTextColor(Color.GRAY);
        LimitLine ll160 = createLimitLine(HEART_RATE_LIMIT_VALUE3);
        ll160.setLineColor(Color.GRAY);
        ll160.setTextColor(Color.GRAY);
        ll160.setTypeface(mTtLimitLabel);
        LimitLine ll200 = createLimitLine(HEART_RATE_LIMIT_VALUE4);
        ll200.setLineColor(Color.GRAY);
        ll200.setTextColor(Color.GRAY);
        ll200.setTypeface(mTtLimitLabel);
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.addLimitLine(ll80);
        leftAxis.addLimitLine(ll120);
        leftAxis.addLimitLine(ll160);
        leftAxis.addLimitLine(ll200);

        leftAxis.setAxisMaximum(240f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawTopYLabelEntry(false);//不显示top数值
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(0);
        leftAxis.setDrawLabels(true);
        leftAxis.setLabelCount(0 , true);//0 不设置显示数目，会根据范围自动计算
        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false);
    }


    //获取这周经过了几天
    public static int getDaysPassedThisWeek()
    {
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7 and setFirstDayOfWeek does not change
        // it, so subtracting 1 gives Monday 1 to Saturday 6 and Sunday 0.
        Calendar calendar = Calendar.getInstance();
        //设置起始值
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;//周日为0，周一为1
        // Sunday becomes 7, so the result is always 1 to 7 with Monday as day 1; on a Wednesday
        // DAY_OF_WEEK is 4 and the result is 3.
        if (dayWeek == 0)
        {
            return 7;
        }else
        {
            return dayWeek;
        }
    }
}
