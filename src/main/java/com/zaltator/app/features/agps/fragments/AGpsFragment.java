/*
 * Runs a GPS tracking screen made of sport-type tabs, a map, elapsed time, distance, speed,
 * weather and a record button. AGpsPresenterNew does the tracking and fills these in through the
 * AGpsView callbacks. A tap on the record button starts tracking with the selected tab's sport.
 * While tracking, a tap only shows a hint, and stopping needs a long press held until a countdown
 * from 3 ends. Requests from the arguments or setRequestAction wait in mRequestActionId (1 start
 * with a sport, 2 stop) and are acted on once: one second after the view appears, or at once when
 * asked. Fragment lifecycle calls are forwarded to the current MapViewCompat, which is replaced
 * and brought back to the resumed state when the map source changes.
 */
package com.zaltator.app.features.agps.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.extension.SportTypeExtension;
import com.zaltator.app.features.agps.contracts.AGpsContract;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.zaltator.app.features.agps.presenters.AGpsPresenterNew;
import com.zaltator.app.features.agps.views.AGpsCountdownView;
import com.zaltator.app.features.agps.views.AGpsMapView;
import com.zaltator.app.features.agps.views.MapViewCompat;
import com.zaltator.app.features.base.BaseFragment;
import com.zaltator.app.res.Units;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.wristbandhrpro.R;
import com.zaltator.wristbandhrpro.product.ProductConfig;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Serves as the view the presenter drives and as the click listener for the history, settings,
 * voice, recording and scale buttons.
 */
public class AGpsFragment extends BaseFragment implements AGpsContract.AGpsView, View.OnClickListener {

    // Sport types shown as tabs, in tab order
    private static final int[] sSportTypes = {
            1,
            7,
            136,
            9,
    };

    /**
     * Keys of the argument bundle that create fills and onCreate reads; the sport type is stored
     * only for request id 1.
     */
    private static final String ARGUMENT_ACTION_ID = "ARGUMENT_ACTION_ID";
    private static final String ARGUMENT_SPORT_TYPE = "ARGUMENT_SPORT_TYPE";
    /**
     * Tags kept on the recording button: START while idle, STOP while tracking; onClick reads the
     * tag to decide what a tap does.
     */
    private static final int RECORDING_FLAG_START = 1;
    private static final int RECORDING_FLAG_STOP = 2;

    /**
     * The sport type travels only with id 1, the start request; onCreate ignores it for any other
     * id.
     */
    public static AGpsFragment create(int requestId, int sportType) {
        AGpsFragment fragment = new AGpsFragment();
        fragment.requireArguments().putInt(ARGUMENT_ACTION_ID, requestId);
        if (requestId == 1) {
            fragment.requireArguments().putInt(ARGUMENT_SPORT_TYPE, sportType);
        }
        return fragment;
    }

    /**
     * Only a starting value. Adding the first tab selects it, and the tab listener then overwrites
     * this with sSportTypes[0]; a sport requested with id 1 is put back afterwards.
     */
    private int mSportType = sSportTypes[1];
    /**
     * Pending request: 0 none, 1 start with mSportType, 2 stop; handleGpsRequest resets it to 0
     * once acted on.
     */
    private int mRequestActionId = 0;
    private TabLayout mTabLayout;
    private TextView mMessageTv;
    private TextView mWeatherTempTv;
    /**
     * Created in onActivityCreated only while still null, so a recreated view keeps using the same
     * presenter.
     */
    private AGpsPresenterNew mAGpsPresenterNew;
    private Chronometer mChronometer;
    private TextView mDistanceValueTv;
    private TextView mDistanceUnitTv;
    private TextView mSpeedTv;
    private ImageButton mRecordingButton;
    private View mBottomView;
    private ImageView mWeatherIconIv;

