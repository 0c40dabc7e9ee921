/*
 * Shows the route of one recorded exercise on a map, with a summary of distance, duration,
 * calories and pace. Besides the usual argument and notification handling, it forwards each
 * fragment lifecycle callback to the wrapped map view in matching order: create in
 * onActivityCreated, then start, resume, pause, stop, destroy and low memory. Map options are
 * applied and the data drawn when the view appears, and the data is drawn again on each
 * exercise-update notification while the fragment is resumed.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.views.AGpsMapView;
import com.zaltator.app.features.agps.views.AgpsThreeTextView;
import com.zaltator.app.features.agps.views.MapViewCompat;
import com.zaltator.app.features.base.BaseFragment;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;

public class AgpsResultTrackFragment extends BaseFragment {

    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    private AgpsResultData mAgpsResultData;

    private TextView mSportDateTv;
    private ImageView mSportIconIv;

    private AgpsThreeTextView mDistanceCell;
    private AgpsThreeTextView mDurationCell;
    private AgpsThreeTextView mCaloriesCell;

    private TextView mSlowestPaceTv;
    private TextView mAvgPaceTv;
    private TextView mFastestPaceTv;

    private MapViewCompat mMapViewCompat;

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String key, Object value) {
            if (key.equals("AgpsResultData:NOTIFICATION_EXERCISE_UPDATE")) {
                updateData();
            }
        }
    };

    public static AgpsResultTrackFragment create(AgpsResultData agpsResultData) {
        AgpsResultTrackFragment fragment = new AgpsResultTrackFragment();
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
        return R.layout.fragment_agps_result_track;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mSportDateTv = findViewById(R.id.agps_result_track_tv_sportDate);
        mSportIconIv = findViewById(R.id.agps_result_track_iv_sportIcon);

        mDistanceCell = findViewById(R.id.agps_result_track_cell_distance);
        mDurationCell = findViewById(R.id.agps_result_track_cell_duration);
        mCaloriesCell = findViewById(R.id.agps_result_track_cell_calories);

        mSlowestPaceTv = findViewById(R.id.agps_result_track_tv_slowestPace);
        mAvgPaceTv = findViewById(R.id.agps_result_track_tv_avgPace);
        mFastestPaceTv = findViewById(R.id.agps_result_track_tv_fastestPace);

        // The lifecycle methods below all use this wrapper, so it must be set before onStart calls
        // into it.
        mMapViewCompat = ((AGpsMapView) findViewById(R.id.agps_result_track_mapView)).getMapViewCompat();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map's onCreate receives the saved state here, after the views exist, so that the map
        // can restore itself.
        if (mMapViewCompat != null) {
            mMapViewCompat.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapViewCompat.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAgpsResultData != null) {
            mAgpsResultData.registerNotification(mObserver);
        }
        // Registration and map resume here pair with unregistration and map pause in onPause,
        // which limits both notifications and map activity to the resumed period.
        mMapViewCompat.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAgpsResultData != null) {
            mAgpsResultData.unregisterNotification(mObserver);
        }
        mMapViewCompat.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapViewCompat.onStop();
    }

    /**
     * Map controls are turned off before the track is drawn.
     */
    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        initMapView();
        updateData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapViewCompat.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewCompat.onLowMemory();
    }

    /**
     * Turns off the map's location button and zoom controls and hides its logo, leaving a
     * display-only map.
     */
    private void initMapView() {
        mMapViewCompat.setLocationButtonEnable(false);
        mMapViewCompat.setZoomControlEnable(false);
        mMapViewCompat.hideLogo();
    }

    private void updateData() {
        if (mAgpsResultData != null) {
            mSportIconIv.setImageDrawable(mAgpsResultData.sportIcon(getContext()));
            mSportDateTv.setText(mAgpsResultData.trackDateFormat(getContext()));

            mDistanceCell.setValue(mAgpsResultData.distanceFormatInKm());
            mDurationCell.setValue(mAgpsResultData.durationFormatHms());
            mCaloriesCell.setValue(mAgpsResultData.caloriesFormat());

            // Each pace line is a localized prefix followed directly by the formatted pace; the
            // format adds no separator between them.
            mSlowestPaceTv.setText(StringUtils.format("%s%s", getText(R.string.agps_result_track_slowest), mAgpsResultData.minPaceFormat()));
            mAvgPaceTv.setText(StringUtils.format("%s%s", getText(R.string.agps_result_track_average), mAgpsResultData.avgPaceFormat()));
            mFastestPaceTv.setText(StringUtils.format("%s%s", getText(R.string.agps_result_track_fastest), mAgpsResultData.maxPaceFormat()));

            int trackColor = getColor(R.color.colorBlue);
            // The track is drawn in the blue colour resource, and the start and end markers then
            // come from the result data.
            mMapViewCompat.updateTrackOverlay(mAgpsResultData.getTrack().trackPoints, trackColor, true);
            mMapViewCompat.addAnnotation(mAgpsResultData.startAnnotation(getContext()));
            mMapViewCompat.addAnnotation(mAgpsResultData.endAnnotation(getContext()));
        }
    }
}
