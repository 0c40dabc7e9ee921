/*
 * Shows one day's step data: an hourly bar chart, a list of walking records, the total step count
 * and the share of the step goal reached. The date selection bar drives everything through
 * onDateSelectionChanged. For today it reads the data manager's cached values; for another day it
 * starts a SportDayQueryHandler query, and the callback fills the same views. While the fragment
 * is resumed it also observes live changes to today's steps and redraws when today is selected.
 * updateStepsInfo feeds the chart and the table, and setTotalSport feeds the two text views.
 */
package com.zaltator.app.features.sports;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.features.query.QueryCallback;
import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.app.ui.fragments.chart.ChartFactory;
import com.zaltator.app.ui.fragments.chart.HourAxisValueFormatter;
import com.zaltator.app.ui.views.StepsDetailCell;
import com.zaltator.app.ui.views.StepsDetailCellModel;
import com.zaltator.app.ui.widgets.UIDateSelectionBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.models.BHStepsInfo;
import com.zaltator.protocol.models.BHStepsRecordItem;
import com.zaltator.protocol.models.BHTotalSportInfo;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

public class StepsDetailFragment extends BaseFragment implements UIDateSelectionBar.IOnDateSelectionChangedListener {
    /**
     * Holds the selected day; isTodaySelected decides whether data comes from live today values or
     * from a day query, and both the query callback and the observer check it again before
     * drawing.
     */
    UIDateSelectionBar dateSelectionBar;
    private UITableView mTableView;
    private UITableViewModel mTableViewModel;
    private TextView stepsNumTextView;
    private TextView archiveGoalTextView;
    // chart
    private BarChart barChartView;
    /**
     * Label and bar color are read once in onViewCreated and used only when the chart's first data
     * set is built.
     */
    private String chartName;
    private int chartBarColor;

    /**
     * Created once in onActivityCreated; until then onDateSelectionChanged skips past-day queries.
     */
    private SportDayQueryHandler mDayQueryHandler;
    private final QueryCallback mQueryCallback = result -> {
        // Results arriving after the selection moved to today are dropped.
        if (result != null && result.getResult() != null && !dateSelectionBar.isTodaySelected()) {
            // The query result is a list with the day's BHStepsInfo at index 0 and its
            // BHTotalSportInfo at index 1, and the casts below depend on that order.
            ArrayList results = (ArrayList) result.getResult();

            BHStepsInfo info = (BHStepsInfo) results.get(0);
            BHTotalSportInfo total = (BHTotalSportInfo) results.get(1);
            updateStepsInfo(info);
            setTotalSport(total);
        }
    };