    private AGpsCountdownView mCountdownView;
    private AGpsMapView mGpsMapView;
    /**
     * The wrapper currently held by mGpsMapView; onViewAppeared replaces it when the map source
     * changes, and every lifecycle forward goes to whichever instance is current.
     */
    private MapViewCompat mMapViewCompat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestActionId = requireArguments().getInt(ARGUMENT_ACTION_ID);
        if (mRequestActionId == 1) {
            mSportType = requireArguments().getInt(ARGUMENT_SPORT_TYPE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBottomView = findViewById(R.id.agps_relayout_recording);
        ((TextView) findViewById(R.id.agps_tv_time_unit)).setText(Units.Time.h_m_s(getContext()));
        mChronometer = findViewById(R.id.agps_tv_time_value);
        // The tick listener pads the displayed time to a fixed hours width.
        mChronometer.setOnChronometerTickListener(new MyChronometerTickListener());
        mDistanceValueTv = findViewById(R.id.agps_tv_distance_value);
        mDistanceUnitTv = findViewById(R.id.agps_tv_distance_unit);
        mSpeedTv = findViewById(R.id.agps_tv_speed_value);
        findViewById(R.id.agps_btn_history).setOnClickListener(this);
        findViewById(R.id.agps_btn_settings).setOnClickListener(this);
        mRecordingButton = findViewById(R.id.agps_btn_recording);
        mRecordingButton.setOnClickListener(this);
        // A gesture detector handles the long press so the touch listener also sees the finger
        // being lifted and can cancel the stop countdown.
        mRecordingButton.setOnTouchListener(new RecordingTouchListener(getContext()));
        mRecordingButton.setTag(RECORDING_FLAG_START);
        // On this flavor the button stays hidden until setStarted shows it; setFinish hides it
        // again.
        if (ProductConfig.isAbyxFlavor()) {
            mRecordingButton.setVisibility(View.INVISIBLE);
        }
        ImageButton voiceButton = findViewById(R.id.agps_btn_voice);
        voiceButton.setOnClickListener(this);
        // Voice starts enabled; each tap flips the selected state and passes it to the presenter.
        voiceButton.setSelected(true);
        mTabLayout = findViewById(R.id.agps_tabLayout);
        // Registered before the tabs are added, so the selection TabLayout makes when the first
        // tab is added already writes sSportTypes[0] into mSportType.
        mTabLayout.addOnTabSelectedListener(new MyTabSelectListener());
        // Saved because adding the tabs overwrites mSportType; it is put back below only for a
        // start request.
        int requestedSportType = mSportType;
        for (int sportType : sSportTypes) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setText(SportTypeExtension.getAgpsSportName(sportType, getContext()));
            mTabLayout.addTab(tab);
        }
        if (mRequestActionId == 1) {
            mSportType = requestedSportType;
            updateTabSelection();
        }
        mMessageTv = findViewById(R.id.agps_tv_message);
        mWeatherTempTv = findViewById(R.id.agps_tv_weatherTemp);
        if (ProductConfig.isAbyxFlavor()) {
            mMessageTv.setVisibility(View.GONE);
        }
        mGpsMapView = findViewById(R.id.agps_mapView);
        // The map's scale button toggles the bottom recording panel in onClick.
        mGpsMapView.getScaleButton().setOnClickListener(this);
        mMapViewCompat = mGpsMapView.getMapViewCompat();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mAGpsPresenterNew == null) {
            mAGpsPresenterNew = new AGpsPresenterNew(requireContext(), this);
        }
        if (mMapViewCompat != null) {
            // 注意：请在地图返回显示时 务必加入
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
        mMapViewCompat.onResume();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // On a change of map source, the old wrapper goes through pause, stop and destroy and the
        // new one through create, start and resume, so the map matches the fragment's resumed
        // state.
        if (mGpsMapView.updateMapSource()) {
            if (mMapViewCompat != null) {
                mMapViewCompat.onPause();
                mMapViewCompat.onStop();
                mMapViewCompat.onDestroy();
                mMapViewCompat = null;
            }
            mMapViewCompat = mGpsMapView.getMapViewCompat();
            // Null: no saved state is carried over to the new map.
            mMapViewCompat.onCreate(null);
            mMapViewCompat.onStart();
            mMapViewCompat.onResume();
        }

        // After one second the map is initialized and the presenter is told the view is showing,
        // and only then is a pending request handled, so a start or stop reaches a ready
        // presenter.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMapViewCompat.initialize();
                mAGpsPresenterNew.onViewAppeared();
                handleGpsRequest();
            }
        }, 1000);
    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        if (mAGpsPresenterNew != null) {
            mAGpsPresenterNew.onViewDisappeared();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapViewCompat.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapViewCompat.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAGpsPresenterNew != null) {
            mAGpsPresenterNew.onDestroy();
        }
        mMapViewCompat.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewCompat.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapViewCompat.onSaveInstanceState(outState);
    }

    /**
     * With startNow false the request waits in mRequestActionId for the next onViewAppeared; with
     * true it is handled at once. The sport type is used only for id 1.
     */
    public void setRequestAction(int requestId, int sportType, boolean startNow) {
        mRequestActionId = requestId;
        if (mRequestActionId == 1) {
            mSportType = sportType;
            updateTabSelection();
        }
        if (startNow) {
            handleGpsRequest();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agps_btn_recording:
                // The tag follows the tracking state set by setStarted and setFinish.
                onRecordingAction((Integer) v.getTag());
                break;
            case R.id.agps_btn_voice:
                v.setSelected(!v.isSelected());
                mAGpsPresenterNew.setVoiceEnable(v.isSelected());
                break;
            case R.id.agps_btn_settings:
                AGpsSettingsFragment fragment = new AGpsSettingsFragment();
                fragment.setHidesBottomBarWhenPushed(true);
                requireNavigationFragment().pushFragment(fragment, true);
                break;
            case R.id.agps_btn_history:
                onHistoryAction();
                break;
            case R.id.agps_btn_scale:
                // A visible panel slides down out of view, a hidden one slides up into view.
                if (mBottomView.getVisibility() == View.VISIBLE) {
                    hideBottomView();
                } else {
                    showBottomView();
                }
                break;
        }
    }

    private void onHistoryAction() {
        AGpsRecordsFragment fragment = new AGpsRecordsFragment();
        fragment.setHidesBottomBarWhenPushed(true);
        requireNavigationFragment().pushFragment(fragment, true);
    }

    /**
     * A tap never stops tracking; in the STOP state it only tells the user to long-press.
     */
    private void onRecordingAction(int tag) {
        switch (tag) {
            case RECORDING_FLAG_START:
                startAGps(false);
                break;
            case RECORDING_FLAG_STOP:
                ToastUtils.toast(getContext(), R.string.agps_message_long_click_to_stop);
                break;
        }
    }

    private void startAGps(boolean fromRequest) {
        // Starts with the sport of the currently selected tab; fromRequest is true only when
        // started from the confirmation dialog of an external request.
        mAGpsPresenterNew.startTracking(mSportType, fromRequest);
    }

    private void stopAGps() {
        mAGpsPresenterNew.stopTracking();
    }

    private class MyTabSelectListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            // The modulo keeps the index inside the array, e.g. position 2 gives 136.
            mSportType = sSportTypes[position % sSportTypes.length];
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Shown on a long press while tracking; if the countdown from 3 runs out before the finger is
     * lifted, tracking stops.
     */
    private void popupCountDownView() {
        mCountdownView = new AGpsCountdownView(getContext());
        mCountdownView.startCountdown(3, new AGpsCountdownView.OnCountingListener() {
            @Override
            public void onCountingFinish() {
                stopAGps();
            }
        }, getView());
    }

    /**
     * Cancels only a countdown still showing; the reference is cleared either way, so a later
     * release has nothing to cancel.
     */
    private void dismissCountDownView() {
        if (mCountdownView != null && mCountdownView.isShowing()) {
            mCountdownView.cancel();
        }
        mCountdownView = null;
    }

    private void hideBottomView() {
        mBottomView.setVisibility(View.GONE);
        // Visibility changes at once while the attached animation slides the panel by its own
        // height.
        mBottomView.setAnimation(moveToViewBottom());
    }

    private void showBottomView() {
        mBottomView.setVisibility(View.VISIBLE);
        mBottomView.setAnimation(moveToViewTop());
    }

    /**
     * Finds the tab of mSportType by linear search; a sport not in sSportTypes falls back to index
     * 0. E.g. 9 gives index 3.
     */
    private void updateTabSelection() {
        int index = 0;
        for (int i = 0; i < sSportTypes.length; i++) {
            if (mSportType == sSportTypes[i]) {
                index = i;
                break;
            }
        }

        // An already selected tab is not selected again.
        if (index != mTabLayout.getSelectedTabPosition()) {
            TabLayout.Tab tab = mTabLayout.getTabAt(index);
            if (tab != null) {
                // Tab.select throws IllegalArgumentException for a tab not attached to a
                // TabLayout; the exception is printed and the selection stays as it was.
                try {
                    tab.select();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Slides from its place down by its own full height over 300 ms; used when hiding the bottom
     * panel.
     */
    public static TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * Starts one own height below its place and slides up into it over 300 ms.
     */
    public static TranslateAnimation moveToViewTop() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps;
    }

    /**
     * The base is set to now minus the elapsed time so the display continues from there, e.g.
     * diffTime 90000 shows one minute thirty; stopping resets the base to now, so elapsed time
     * reads zero.
     */
    public void setChronometerState(boolean isStart, long diffTime) {
        if (isStart) {
            mChronometer.setBase(SystemClock.elapsedRealtime() - diffTime);
            mChronometer.start();
        } else {
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.stop();
        }
    }

    @Override
    public void updateWeather(String url, int temperature) {
        // Views are looked up lazily on first use.
        if (mWeatherIconIv == null) {
            mWeatherIconIv = findViewById(R.id.agps_iv_weatherIcon);
        }
        // An empty URL leaves the current icon in place.
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(mWeatherIconIv);
        }

        if (mWeatherTempTv == null) {
            mWeatherTempTv = findViewById(R.id.agps_tv_weatherTemp);
        }
        // Values beyond 50 either way hide the label: 51 and -51 are hidden, 50 shows as 50
        // followed by the unit.
        if (Math.abs(temperature) > 50) {
            mWeatherTempTv.setVisibility(View.GONE);
        } else {
            mWeatherTempTv.setVisibility(View.VISIBLE);
            mWeatherTempTv.setText(TextUtils.concat(Integer.toString(temperature), Units.temperature()));
        }
    }

    @Override
    public void setStarted(long startTime, int sportType, boolean updateUI) {
        // Selects the tab of the sport being tracked and disables the tab row while tracking.
        mSportType = sportType;
        updateTabSelection();
        mTabLayout.setEnabled(false);
        mRecordingButton.setSelected(true);
        mRecordingButton.setTag(RECORDING_FLAG_STOP);
        // Visible on every flavor while tracking, so the long press to stop can be reached.
        mRecordingButton.setVisibility(View.VISIBLE);
        // startTime is compared with wall-clock time, so it is a currentTimeMillis timestamp; only
        // the difference, a duration, is applied to the elapsedRealtime base.
        setChronometerState(true, System.currentTimeMillis() - startTime);
    }

    @Override
    public void setFinish() {
        // Reverses setStarted: clock reset, tabs enabled, START tag so the next tap starts again.
        setChronometerState(false, 0);
        mTabLayout.setEnabled(true);
        mRecordingButton.setSelected(false);
        mRecordingButton.setTag(RECORDING_FLAG_START);
        if (ProductConfig.isAbyxFlavor()) {
            mRecordingButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showUserPosition(Location location) {
        mMapViewCompat.setCenter(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void updateGpsSignal(int signalLevel) {
        mGpsMapView.setGpsSignalDrawable(signalLevel);
    }

    @Override
    public void updateTrackingSpeed(String speed) {
        mSpeedTv.setText(speed);
    }

    @Override
    public void updateTrackingDistance(String value, CharSequence unit) {
        mDistanceValueTv.setText(value);
        mDistanceUnitTv.setText(unit);
    }

    @Override
    public void updateTrackOverlay(List<AgpsTrackPoint> track) {
        mMapViewCompat.updateTrackOverlay(track, false);
    }

    @Override
    public void showTrackingResult(@NonNull AgpsResultData resultData) {
        AGpsResultFragment fragment = AGpsResultFragment.create(resultData);
        fragment.setHidesBottomBarWhenPushed(true);
        requireNavigationFragment().pushFragment(fragment, true);
    }

    @Override
    public void showBottomMessage(CharSequence bottomMessage) {
        mMessageTv.setText(bottomMessage);
    }

    @Override
    public void showToast(CharSequence toast) {
        ToastUtils.toast(getContext(), toast);
    }

    @Override
    public void showAlertToSaveTracking(CharSequence message) {
        ActionSheet sheet = new ActionSheet(requireContext());
        sheet.setMessage(message);
        // On this flavor the only action, Yes, calls clear; otherwise Cancel calls clear and Save
        // calls saveTrack.
        if (ProductConfig.isAbyxFlavor()) {
            sheet.addAlertAction(new AlertAction(2, R.string.all_Yes, new ActionHandler() {
                @Override
                public void onActionClicked(@NonNull ActionSheet actionSheet, @NonNull AlertAction alertAction) {
                    mAGpsPresenterNew.clear();
                }
            }));
        } else {
            sheet.addAlertAction(new AlertAction(2, R.string.all_Cancel, new ActionHandler() {
                @Override
                public void onActionClicked(@NonNull ActionSheet actionSheet, @NonNull AlertAction alertAction) {
                    mAGpsPresenterNew.clear();
                }
            }));
            sheet.addAlertAction(new AlertAction(0, R.string.all_btn_Save, new ActionHandler() {
                @Override
                public void onActionClicked(@NonNull ActionSheet actionSheet, @NonNull AlertAction alertAction) {
                    mAGpsPresenterNew.saveTrack();
                }
            }));
        }
        sheet.show(true);
    }

    /**
     * Pads the text to two-digit hours: under an hour 12:34 becomes 00:12:34, from one to ten
     * hours 1:02:03 becomes 01:02:03, and from ten hours on the text is left as it is.
     */
    private class MyChronometerTickListener implements Chronometer.OnChronometerTickListener {

        private final String FORMAT_1 = "00:%s";
        private final String FORMAT_2 = "0:%s";
        private final String FORMAT_DEFAULT = "%s";

        @Override
        public void onChronometerTick(Chronometer chronometer) {
            long time = SystemClock.elapsedRealtime() - chronometer.getBase();
            if (time < DateUtils.HOUR_IN_MILLIS) {
                // The format is set only when the time crosses into another range, not on every
                // tick.
                if (!FORMAT_1.equals(chronometer.getFormat())) {
                    chronometer.setFormat(FORMAT_1);
                }
            } else if (time < DateUtils.HOUR_IN_MILLIS * 10) {
                if (!FORMAT_2.equals(chronometer.getFormat())) {
                    chronometer.setFormat(FORMAT_2);
                }
            } else {
                if (!FORMAT_DEFAULT.equals(chronometer.getFormat())) {
                    chronometer.setFormat(FORMAT_DEFAULT);
                }
            }
        }
    }

    private class RecordingTouchListener implements View.OnTouchListener {

        private GestureDetector mGestureDetector;

        RecordingTouchListener(Context context) {
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public void onLongPress(MotionEvent e) {
                    // The countdown starts only while the presenter reports tracking.
                    if (mAGpsPresenterNew.isTracking()) {
                        popupCountDownView();
                    }
                }

            });
            mGestureDetector.setIsLongpressEnabled(true);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Lifting or cancelling the touch cancels a running countdown, so tracking stops only
            // if the press is held until the countdown ends.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                dismissCountDownView();
            }
            // Returns the detector's result, so events it doesn't consume still reach the button's
            // own handling and the tap click keeps working.
            return mGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Request 1 asks for confirmation before starting; request 2 replies through BHDataManager and
     * then stops tracking. The id is reset to 0 for every value, so further calls do nothing until
     * a new request arrives.
     */
    public void handleGpsRequest() {
        if (mRequestActionId == 0) {
            return;
        }

        if (mRequestActionId == 1) {
            alertToStartGpx();
        } else if (mRequestActionId == 2) {
            BHDataManager.getInstance(getContext()).replyToStopGps();
            stopAGps();
        }
        mRequestActionId = 0;
    }

    private void alertToStartGpx() {
        ActionSheet sheet = new ActionSheet(requireContext());
        sheet.setMessage(R.string.agps_message_confirm_to_start_gps);
        // Cancel has no handler: no reply is sent, and the request is already cleared.
        sheet.addAlertAction(new AlertAction(1, R.string.all_Cancel, null));
        sheet.addAlertAction(new AlertAction(0, R.string.all_Yes, new ActionHandler() {
            @Override
            public void onActionClicked(@NonNull ActionSheet actionSheet, @NonNull AlertAction alertAction) {
                // The reply goes out before tracking starts, with fromRequest true.
                BHDataManager.getInstance(getContext()).replyToOpenGps();
                startAGps(true);
            }
        }));
        sheet.show(true);
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return false;
    }
}
