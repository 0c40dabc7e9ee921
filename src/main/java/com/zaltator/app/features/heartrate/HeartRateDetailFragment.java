/*
 * Shows heart-rate details for the day picked in a date bar: average, highest and lowest values in
 * three cells plus a line chart. Today's figures come from the data manager's todayWalkHeartInfo,
 * which is re-read when the view appears and pushed through mObserver between onResume and
 * onPause. Past days are fetched by HRDayQueryHandler, whose callback feeds the same
 * setHeartRateInfo. setHeartRateInfo therefore handles every source, turning missing info into
 * zeros and a flat chart.
 */
package com.zaltator.app.features.heartrate;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;

import com.zaltator.app.features.query.QueryCallback;
import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.app.ui.fragments.chart.ChartFactory;
import com.zaltator.app.ui.fragments.chart.MyLineChart;
import com.zaltator.app.ui.fragments.chart.MyLineDataSet;
import com.zaltator.app.ui.views.UISportAttributeCell;
import com.zaltator.app.ui.widgets.UIDateSelectionBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.models.BHHeartInfo;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class HeartRateDetailFragment extends BaseFragment implements UIDateSelectionBar.IOnDateSelectionChangedListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_heartrate;
    }

    /**
     * Set in onViewCreated; both callbacks read isTodaySelected from it, so they rely on
     * onViewCreated having already run.
     */
    UIDateSelectionBar dateSelectionBar;

    private MyLineChart lineChartView;
    private UISportAttributeCell avgHeartCell;
    private UISportAttributeCell highestCell;
    private UISportAttributeCell lowestCell;

    /**
     * Null until onActivityCreated; until then onDateSelectionChanged skips past-day queries and
     * nothing is shown for them.
     */
    private HRDayQueryHandler mDayQueryHandler;
    /**
     * Null results show zeros and a flat chart, so a day without a stored record does not keep
     * the previously shown values. Results arriving after the selection moved to today are dropped.
     */
    private final QueryCallback mQueryCallback =
            (result) -> {
                if (!dateSelectionBar.isTodaySelected()) {
                    setHeartRateInfo(result != null ? (BHHeartInfo) result.getResult() : null);
                }
            };

    /**
     * Only "WalkHeart" did-change notifications that arrive while today is selected update the
     * view, re-reading the current todayWalkHeartInfo inside runOnUiThread.
     */
    private final JKVObserver mObserver =
            new BaseJKVOObserver() {
                @Override
                public void observeValue(Object obj, String keyPath, String action) {
                    if (keyPath.equals("WalkHeart")) {
                        if (action.equals("com.davergame.util.jkvo.kvo.did.change")) {
                            if (dateSelectionBar.isTodaySelected()) {
                                runOnUiThread(() -> setHeartRateInfo(getDataManager().todayWalkHeartInfo));
                            }
                        }
                    }
                }
            };

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        dateSelectionBar = findViewById(R.id.fragment_detailed_heartrate_dateSelectionBar);
        dateSelectionBar.setDateSelectionBarDelegate(this);

        // With arguments, EXTRA_TIME_MILLIES picks the starting day; Bundle.getLong gives 0 when
        // the key is absent. Without arguments the bar keeps its own initial date.
        if (getArguments() != null) {
            long timeMillies = getArguments().getLong("EXTRA_TIME_MILLIES");
            dateSelectionBar.initializeWithDate(timeMillies);
        }

        lineChartView = findViewById(R.id.fragment_detailed_heartrate_lineChartView);
        // The chart is styled here, before setChartData first creates its data set.
        ChartFactory.initHeartLineChart(getContext(), lineChartView);

        avgHeartCell = findViewById(R.id.fragment_detailed_heartrate_averageCell);
        highestCell = findViewById(R.id.fragment_detailed_heartrate_highestCell);
        lowestCell = findViewById(R.id.fragment_detailed_heartrate_lowestCell);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded so a repeated onActivityCreated on the same fragment keeps the existing handler
        // instead of building a second one.
        if (mDayQueryHandler == null) {
            mDayQueryHandler = new HRDayQueryHandler(getContext(), mQueryCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so today's updates reach the view only while the
        // fragment is resumed.
        BHDataManager.getInstance(getContext()).addObserverForTodayHRInfo(mObserver);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // A fresh read of today's info is requested, then the currently held data is shown at
        // once; any later WalkHeart change reaches mObserver.
        BHDataManager.getInstance(getContext()).readTodayHeartRateInfo();
        onDateSelectionChanged(dateSelectionBar);
    }

    @Override
    public void onPause() {
        super.onPause();
        BHDataManager.getInstance(getContext()).removeObserverForTodayHRInfo(mObserver);
    }

    @Override
    public void onDateSelectionChanged(UIDateSelectionBar dateSelectionBar) {
        // Today is served from memory without a query; any other day is sent to the handler with
        // the bar's title text and selected date as the query's two arguments.
        if (dateSelectionBar.isTodaySelected()) {
            setHeartRateInfo(getDataManager().todayWalkHeartInfo);
        } else {
            if (mDayQueryHandler != null) {
                mDayQueryHandler.query(dateSelectionBar.getTitleText(), dateSelectionBar.getSelectedDate());
            }
        }
    }

    /**
     * Unpacks the info into three numbers and a sample array, then updates the text cells and the
     * chart.
     */
    final void setHeartRateInfo(BHHeartInfo heartInfo) {

        final int average;
        final int lowest;
        final int highest;
        final int[] dataSource;

        if (heartInfo != null) {
            dataSource = heartInfo.getStaticHearts();
            lowest = heartInfo.lowestHeart;
            highest = heartInfo.highestHeart;
            average = heartInfo.averHeart;
        } else {
            dataSource = null;
            // For example a null info shows "0" in all three cells and an all-zero chart.
            lowest = highest = average = 0;
        }

        invalitdateHeartInfo(average, highest, lowest);
        setChartData(dataSource);
    }

    /**
     * Values are formatted with "%d", so 72 is shown as "72"; the cell updates are posted through
     * runOnUiThread.
     */
    private void invalitdateHeartInfo(int averageHeart, int highestHeart, int lowestHeart) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avgHeartCell.setSportValue(StringUtils.format("%d", averageHeart));
                highestCell.setSportValue(StringUtils.format("%d", highestHeart));
                lowestCell.setSportValue(StringUtils.format("%d", lowestHeart));
            }
        });

    }

    private void setChartData(final int[] dataSource) {
        ArrayList<Entry> values = new ArrayList<Entry>();

        if (dataSource == null) {
            // 24 * 6 = 144 zero entries at x = 0..143 draw a flat line for a missing day.
            for (int i = 0; i < 24 * 6; i++) {
                values.add(new Entry(i, 0));
            }
        } else {
            // Each sample's x is its index, so n samples plot at x = 0..n-1.
            for (int i = 0; i < dataSource.length; i++) {
                float val = dataSource[i];
                values.add(new Entry(i, val));
            }
        }

        // Once a data set exists it is reused: only its values are replaced and both the data and
        // the chart are notified, keeping the styling set on first creation.
        if (lineChartView.getData() != null &&
                lineChartView.getData().getDataSetCount() > 0) {

            MyLineDataSet set1 = (MyLineDataSet) lineChartView.getData().getDataSetByIndex(0);
            set1.setValues(values);
            lineChartView.getData().notifyDataChanged();
            lineChartView.notifyDataSetChanged();
        } else {

            MyLineDataSet set1 = new MyLineDataSet(values, getString(R.string.all_HeartRate));
            set1.setDrawValues(false);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);

            // Posted to the view's queue so getHeight is read later rather than now, when it can
            // still be 0 before the first layout. The gradient runs from the top to the view
            // height with red at 20%, yellow at 40% and green at 60%, and is set only when the
            // data set is first created.
            lineChartView.post(new Runnable() {
                @Override
                public void run() {
                    int viewHeight = lineChartView.getHeight();
                    int[] gradientColors = new int[]{Color.RED, Color.YELLOW, Color.GREEN};
                    float[] gradientAxis = new float[]{0.2f, 0.4f, 0.6f};
                    LinearGradient linearGradient = new LinearGradient(0, 0, 0, viewHeight, gradientColors, gradientAxis,
                            Shader.TileMode.REPEAT);

                    lineChartView.getRenderer().getPaintRender().setShader(linearGradient);
                }
            });

            set1.setColors(Color.GREEN, Color.YELLOW, Color.RED);
            set1.setDrawCircles(false);
            set1.setLineWidth(1.5f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(false);
            set1.setFormLineWidth(1f);
            set1.setFormSize(15.f);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);

            lineChartView.setData(data);
        }

        // The 1000 ms x-axis animation runs on the UI thread after every update, for new and
        // reused data alike.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lineChartView.animateX(1000);
            }
        });
    }

}
