/*
 * Shows one day's sleep summary and sleep-status chart for the date picked on a date selection
 * bar. Today's data comes from BHDataManager: the fragment observes it between onResume and
 * onPause and redraws when it changes. Past days are loaded by SleepDayQueryHandler, whose
 * callback redraws unless today has been selected since. Both paths end in updateSleepActionInfo,
 * which builds chart entries on the calling thread and posts every view update to the UI thread.
 */
package com.zaltator.app.features.sleep;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zaltator.app.features.query.QueryCallback;
import com.zaltator.app.features.query.QueryResult;
import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.app.ui.fragments.chart.ChartFactory;
import com.zaltator.app.ui.fragments.chart.SleepBarDataSet;
import com.zaltator.app.ui.views.UISleepDetailCell1;
import com.zaltator.app.ui.views.UISleepDetailCell2;
import com.zaltator.app.ui.views.UISportAttributeCell;
import com.zaltator.app.ui.widgets.UIDateSelectionBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.models.BHSleepInfo;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

public class SleepDetailFragment extends BaseFragment
        implements UIDateSelectionBar.IOnDateSelectionChangedListener {
    /**
     * Bar heights: any non-zero sleep status draws a full bar of 10, and zero draws none.
     */
    private static final int YVAL_SLEEP_NONE = 0;
    private static final int YVAL_SLEEP = 10;

    /**
     * Created in onActivityCreated; until then, selecting a past day starts no query.
     */
    private SleepDayQueryHandler mDayQueryHandler;

    /**
     * Read by both the query callback and the observer to decide which data source may update the
     * display.
     */
    UIDateSelectionBar dateSelectionBar;

    private BarChart barChartView;

    private UISleepDetailCell1 totalSleepTimeCell;
    private UISleepDetailCell1 deepSleepTimeCell;
    private UISleepDetailCell1 lightSleepTimeCell;

    private UISleepDetailCell2 sleepStartFromCell;
    private UISleepDetailCell2 sleepEndOfCell;
    private UISportAttributeCell wakeTimeCell;

    /**
     * Passed to the data set in light, deep, wake order; built once in onViewCreated.
     */
    private int[] chartSetColors;
    private String chartSetName;

    private final QueryCallback mQueryCallback = new QueryCallback() {
        @Override
        public void onQueryResult(@Nullable QueryResult result) {
            // A null result leaves the display as is; a model with null sleepInfo resets it to
            // zeros and dashes.
            // Results arriving after the selection moved to today are dropped.
            if (result != null && result.getResult() != null
                    && !dateSelectionBar.isTodaySelected()) {
                // The cast holds because DayQueryTask returns a SleepDayModel for every non-null
                // result.
                SleepDayModel model = (SleepDayModel) result.getResult();
                updateSleepActionInfo(model.sleepInfo);
            }
        }
    };

    private final JKVObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object value, String key, String type) {

            //睡眠信息更新
            if (key.equals("SleepAction") &&
                    type.equals("com.davergame.util.jkvo.kvo.did.change")) {
                // Applied only while today is selected, so a past day on screen is not
                // overwritten.
                if (dateSelectionBar.isTodaySelected()) {
                    runOnUiThread(() -> updateSleepActionInfo((BHSleepInfo) value));
                }
            }
        }
    };

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        dateSelectionBar = findViewById(R.id.fragment_sleepdetail_dateSelectionBar);
        dateSelectionBar.setDateSelectionBarDelegate(this);

        // The bar is set from EXTRA_TIME_MILLIES only when arguments exist; Bundle.getLong returns
        // 0 if that key is absent.
        if (getArguments() != null) {
            long currentMillis = getArguments().getLong("EXTRA_TIME_MILLIES");
            dateSelectionBar.initializeWithDate(currentMillis);
        }

        barChartView = findViewById(R.id.fragment_sleepdetail_barChartView);
        // setChartData creates the data set on its first call, while the chart still has none.
        ChartFactory.initSleepBarChartView(getContext(), barChartView);

        chartSetName = getString(R.string.sleepDetail_Title);
        chartSetColors = new int[]{
                getColor(R.color.color_sleep_light),
                getColor(R.color.color_sleep_deep),
                getColor(R.color.color_sleep_wake)
        };

        totalSleepTimeCell = findViewById(R.id.fragment_sleepdetail_totalSleepCell);
        deepSleepTimeCell = findViewById(R.id.fragment_sleepdetail_deepSleepCell);
        lightSleepTimeCell = findViewById(R.id.fragment_sleepdetail_lightSleepCell);

        sleepStartFromCell = findViewById(R.id.fragment_sleepdetail_sleepStartFromCell);
        sleepEndOfCell = findViewById(R.id.fragment_sleepdetail_sleepEndOfCell);
        wakeTimeCell = findViewById(R.id.fragment_sleepdetail_wakeTimeCell);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_sleep;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the existing handler if the activity is created again while this fragment instance
        // is reused.
        if (mDayQueryHandler == null) {
            mDayQueryHandler = new SleepDayQueryHandler(getContext(), mQueryCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered only while the fragment is resumed; onPause removes it.
        BHDataManager.getInstance(getContext()).addObserverForTodaySleepInfo(mObserver);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();

        // Requests today's record, then draws the current selection at once, either from data
        // already held or through a new query.
        BHDataManager.getInstance(getContext()).readTodaySleepInfo();
        onDateSelectionChanged(dateSelectionBar);
    }

    @Override
    public void onPause() {
        super.onPause();
        BHDataManager.getInstance(getContext()).removeObserverForTodaySleepInfo(mObserver);
    }

    // 日期选择改变，更新
    @Override
    public synchronized void onDateSelectionChanged(UIDateSelectionBar dateSelectionBar) {
        // Today uses the cached todaySleepActionInfo directly. Any other date starts a query keyed
        // by the bar's title text, which comes back as the receipt.
        if (dateSelectionBar.isTodaySelected()) {
            updateSleepActionInfo(getDataManager().todaySleepActionInfo);
        } else {
            if (mDayQueryHandler != null) {
                // query first cancels a still-running query for an earlier date.
                mDayQueryHandler.query(dateSelectionBar.getTitleText(), dateSelectionBar.getSelectedDate());
            }
        }
    }

    /**
     * Null input resets each duration cell to zero and the start and end times to dashes, and
     * draws an empty chart. Chart entries are built on the calling thread and views are updated on
     * the UI thread.
     */
    final synchronized void updateSleepActionInfo(BHSleepInfo sleepInfo) {
        int totalSleepMinutes = 0;
        int deepSleepMinutes = 0;
        int lightSleepMinutes = 0;
        int wakeMunites = 0;
        String startTime = "--";
        String endTime = "--";
        ArrayList<Integer> sleepStatusList = null;

        if (sleepInfo != null) {
            totalSleepMinutes = sleepInfo.totalSleepMinutes;
            deepSleepMinutes = sleepInfo.deepSleepMinutes;
            lightSleepMinutes = sleepInfo.lightSleepMinutes;
            wakeMunites = sleepInfo.wakeMinutes;
            startTime = sleepInfo.getStartTimeString();
            endTime = sleepInfo.getEndTimeString();

            sleepStatusList = sleepInfo.getSleepStatusArray();
        }

        setChartData(sleepStatusList);

        // The Runnable needs final copies because the locals above are reassigned.
        final int totalSleepMinutesCache = totalSleepMinutes;
        final int deepSleepMinutesCache = deepSleepMinutes;
        final int lightSleepMinutesCache = lightSleepMinutes;
        final int wakeMunitesCache = wakeMunites;
        final String startTimeCache = startTime;
        final String endTimeCache = endTime;

        // 更新TableViewCell
        runOnUiThread(new Runnable() {
            public synchronized void run() {
                // Minutes are split into hours and remainder, so 135 shows as 2 and 15.
                totalSleepTimeCell.setHourText(
                        StringUtils.format("%d", totalSleepMinutesCache / 60));
                totalSleepTimeCell.setMinuteText(
                        StringUtils.format("%d", totalSleepMinutesCache % 60));

                deepSleepTimeCell.setHourText(
                        StringUtils.format("%d", deepSleepMinutesCache / 60));
                deepSleepTimeCell.setMinuteText(
                        StringUtils.format("%d", deepSleepMinutesCache % 60));

                lightSleepTimeCell.setHourText(
                        StringUtils.format("%d", lightSleepMinutesCache / 60));
                lightSleepTimeCell.setMinuteText(
                        StringUtils.format("%d", lightSleepMinutesCache % 60));

                // Wake time is shown as plain minutes, not split into hours.
                wakeTimeCell.setSportValue(
                        StringUtils.format("%d", wakeMunitesCache));

                sleepStartFromCell.setTimeText(startTimeCache);
                sleepEndOfCell.setTimeText(endTimeCache);

            }
        });
    }

    /**
     * Builds one entry per status value, with its index as x. The raw status is kept as the
     * entry's data, while the height only tells sleep from none.
     */
    private synchronized void setChartData(ArrayList<Integer> sleepStatusList) {
        final ArrayList<BarEntry> yVals = new ArrayList<>();
        if (sleepStatusList != null) {
            int index = 0;
            int quality, yVal;
            for (int i = 0, count = sleepStatusList.size(); i < count; i++) {
                index = i;
                quality = sleepStatusList.get(i);
                // A status of 0 gives height 0; any other value, such as 1 or 2, gives 10.
                yVal = (quality != 0) ? YVAL_SLEEP : YVAL_SLEEP_NONE;
                BarEntry entry = new BarEntry(index, yVal);
                entry.setData(quality);
                yVals.add(entry);
            }
        } else {
            // With no record, SLEEP_MINUTES_MAX zero-height entries draw an empty chart.
            for (int i = 0; i < BHSleepInfo.SLEEP_MINUTES_MAX; i++) {
                yVals.add(new BarEntry(i, YVAL_SLEEP_NONE));
            }
        }

        // Stops without drawing if the thread was interrupted or the fragment is being removed;
        // Thread.interrupted also clears the interrupt flag.
        if (Thread.interrupted() || isRemoving()) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                // Reuses the existing data set by swapping its values and notifying both the data
                // and the chart. Otherwise it creates the set once with the stored name and
                // colors.
                if (barChartView.getData() != null &&
                        barChartView.getData().getDataSetCount() > 0) {

                    ((SleepBarDataSet) barChartView.getData().getDataSetByIndex(0)).setValues(yVals);

                    barChartView.getData().notifyDataChanged();
                    barChartView.notifyDataSetChanged();
                } else {
                    SleepBarDataSet set = new SleepBarDataSet(yVals, chartSetName);
                    set.setDrawValues(false);
                    set.setColors(chartSetColors);

                    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                    dataSets.add(set);

                    BarData data = new BarData(dataSets);
                    data.setValueTextSize(10f);
                    data.setValueTypeface(barChartView.getAxisLeft().getTypeface());
                    // A bar width of 1 makes neighbouring bars touch, since entries are one x unit
                    // apart.
                    data.setBarWidth(1f);
                    barChartView.setData(data);
                }

                // Animates the bars growing over 1000 ms after each update.
                barChartView.animateY(1000);
            }
        });
    }

}
