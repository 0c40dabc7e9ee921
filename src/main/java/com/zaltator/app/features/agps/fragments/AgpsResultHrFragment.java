/*
 * Plots the heart-rate samples of one recorded exercise as a line chart, one point per array
 * element. The result arrives as a parcelable argument, and the chart is configured once in
 * onViewCreated. updateData refills the chart when the view appears and whenever an
 * exercise-update notification arrives between onResume and onPause.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.presenters.AGpsChartHelper;
import com.zaltator.app.features.base.BaseFragment;
import com.zaltator.app.features.chart.HeartRateEntry;
import com.zaltator.app.features.chart.LineChartUtility;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.wristbandhrpro.R;
import com.zaltator.wristbandhrpro.product.ProductConfig;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;

public class AgpsResultHrFragment extends BaseFragment {
    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    private AgpsResultData mAgpsResultData;

    private LineChart mHeartRateChart;

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String key, Object value) {
            if (key.equals("AgpsResultData:NOTIFICATION_EXERCISE_UPDATE")) {
                updateData();
            }
        }
    };

    public static AgpsResultHrFragment create(AgpsResultData agpsResultData) {
        AgpsResultHrFragment fragment = new AgpsResultHrFragment();
        fragment.requireArguments().putParcelable(ARGUMENT_RESULT_DATA, agpsResultData);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgpsResultData = (AgpsResultData) requireArguments().getParcelable(ARGUMENT_RESULT_DATA);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result_heartrate;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // The tips text is hidden for this product flavour only.
        if (ProductConfig.isAbyxFlavor()) {
            findViewById(R.id.agps_result_heartRate_tv_tips).setVisibility(View.GONE);
        }

        mHeartRateChart = findViewById(R.id.agps_result_heartRate_lineChart);
        // Chart styling is applied once here; setHrChartData later replaces only the data.
        AGpsChartHelper.initHeartRateChart(requireContext(), mHeartRateChart);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAgpsResultData != null) {
            mAgpsResultData.registerNotification(mObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAgpsResultData != null) {
            mAgpsResultData.unregisterNotification(mObserver);
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        updateData();
    }

    private void updateData() {
        if (mAgpsResultData != null) {
            setHrChartData(mAgpsResultData.getTrack().heartRates, mAgpsResultData.getTrackDate().getTime());
        }
    }

    /**
     * A null array clears the chart instead of leaving the previous line in place. Otherwise
     * sample idx is placed at x = idx and stamped with startTime plus idx minutes, so the samples
     * are taken as one minute apart: with a start of 1,000,000 ms, sample 2 gets 1,000,000 +
     * 120,000 = 1,120,000 ms.
     */
    private void setHrChartData(@Nullable int[] heartRateArr, long startTime) {
        if (heartRateArr == null) {
            mHeartRateChart.setData(null);
            mHeartRateChart.notifyDataSetChanged();
        } else {
            ArrayList<Entry> entries = new ArrayList<>();
            for (int idx = 0; idx < heartRateArr.length; idx++) {
                entries.add(new HeartRateEntry(idx, heartRateArr[idx], startTime + (idx * 60 * 1000)));
            }

            // Passes 0 as the line colour, and the gradient set on the chart next supplies the
            // fill styling.
            LineData lineData = AGpsChartHelper.generateLineData(entries, "HeartRate", 0);
            LineChartUtility.setLineChartGradient(mHeartRateChart);

            mHeartRateChart.setData(lineData);
            mHeartRateChart.notifyDataSetChanged();
            // Animates the line in along the x axis over 500 ms on each refresh.
            mHeartRateChart.animateX(500);
        }
    }
}