    private final JKVObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object value, String keyPath, String action) {
            // Only a did-change action on the WalkStep key counts, and only while today is shown,
            // so live updates never overwrite a past day's view.
            if (keyPath.equals("WalkStep")) {
                if (action.equals("com.davergame.util.jkvo.kvo.did.change") && dateSelectionBar.isTodaySelected()) {
                    // The update is posted to the UI thread because setStepRecords reloads the
                    // table view directly.
                    runOnUiThread(() -> updateStepsInfo((BHStepsInfo) value));
                }
            }
        }
    };

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        dateSelectionBar = findViewById(R.id.fragment_detailed_steps_dateSelectionBar);
        dateSelectionBar.setDateSelectionBarDelegate(this);
        // A caller can open the fragment on a chosen day by putting a millisecond time under
        // EXTRA_TIME_MILLIES in the arguments.
        if (getArguments() != null) {
            long fragTime = getArguments().getLong("EXTRA_TIME_MILLIES");
            dateSelectionBar.initializeWithDate(fragTime);
        }

        chartName = getString(R.string.stepsDetail_Title);
        chartBarColor = getColor(R.color.color_chart_bar);
        barChartView = findViewById(R.id.fragment_detailed_steps_barChartView);
        ChartFactory.initBarChartView(mFragActivity, barChartView);
        // The formatter labels the x values, which setChartData sets to hour indexes 0, 1, 2 and
        // so on.
        barChartView.getXAxis().setValueFormatter(new HourAxisValueFormatter());

        stepsNumTextView = findViewById(R.id.fragment_detailed_steps_stepsNumTextView);
        archiveGoalTextView = findViewById(R.id.fragment_detailed_steps_goalPercentTextView);

        mTableView = findViewById(R.id.fragment_detailed_steps_tableView);
        mTableView.setContentTopOffset(0);
        mTableView.setContentBottomOffset(0);
        mTableViewModel = new UITableViewModel();
        // The model has exactly one section, and setStepRecords reads section 0 on every call, so
        // this must run before any data arrives.
        mTableViewModel.appendNewSectionModel();

        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created only once; a past-day selection made before this point is not queried.
        if (mDayQueryHandler == null) {
            mDayQueryHandler = new SportDayQueryHandler(getContext(), mQueryCallback);
        }
    }

    /**
     * Registration here is paired with removal in onPause, so live step updates reach the fragment
     * only while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // register today data notifications
        BHDataManager.getInstance(getContext()).addTodayStepsObserver(mObserver);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Requests a new read of today's steps; the forced selection change below redraws at once
        // from the values already held.
        BHDataManager.getInstance(getContext()).readTodayStepsInfo();
        // force set selection to update
        onDateSelectionChanged(dateSelectionBar);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregister today data notifications
        BHDataManager.getInstance(getContext()).removeTodayStepsObserver(mObserver);
    }

    @Override
    protected void onRightTitleClicked() {
        // The title's right button opens the steps calendar on top of this fragment.
        presentFragment(new StepsCalendarFragment(), true);
    }

    /**
     * Synchronized so that changes from the bar and the forced call in onViewAppeared do not
     * interleave. For today the data manager fields are used as they are; if they are null the
     * views show zero bars, no records, 0 steps and 0%. Other days start an asynchronous query
     * whose answer arrives in mQueryCallback.
     */
    @Override
    public synchronized void onDateSelectionChanged(UIDateSelectionBar dateSelectionBar) {
        if (dateSelectionBar.isTodaySelected()) {
            updateStepsInfo(getDataManager().todayWalkStepInfo);
            setTotalSport(getDataManager().todayTotalInfo);
        } else {
            if (mDayQueryHandler != null) {
                mDayQueryHandler.query(dateSelectionBar.getTitleText(), dateSelectionBar.getSelectedDate());
            }
        }
    }

    /**
     * Null totals reset the display to 0 steps and 0%. Otherwise the achieved ratio against the
     * user's step goal is scaled by 100, so a ratio of 0.754 becomes 75.4, which
     * updateArchivedGoal shows as 75.
     */
    private void setTotalSport(BHTotalSportInfo totalInfo) {
        int steps = 0;
        float percent = 0;
        if (totalInfo != null) {
            steps = totalInfo.todaySteps;
            percent = totalInfo.getStepsArchivedPercent(getDataManager().userInfo.stepsGoal) * 100;
        }
        stepsNumTextView.setText(StringUtils.format("%d", steps));
        updateArchivedGoal(percent);
    }

    String mArchivedGoalFormat;
    /**
     * Builds the goal text from the localized format and enlarges and recolors the number together
     * with its percent sign; the format string is loaded once and kept in mArchivedGoalFormat.
     */
    private void updateArchivedGoal(float percent) {
        if (mArchivedGoalFormat == null) {
            mArchivedGoalFormat = getString(R.string.stepsDetail_ArchivedGoal);
        }
        // %.0f rounds to a whole percent, so 75.5 gives 76.
        String percentText = StringUtils.format("%.0f", percent);
        String goalText = StringUtils.format(mArchivedGoalFormat, percentText);

        int specialStart = goalText.indexOf("%");
        int specialEnd = specialStart + 1;//(一定要加1，否则对这个%设置属性的时候会报错)
        // highlight the number directly before the percent sign, including the sign
        specialStart = specialEnd - (percentText.length() + 1);
        SpannableString spannableString = new SpannableString(goalText);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getColor(R.color.color_chart_bg));
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        // Both spans share one range; the size span draws that part at 1.5 times the normal text
        // size.
        spannableString.setSpan(colorSpan1, specialStart, specialEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(sizeSpan, specialStart, specialEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        archiveGoalTextView.setText(spannableString);
    }

    /**
     * Shared entry for the query callback, the today observer and selection changes; null clears
     * the chart to zeros and empties the record list.
     */
    final void updateStepsInfo(@Nullable BHStepsInfo info) {
        setChartData(info);
        setStepRecords(info);
    }

    /**
     * Section 0 is cleared first so the previous day's records never remain. Each record from
     * analyzeStepsRecords then becomes one walking cell with its duration text, step count and
     * minutes.
     */
    private void setStepRecords(@Nullable BHStepsInfo info) {
        UITableViewSectionModel section = mTableViewModel.getSectionModel(0);
        section.clear();

        if (info != null) {
            ArrayList<BHStepsRecordItem> records = info.analyzeStepsRecords();
            for (BHStepsRecordItem item : records) {
                StepsDetailCellModel model = new StepsDetailCellModel();
                model.sportIcon = getDrawable(R.drawable.ic_detail_walking);
                model.setDurationTime(item.getDurationString());
                model.stepsNum = item.stepsCount;
                model.sportTime = item.durationMinutes;

                section.addCellModel(model);
            }
        }

        // update UI
        mTableView.reload(true, true);
    }

    /**
     * The entries are built on the calling thread and handed to the UI thread. Null info gives 24
     * zero bars at x = 0 to 23, so the axis still spans a full day. Otherwise there is one bar per
     * element of the hour array, with the index as x; element 8 holding 420 steps becomes the bar
     * (8, 420).
     */
    private synchronized void setChartData(BHStepsInfo stepsInfo) {
        int h = 0;
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        if (stepsInfo == null) {
            for (int j = 0; j < 24; j++) {
                BarEntry barEntry = new BarEntry(j, 0);
                yVals1.add(barEntry);
            }
        } else {
            int[] stepsPerHour = stepsInfo.getHourStepsArray();
            for (int steps : stepsPerHour) {
                BarEntry barEntry = new BarEntry(h, steps);
                yVals1.add(barEntry);
                h++;
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the chart has a data set, only its values are replaced, and both the data
                // and the chart are told of the change, which keeps the styling set below; the
                // first call builds that data set.
                if (barChartView.getData() != null && barChartView.getData().getDataSetCount() > 0) {
                    BarDataSet set1 = (BarDataSet)barChartView.getData().getDataSetByIndex(0);
                    set1.setValues(yVals1);
                    barChartView.getData().notifyDataChanged();
                    barChartView.notifyDataSetChanged();
                } else {
                    BarDataSet set1 = new BarDataSet(yVals1, chartName);
                    set1.setDrawValues(false);
                    set1.setColors(new int[]{chartBarColor});

                    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                    dataSets.add(set1); // add the datasets

                    // create a data object with the datasets
                    BarData data = new BarData(dataSets);
                    data.setValueTextSize(10f);
                    data.setValueTypeface(barChartView.getAxisLeft().getTypeface());
                    // Bar width is measured in x units, so 0.9 leaves a small gap between
                    // neighboring hours.
                    data.setBarWidth(0.9f);

                    barChartView.setData(data);
                }

                // The 1000 ms vertical animation replays on every update, including in-place ones.
                barChartView.animateY(1000);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_steps;
    }

    /**
     * Adapts the single-section table model to the table view. View types are layout ids, so the
     * values from viewTypeForCell must match the ids that createTableViewCell checks.
     */
    private class MyDataSource extends UITableViewDataSource {
        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Only the steps-detail layout id yields a cell; any other view type returns null.
            if (viewType == R.layout.tableviewcell_steps_detail) {
                return StepsDetailCell.newInstance(getContext());
            }
            return null;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            cell.setSeparatorStyle(0);
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }

        @Override
        public int heightForHeaderInSection(UITableView tableView, int section) {
            return -7;
        }
    }


}
