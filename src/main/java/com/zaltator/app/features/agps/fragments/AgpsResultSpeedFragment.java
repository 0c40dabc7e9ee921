/*
 * Shows pace figures and a real-time speed chart for one recorded exercise. The result arrives as
 * a parcelable argument, and onViewCreated looks up the views and styles the chart. updateData
 * fills everything when the view appears and on each exercise-update notification received between
 * onResume and onPause. Average pace is shown twice, once in the pace-range row and once in the
 * summary row.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.presenters.AGpsChartHelper;
import com.zaltator.app.features.base.BaseFragment;
import com.zaltator.app.res.Units;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.wristbandhrpro.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;

public class AgpsResultSpeedFragment extends BaseFragment {
    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    private AgpsResultData mAgpsResultData;

    private TextView mFastestPaceTv;
    private TextView mAvgPaceTv;
    private TextView mSlowestPaceTv;

    private TextView mDistanceTv;
    private TextView mDurationTv;
    private TextView mPaceTv;
    private TextView mHeartRateTv;

    private TextView mRealTimeSpeedTitleTv;
    private LineChart mLineChart;

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String key, Object value) {
            if (key.equals("AgpsResultData:NOTIFICATION_EXERCISE_UPDATE")) {
                updateData();
            }
        }
    };

    public static AgpsResultSpeedFragment create(AgpsResultData agpsResultData) {
        AgpsResultSpeedFragment fragment = new AgpsResultSpeedFragment();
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
        return R.layout.fragment_agps_result_speed;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mFastestPaceTv = findViewById(R.id.agps_result_speed_tv_fastestPace);
        mAvgPaceTv = findViewById(R.id.agps_result_speed_tv_avgPace);
        mSlowestPaceTv = findViewById(R.id.agps_result_speed_tv_slowestPace);

        TextView avgPaceTitleTv = findViewById(R.id.agps_result_speed_tv_avgPace_title);
        // Line breaks in the shared average-pace string are stripped, giving a single-line title.
        avgPaceTitleTv.setText(getString(R.string.agps_average_pace).replace("\n", ""));

        mDistanceTv = findViewById(R.id.agps_result_speed_tv_distance);
        mDurationTv = findViewById(R.id.agps_result_speed_tv_duration);
        mPaceTv = findViewById(R.id.agps_result_speed_tv_pace);
        mHeartRateTv = findViewById(R.id.agps_result_speed_tv_heartRate);

        mRealTimeSpeedTitleTv = findViewById(R.id.agps_result_speed_tv_realTimeSpeed);
        // The title is the label followed by the speed unit in parentheses; TextUtils.concat keeps
        // any styling spans of its parts.
        mRealTimeSpeedTitleTv.setText(TextUtils.concat(getText(R.string.agps_real_time_speed), "(", Units.Speed.km_p_h(getContext()), ")"));
        mLineChart = findViewById(R.id.agps_result_speed_lineChart);

        AGpsChartHelper.initRealTimeSpeedChart(requireContext(), mLineChart);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAgpsResultData != null) {
            mAgpsResultData.registerNotification(mObserver);
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAgpsResultData != null) {
            mAgpsResultData.unregisterNotification(mObserver);
        }
    }

    private void updateData() {
        if (mAgpsResultData != null) {
            // Fastest pace comes from maxPaceFormat and slowest from minPaceFormat, the same
            // mapping the track screen uses.
            mFastestPaceTv.setText(mAgpsResultData.maxPaceFormat());
            mAvgPaceTv.setText(mAgpsResultData.avgPaceFormat());
            mSlowestPaceTv.setText(mAgpsResultData.minPaceFormat());

            mDistanceTv.setText(mAgpsResultData.distanceFormatInKm());
            // The hours-minutes-seconds form of the duration is used here.
            mDurationTv.setText(mAgpsResultData.durationFormatHms());
            mPaceTv.setText(mAgpsResultData.avgPaceFormat());
            mHeartRateTv.setText(mAgpsResultData.avgHeartRate());

            // A null list clears the chart and redraws it at once. Otherwise the line is rebuilt
            // in yellow and animated over 500 ms, which also redraws it.
            ArrayList<Entry> entries = mAgpsResultData.realTimeSpeedEntries();
            if (entries == null) {
                mLineChart.setData(null);
                mLineChart.notifyDataSetChanged();
                mLineChart.invalidate();
            } else {
                LineData lineData = AGpsChartHelper.generateLineData(entries, "Real-time Speed", getColor(R.color.yellow));
                mLineChart.setData(lineData);
                mLineChart.notifyDataSetChanged();
                mLineChart.animateX(500);
            }
        }
    }
}
