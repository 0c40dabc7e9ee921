/*
 * Shows a bar chart of step counts for the last 8 days, 5 weeks or 4 months, with the range picked
 * from a radio group. Each change of range stores the mode and starts a background thread. Under
 * queryLock, that thread loads the mode's data from the database's "SportTotal" records the first
 * time it is needed, then caches it. The cache is four parallel int arrays holding steps,
 * calories, distance and active time. setData plots the steps array, and then selects the last
 * bar. Selecting a bar through onValueSelected writes that period's four values into the attribute
 * cells. Progress is shown and hidden through messages posted to mHandler.
 */
package com.zaltator.app.features.sports;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RadioGroup;

import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.app.ui.fragments.chart.ArrayXAxisValueFormatter;
import com.zaltator.app.ui.fragments.chart.ChartFactory;
import com.zaltator.app.ui.fragments.chart.ChartUtility;
import com.zaltator.app.ui.views.UISportAttributeCell;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.models.BHTotalSportInfo;
import com.zaltator.protocol.util.MathUtils;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StepsCalendarFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, OnChartValueSelectedListener {
    private final static String TAG = "StepsCalendarFragment";
    /**
     * Posted by the query thread before and after its work, so mHandler can show and then dismiss
     * the progress dialog.
     */
    private final static int MSG_WAHT_QUERYING = 0x11;
    private final static int MSG_WAHT_QUERY_FINSHED = MSG_WAHT_QUERYING + 1;
    /**
     * Bar counts per mode; each also sets the length of that mode's four data arrays and the
     * highest bar index a tap may select.
     */
    private final static int COUNT_RECENT_WEEKS = 5;
    private final static int COUNT_RECENT_DAYS = 8;
    private final static int COUNT_RECENT_MONTHS = 4;

    private final static int SHOWRECORD_RECENT_DAYS = 0x01;
    private final static int SHOWRECORD_RECENT_WEEKS = SHOWRECORD_RECENT_DAYS + 1;
    private final static int SHOWRECORD_RECENT_MONTH = SHOWRECORD_RECENT_WEEKS + 1;


    private BarChart barChartView;
    private UISportAttributeCell stepsCell;
    private UISportAttributeCell caloriesCell;
    private UISportAttributeCell distanceCell;
    private UISportAttributeCell acitiveTimeCell;
    private ArrayXAxisValueFormatter arrayXAxisValueFormatter;

    private String chartName;
    private int chartBarColor;

    /**
     * Written by updateShowMode and read by the query thread, which skips plotting when the mode
     * changed while it was loading.
     */
    private volatile int nowShowingMode = SHOWRECORD_RECENT_DAYS;
    private ArrayList<String> recentWeeksXValsArray;  //x value
    /**
     * Always four arrays in the order steps, calories, distance, active time; index i matches x
     * label i, oldest period first.
     */
    private ArrayList<int[]> recentWeeksAllDataArray; //y value
    private ArrayList<String> recentDaysXValsArray;  //x value
    private ArrayList<int[]> recentDaysAllDataArray; //y value
    private ArrayList<String> recentMonthsXValsArray;  //x value
    /**
     * Day count behind each month bar, used to turn the monthly totals into daily averages; the
     * current month counts only the days up to today.
     */
    private int[] recentMonthsDays = new int[COUNT_RECENT_MONTHS];
    private ArrayList<int[]> recentMonthsAllDataArray;//y value


    /**
     * Holds only the most recently started query thread; onPause interrupts it.
     */
    private Thread processingDataThread;
    /**
     * Keeps two query threads from filling or reading the cached arrays at the same time.
     */
    private final Object queryLock = new Object();

    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_WAHT_QUERYING:
                    showProgressWithMessage(R.string.stepsDetail_Querying, false);
                    break;

                case MSG_WAHT_QUERY_FINSHED:
                    dismissProgressDialog();
                    break;
            }
            return true;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_steps_calendar;
    }

    @Override
    protected void onViewCreated(){
        super.onViewCreated();

        chartName = getString(R.string.stepsDetail_Title);
        chartBarColor = getColor(R.color.color_chart_bar);
        barChartView = findViewById(R.id.fragment_detailed_steps_calendar_barChartView);

        ChartFactory.initStepCalendarBarChart(getContext(), barChartView);
        //set date as Xvalue
        arrayXAxisValueFormatter = new ArrayXAxisValueFormatter();
        // setData replaces this formatter's label list on each mode change, so the x axis shows
        // dates, weeks or months to match the bars.
        barChartView.getXAxis().setValueFormatter(arrayXAxisValueFormatter);

        //set listener
        barChartView.setOnChartValueSelectedListener(this);
        RadioGroup radioGroup = findViewById(R.id.fragment_stepsdetailcalendar_radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        stepsCell = findViewById(R.id.fragment_detailed_steps_calendar_stepsCell);
        caloriesCell = findViewById(R.id.fragment_detailed_steps_calendar_caloriesCell);
        distanceCell = findViewById(R.id.fragment_detailed_steps_calendar_distanceCell);
        acitiveTimeCell = findViewById(R.id.fragment_detailed_steps_calendar_activeTimeCell);
    }

    @Override
    protected void onFragmentCreated(){
        super.onFragmentCreated();
        // First load uses the days mode, because nowShowingMode starts as SHOWRECORD_RECENT_DAYS.
        queryData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The interrupt does not stop the database reads; setData notices it through
        // Thread.interrupted() and then skips posting the chart update.
        if(processingDataThread != null && processingDataThread.isAlive()){
            processingDataThread.interrupt();
        }
    }




    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // setData creates the entry at index i with x = i, so the x value is the index into the
        // cached arrays.
        int clickPosition = (int) e.getX();
        Log.d(TAG, "onValueSelected: x = " + clickPosition);
        switch (nowShowingMode){
            case SHOWRECORD_RECENT_DAYS:
                updateSelectedDay(clickPosition);
                break;

            case SHOWRECORD_RECENT_WEEKS:
                updateSelectedWeek(clickPosition);
                break;

            case SHOWRECORD_RECENT_MONTH:
                updateSelectedMonth(clickPosition);
                break;
        }
    }

    @Override
    public void onNothingSelected() {

    }



    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        switch (checkId){

            case R.id.radio_calendar_week:
                updateShowMode(SHOWRECORD_RECENT_WEEKS);
                break;

            case R.id.radio_calendar_month:
                updateShowMode(SHOWRECORD_RECENT_MONTH);
                break;

            case R.id.radio_calendar_day:
                updateShowMode(SHOWRECORD_RECENT_DAYS);
                break;
        }
    }

    /**
     * The mode is stored first, so that invalidateCellName and the snapshot taken in queryData
     * both see the new value.
     */
    private void updateShowMode(int showMode){
        nowShowingMode = showMode;
        invalidateCellName();
        queryData();
    }



    private synchronized void queryData(){
        // Snapshot of the mode for this thread. If the user switches again before the query ends,
        // the later comparison with nowShowingMode suppresses stale bars.
        final int queryMode = nowShowingMode;
        processingDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //Show that querying is in progress
                mHandler.sendEmptyMessage(MSG_WAHT_QUERYING);

                //query steps info by different mode
                synchronized (queryLock) {
                // Each mode is loaded only while its data array is still null. After that,
                // switching back reuses the cache and never rereads the database while the
                // fragment lives.
                switch (queryMode){
                    case SHOWRECORD_RECENT_WEEKS:
                        if(recentWeeksAllDataArray == null){
                            queryRecentWeeksData();
                        }
                        // Only index 0, the steps array, is plotted. The other three arrays feed
                        // the cells when a bar is selected.
                        if(queryMode == nowShowingMode) setData(recentWeeksXValsArray, recentWeeksAllDataArray.get(0));
                        break;

                    case SHOWRECORD_RECENT_DAYS:
                        if(recentDaysAllDataArray == null){
                            queryRecentDaysData();
                        }
                        if(queryMode == nowShowingMode) setData(recentDaysXValsArray, recentDaysAllDataArray.get(0));
                        break;

                    case SHOWRECORD_RECENT_MONTH:
                        if(recentMonthsAllDataArray == null){
                            queryRecentMonthsData();
                        }
                        if(queryMode == nowShowingMode) setData(recentMonthsXValsArray, recentMonthsAllDataArray.get(0));
                        break;
                }
                }

                //dismiss dialog if querying is finished
                mHandler.sendEmptyMessage(MSG_WAHT_QUERY_FINSHED);
            }
        });
        processingDataThread.start();
    }

    private void updateSelectedDay(int selectedPosition){
        // Taps past the last bar are ignored.
        if(selectedPosition > COUNT_RECENT_DAYS - 1)
            return;

        int totalStep = recentDaysAllDataArray.get(0)[selectedPosition];
        int totalCalories = recentDaysAllDataArray.get(1)[selectedPosition];
        int totalDistance = recentDaysAllDataArray.get(2)[selectedPosition];
        int totalActiveTime = recentDaysAllDataArray.get(3)[selectedPosition];
        invalidateCellValue(totalStep, totalCalories, totalDistance, totalActiveTime);
    }

    private void updateSelectedWeek(int selectedPosition){
        if(selectedPosition > COUNT_RECENT_WEEKS - 1)
            return;

        // Steps and active time are shown as daily averages, while calories and distance stay as
        // weekly totals. Full weeks divide by 7. The last bar is the current week, so it divides
        // by ChartFactory.getDaysPassedThisWeek(). For example, a result of 3 with 21000 steps
        // gives 7000.
        int days = 7;
        if(selectedPosition == COUNT_RECENT_WEEKS - 1){
            days = ChartFactory.getDaysPassedThisWeek();
        }

        // Integer division, so the average is truncated.
        int avragetStep = recentWeeksAllDataArray.get(0)[selectedPosition] / days;
        int totalCalories = recentWeeksAllDataArray.get(1)[selectedPosition];
        int totalDistance = recentWeeksAllDataArray.get(2)[selectedPosition];
        int avragetActiveTime = recentWeeksAllDataArray.get(3)[selectedPosition] / days;
        invalidateCellValue(avragetStep,totalCalories, totalDistance, avragetActiveTime);
    }

    private void updateSelectedMonth(int selectedPosition){
        if(selectedPosition > COUNT_RECENT_MONTHS - 1)
            return;

        // Comes from queryRecentMonthsData. For example, on the 10th the current month's divisor
        // is 10, and a 30-day earlier month uses 30.
        int days = recentMonthsDays[selectedPosition];
        int avragetStep = recentMonthsAllDataArray.get(0)[selectedPosition] / days;
        int totalCalories = recentMonthsAllDataArray.get(1)[selectedPosition];
        int totalDistance = recentMonthsAllDataArray.get(2)[selectedPosition];
        int avragetActiveTime = recentMonthsAllDataArray.get(3)[selectedPosition] / days;
        invalidateCellValue(avragetStep, totalCalories, totalDistance, avragetActiveTime);
    }


    /**
     * Builds the 8 day labels through ChartUtility, then one totals record per day, filling slot 0
     * for the oldest day up to slot 7 for today.
     */
    private void queryRecentDaysData(){
        if(recentDaysXValsArray == null){
            recentDaysXValsArray = new ArrayList<>();
        }
        recentDaysXValsArray.clear();
        ChartUtility.getRecentDaysArray(COUNT_RECENT_DAYS, recentDaysXValsArray);

        if(recentDaysAllDataArray == null){
            recentDaysAllDataArray = new ArrayList<>();
        }
        // The arrays are rebuilt in the fixed order that updateSelectedDay reads by index: 0
        // steps, 1 calories, 2 distance, 3 active time.
        recentDaysAllDataArray.clear();

        int[] stepsArray = new int[COUNT_RECENT_DAYS];
        int[] caloriesArray = new int[COUNT_RECENT_DAYS];
        int[] distanceArray = new int[COUNT_RECENT_DAYS];
        int[] activeTimeArray = new int[COUNT_RECENT_DAYS];
        recentDaysAllDataArray.add(stepsArray);
        recentDaysAllDataArray.add(caloriesArray);
        recentDaysAllDataArray.add(distanceArray);
        recentDaysAllDataArray.add(activeTimeArray);

        Calendar calendar = Calendar.getInstance();
        //get date array for querying database
        ArrayList<String> dateArray = new ArrayList<>();
        // Walks back from today one day at a time. Inserting at index 0 leaves the list
        // oldest-first, with today last.
        for(int i = 0;i < COUNT_RECENT_DAYS; i++){
            String dateStr = BHSQLiteOpenHelper.formatDateStr(calendar.getTimeInMillis());
            dateArray.add(0, dateStr);
            calendar.add(Calendar.DATE, -1);
        }

        //query database
        ArrayList<byte[]> stepsBytes = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportTotal", dateArray);
        int count = stepsBytes.size();
        for(int i = 0; i < count; i++){
            BHTotalSportInfo totalSportInfo;
            byte[] bytes = stepsBytes.get(i);
            if(bytes == null){
                stepsArray[i] = 0;
                caloriesArray[i] = 0;
                distanceArray[i] = 0;
                activeTimeArray[i] = 0;
            }else{
                totalSportInfo = new BHTotalSportInfo();
                totalSportInfo.parseWithBytes(bytes);
                stepsArray[i] = totalSportInfo.todaySteps;
                caloriesArray[i] = totalSportInfo.todayCalories;
                // Distance is kept in its stored units; invalidateCellValue converts it with
                // MathUtils.transformDistance only for display.
                distanceArray[i] = totalSportInfo.getOriginDistance();
                activeTimeArray[i] = totalSportInfo.todayExerciseMinutes;
            }
        }

    }

    /**
     * Sums totals per Monday-to-Sunday week for 5 weeks, walking backward from the current week
     * and filling slot 4 first and slot 0 last.
     */
    private void queryRecentWeeksData(){
        if(recentWeeksXValsArray == null){
            recentWeeksXValsArray = new ArrayList<>();
        }
        recentWeeksXValsArray.clear();
        ChartUtility.getRecentWeeksArray(COUNT_RECENT_WEEKS, recentWeeksXValsArray);

        if(recentWeeksAllDataArray == null){
            recentWeeksAllDataArray = new ArrayList<>();
        }
        recentWeeksAllDataArray.clear();

        int[] stepsArray = new int[COUNT_RECENT_WEEKS];
        int[] caloriesArray = new int[COUNT_RECENT_WEEKS];
        int[] distanceArray = new int[COUNT_RECENT_WEEKS];
        int[] activeTimeArray = new int[COUNT_RECENT_WEEKS];
        recentWeeksAllDataArray.add(stepsArray);
        recentWeeksAllDataArray.add(caloriesArray);
        recentWeeksAllDataArray.add(distanceArray);
        recentWeeksAllDataArray.add(activeTimeArray);

        //get date array for querying database
        ArrayList<String> dateArray = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Weeks start on Monday whatever the device locale, so the arithmetic below can assume
        // MONDAY as the lower bound.
        final int firstDayOfWeek = Calendar.MONDAY;
        calendar.setFirstDayOfWeek(firstDayOfWeek);
        for(int i = 0; i < COUNT_RECENT_WEEKS; i++){
            int deltalX = COUNT_RECENT_WEEKS - i - 1;
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // Always true, because the first day of the week was set just above.
            if(calendar.getFirstDayOfWeek() == firstDayOfWeek){
                //Sunday is the last day of a week starting on Monday
                if(dayOfWeek == Calendar.SUNDAY){
                    // Calendar.SUNDAY is 1 and MONDAY is 2. Shifting Sunday to 8 makes the
                    // countdown to 2 cover seven days, from Monday to that Sunday.
                    dayOfWeek += 7;
                }
            }
            dateArray.clear();
            // Collects dates from the current day back to Monday. On a Wednesday (4), that gives
            // the 3 dates Monday to Wednesday. The calendar then rests on the previous Sunday, so
            // each later pass collects a full 7 days.
            for(; dayOfWeek >= calendar.getFirstDayOfWeek(); dayOfWeek--){
                String dateStr = BHSQLiteOpenHelper.formatDateStr(calendar.getTimeInMillis());
                dateArray.add(0, dateStr);
                calendar.add(Calendar.DAY_OF_WEEK, -1);
            }

            int totalSteps = 0;
            int totalCalories = 0;
            int totalDistance = 0;
            int totalActiveTime = 0;
            // One query per week; missing days are skipped, so they add nothing to the sums.
            ArrayList<byte[]> stepsBytes = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportTotal", dateArray);
            for(byte[] bytes : stepsBytes){
                if(bytes != null){
                    BHTotalSportInfo totalSportInfo = new BHTotalSportInfo();
                    totalSportInfo.parseWithBytes(bytes);
                    totalSteps += totalSportInfo.todaySteps;
                    totalCalories += totalSportInfo.todayCalories;
                    totalDistance += totalSportInfo.getOriginDistance();
                    totalActiveTime += totalSportInfo.todayExerciseMinutes;
                }
            }
            stepsArray[deltalX] = totalSteps;
            caloriesArray[deltalX] = totalCalories;
            distanceArray[deltalX] = totalDistance;
            activeTimeArray[deltalX] = totalActiveTime;
        }
    }

    /**
     * Sums totals per calendar month for 4 months, newest first, into slots 3 down to 0. Each
     * slot's day count is recorded for averaging.
     */
    private void queryRecentMonthsData(){
        if(recentMonthsXValsArray == null){
            recentMonthsXValsArray = new ArrayList<>();
        }
        recentMonthsXValsArray.clear();
        ChartUtility.getRecentMonthsArray(COUNT_RECENT_MONTHS, recentMonthsXValsArray);

        if(recentMonthsAllDataArray == null){
            recentMonthsAllDataArray = new ArrayList<>();
        }
        recentMonthsAllDataArray.clear();

        int[] stepsArray = new int[COUNT_RECENT_MONTHS];
        int[] caloriesArray = new int[COUNT_RECENT_MONTHS];
        int[] distanceArray = new int[COUNT_RECENT_MONTHS];
        int[] activeTimeArray = new int[COUNT_RECENT_MONTHS];
        recentMonthsAllDataArray.add(stepsArray);
        recentMonthsAllDataArray.add(caloriesArray);
        recentMonthsAllDataArray.add(distanceArray);
        recentMonthsAllDataArray.add(activeTimeArray);

        //get date array for querying database
        ArrayList<String> dateArray = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for(int i = 0; i < COUNT_RECENT_MONTHS; i++){
            int deltalX = COUNT_RECENT_MONTHS - i - 1;
            // For the current month this is today's day number. After the inner loop the calendar
            // sits on the previous month's last day, so that month's day number equals its length
            // and the whole month is covered.
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            dateArray.clear();
            for(; dayOfMonth > 0; dayOfMonth--){
                String dateStr = BHSQLiteOpenHelper.formatDateStr(calendar.getTimeInMillis());
                // Dates here run newest-first, which does not matter because the results are only
                // summed.
                dateArray.add(dateStr);
                calendar.add(Calendar.DATE, -1);
            }

            // With one date per day, this equals the number of days the bar covers.
            recentMonthsDays[deltalX] = dateArray.size();

            int totalSteps = 0;
            int totalCalories = 0;
            int totalDistance = 0;
            int totalActiveTime = 0;
            ArrayList<byte[]> stepsBytes = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportTotal", dateArray);
            for (byte[] bytes : stepsBytes) {
                if (bytes != null) {
                    BHTotalSportInfo totalSportInfo = new BHTotalSportInfo();
                    totalSportInfo.parseWithBytes(bytes);
                    totalSteps += totalSportInfo.todaySteps;
                    totalCalories += totalSportInfo.todayCalories;
                    totalDistance += totalSportInfo.getOriginDistance();
                    totalActiveTime += totalSportInfo.todayExerciseMinutes;
                }
            }
            stepsArray[deltalX] = totalSteps;
            caloriesArray[deltalX] = totalCalories;
            distanceArray[deltalX] = totalDistance;
            activeTimeArray[deltalX] = totalActiveTime;
        }
    }

    /**
     * Day mode labels the cells as totals. Week and month modes share the labels for average steps
     * and average activity time, which matches the division done in updateSelectedWeek and
     * updateSelectedMonth.
     */
    private synchronized void invalidateCellName() {
        switch (nowShowingMode){
            case SHOWRECORD_RECENT_DAYS:
                stepsCell.setSportName(getString(R.string.stepsDetail_TotalSteps));
                caloriesCell.setSportName(getString(R.string.stepsDetail_TotalCalories));
                distanceCell.setSportName(getString(R.string.stepsDetail_TotalDistance));
                acitiveTimeCell.setSportName(getString(R.string.stepsDetail_ActiveTime));
                break;

            case SHOWRECORD_RECENT_WEEKS:
            case SHOWRECORD_RECENT_MONTH:
                stepsCell.setSportName(getString(R.string.stepsDetail_AverageSteps));
                caloriesCell.setSportName(getString(R.string.stepsDetail_TotalCalories));
                distanceCell.setSportName(getString(R.string.stepsDetail_TotalDistance));
                acitiveTimeCell.setSportName(getString(R.string.stepsDetail_AverageActivityTime));
                break;
        }
    }

    /**
     * The values are applied on the UI thread. Distance is converted with
     * MathUtils.transformDistance and shown with two decimals, and the other values are shown as
     * whole numbers.
     */
    private synchronized void invalidateCellValue(int steps, int calorie, int distance, int activeTime){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float distanceInKM = MathUtils.transformDistance(distance);
                stepsCell.setSportValue(StringUtils.format("%d", steps));
                caloriesCell.setSportValue(StringUtils.format("%d",calorie));
                distanceCell.setSportValue(StringUtils.format("%.2f", distanceInKM));
                acitiveTimeCell.setSportValue(StringUtils.format("%d", activeTime));
            }
        });

    }

    /**
     * Runs on the query thread and builds the bar entries there. Null labels skip the update
     * entirely, and a null values array draws zero bars. Otherwise yAxisValues must hold at least
     * as many entries as there are labels.
     */
    private synchronized void setData(ArrayList<String> xAxisValues, final int[] yAxisValues) {
        if(xAxisValues == null){
            return;
        }

        arrayXAxisValueFormatter.setxAxisValuesArray(xAxisValues);
        final int totalCount = xAxisValues.size();
        final ArrayList<BarEntry> barEntries = new ArrayList<>();
        if(yAxisValues == null){
            //create dufault barEntries
            for(int i = 0; i < totalCount;i++){
                barEntries.add(new BarEntry(i, 0f));
            }
        }else{
            for(int i = 0; i < totalCount;i++){
                barEntries.add(new BarEntry(i, yAxisValues[i]));
            }
        }

        // Thread.interrupted() also clears the flag. The chart is left untouched when the fragment
        // is being removed or onPause interrupted this thread.
        if(isRemoving() || Thread.interrupted()){
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once a data set exists, only its entries are swapped, so the styling set up
                // below is built just once.
                if(barChartView.getData() != null && barChartView.getData().getDataSetCount() > 0){
                    ((BarDataSet)barChartView.getData().getDataSetByIndex(0)).setValues(barEntries);
                    barChartView.getData().notifyDataChanged();
                    barChartView.notifyDataSetChanged();
                }else{
                    BarDataSet barDataSet = new BarDataSet(barEntries, chartName);
                    barDataSet.setDrawValues(false);
                    barDataSet.setColors(new int[]{chartBarColor});

                    ArrayList<IBarDataSet> iBarDataSet = new ArrayList<>();
                    iBarDataSet.add(barDataSet);

                    BarData barData = new BarData(iBarDataSet);
                    barData.setValueTextSize(10f);
                    barData.setValueTypeface(barChartView.getAxisLeft().getTypeface());
                    barData.setBarWidth(0.9f);

                    barChartView.setData(barData);
                }
                barChartView.animateY(1000);

                // Selects the newest bar (today, this week or this month) so the cells show its
                // values after each redraw. The highlight argument is unused by onValueSelected,
                // so null is passed.
                onValueSelected(barEntries.get(totalCount - 1), null);
            }
        });


    }

}
