/*
 * Connects the tracking view to the background GPS service. The presenter binds to the service and
 * registers a callback that turns each location update into formatted speed, distance, signal
 * level and track overlay for the view. It also forwards start, stop, voice and clear requests.
 * The constructor binds only when the service is already running; otherwise startTracking starts
 * the service, binds, and parks the request in a WaitingRequest posted two seconds after the
 * connection is made. On stop, a session whose getCurrentTrackDuration is below 300 prompts the
 * user; a longer one is saved and a reread of today's exercise data is requested.
 */
package com.zaltator.app.features.agps.presenters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.zaltator.app.features.agps.contracts.AGpsContract;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.features.agps.models.AGpsUserDefaults;
import com.zaltator.app.features.agps.models.LocationRecorder;
import com.zaltator.app.features.agps.services.AGpsService;
import com.zaltator.app.features.agps.services.AGpsServiceBinder;
import com.zaltator.app.res.Units;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.features.weather.WeatherDefaults;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;

public class AGpsPresenterNew implements AGpsContract.AGpsPresenter {

    /**
     * Upper bounds on reported accuracy in metres for each signal level, checked from strongest to
     * weakest in signalImageRes.
     */
    private static final float kSignalAccuracy6 = 6;    // 精度 < 6米
    private static final float kSignalAccuracy5 = 11;   // 精度 < 11米
    private static final float kSignalAccuracy4 = 31;   // 精度 < 31米
    private static final float kSignalAccuracy3 = 51;   // 精度 < 51米
    private static final float kSignalAccuracy2 = 101;  // 精度 < 101米
    private static final float kSignalAccuracy1 = 201;  // 精度 < 201米

    /**
     * Static, so one lock is shared by every presenter instance; it serializes startTracking and
     * stopTracking.
     */
    private static final Object mLock = new Object();

    private AGpsService mGpsService;
    private Context mContext;
    private AGpsContract.AGpsView mAGpsView;
    private Handler mHandler;
    /**
     * Start request made before the service connected; either handed to the handler in
     * onServiceConnected or dropped on disconnect.
     */
    private WaitingRequest mWaitingRequest;
    /**
     * True once any bindService call has succeeded; onDestroy unbinds only when it is set.
     */
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AGpsServiceBinder binder = (AGpsServiceBinder)service;
            mGpsService = binder.getGpsService();
            // The callback is set on each connection, so updates reach this presenter after every
            // (re)bind.
            mGpsService.setCallback(mLocationCallback);

            if (mWaitingRequest != null) {
                // 延迟执行等待中的开始请求
                mHandler.postDelayed(mWaitingRequest, 2000);
                // Cleared right after posting so a later disconnect does not report failure for a
                // request already handed to the handler.
                mWaitingRequest = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGpsService = null;
            // A request still waiting means the service went away before tracking could start, so
            // the bottom message is cleared and a failure toast shown.
            if (mWaitingRequest != null){
                mWaitingRequest = null;
                mAGpsView.showBottomMessage(null);
                mAGpsView.showToast("Failed to start GPS.");
            }
        }
    };

    private final AGpsService.Callback mLocationCallback = new AGpsService.Callback() {
        @Override
        public void onAGpsStart(@NonNull LocationRecorder recorder) {
            mAGpsView.setStarted(recorder.getStartTime(),
                    recorder.getCurrentSportType(), recorder.isSyncWithBand());
        }

        @Override
        public void onLocationChanged(@NonNull Location location, @NonNull LocationRecorder recorder) {
            mAGpsView.updateGpsSignal(signalImageRes(location.getAccuracy()));

            // getSpeed is metres per second; multiplying by 3.6 gives km/h, so 2.5 m/s is shown as
            // 9.00.
            final double speedKmh = location.getSpeed() * 3.6;
            mAGpsView.updateTrackingSpeed(StringUtils.format("%.2f", speedKmh));

            double distance = recorder.getCurrentDistance();
            // Below 1000 m the distance is shown in whole metres, otherwise in kilometres with two
            // decimals: 950.4 m shows as 950 m, 1234 m as 1.23 km.
            if (distance < 1000) {
                mAGpsView.updateTrackingDistance(StringUtils.format("%.0f", distance), Units.Distance.m(mContext));
            } else {
                mAGpsView.updateTrackingDistance(StringUtils.format("%.2f", distance / 1000), Units.Distance.km(mContext));
            }

            AgpsTrack track = recorder.getCurrentTrack();
            mAGpsView.updateTrackOverlay(track.trackPoints);
        }

        @Override
        public void onAGpsStop(@NonNull LocationRecorder recorder) {
            mAGpsView.setFinish();
            // Short sessions are not saved automatically; the view asks the user instead. Only the
            // saving path requests fresh exercise data from BHDataManager.
            if (recorder.getCurrentTrackDuration() < 300) {
                mAGpsView.showAlertToSaveTracking(mContext.getString(R.string.agps_message_short_tracking));
            } else {
                saveTrack();

                // 读取最新运动数据
                BHDataManager.getInstance(mContext).readTodayExerciseInfo();
            }
        }
    };

    public AGpsPresenterNew(Context context, AGpsContract.AGpsView agpsView){
        mContext = context;
        mAGpsView = agpsView;
        // Created on the constructing thread's looper; it runs the delayed WaitingRequest and is
        // emptied in onDestroy.
        mHandler = new Handler();
        bindAGpsService();
    }

    @Override
    public void onDestroy() {
        // Unbinds only while bound. Removing callbacks also drops a pending start request.
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        mGpsService = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewAppeared() {
        // When the screen returns mid-session, this restores the started state from the recorder's
        // track. It then replays the last fix through the location callback, so speed, distance
        // and overlay are refilled without waiting for a new update.
        if (mGpsService != null && mGpsService.isTracking() && mAGpsView != null){
            LocationRecorder recorder = mGpsService.getLocationRecorder();
            AgpsTrack track = recorder.getCurrentTrack();
            mAGpsView.setStarted(track.startTime, track.sportType, recorder.isSyncWithBand());

            final Location preLocation = recorder.getPreLocation();
            if (preLocation != null) {
                mAGpsView.showUserPosition(preLocation);
                mLocationCallback.onLocationChanged(preLocation, recorder);
            }
        }
        String weatherIcon = WeatherDefaults.weatherIcon(null, mContext);
        int weatherTemp = WeatherDefaults.weatherTemp(100, mContext);
        mAGpsView.updateWeather(weatherIcon, weatherTemp);
    }

    @Override
    public void onViewDisappeared() {

    }

    @Override
    public void setVoiceEnable(boolean enable) {
        // The preference is saved even with no connected service, so a LocationRecorder created
        // later picks the choice up in its constructor.
        if (mGpsService != null) {
            mGpsService.setVoiceEnable(enable);
        }
        AGpsUserDefaults.setVoiceEnable(enable, mContext);
    }

    @Override
    public boolean isTracking() {
        return (mGpsService != null && mGpsService.isTracking());
    }

    @Override
    public void startTracking(int sportType, boolean isSyncWithBand) {
        // With no service yet, the request is queued and run after binding. Each call replaces
        // mWaitingRequest, so only the latest queued request survives.
        synchronized (mLock) {
            if (mGpsService == null) {
                mWaitingRequest = new WaitingRequest(sportType, isSyncWithBand);
                startAGpsService();
            } else {
                mGpsService.startAGps(sportType, isSyncWithBand);
            }
        }
    }

    @Override
    public void stopTracking() {
        synchronized (mLock) {
            if (mGpsService != null) {
                mGpsService.stopAGps();
            }
        }
    }

    @Override
    public void saveTrack() {
        // Requires a connected service; the track is read before clear() discards it from the
        // recorder.
        AgpsTrack track = mGpsService.getLocationRecorder().getCurrentTrack();
        AgpsResultData resultData = new AgpsResultData(track);

        AGpsSqlHelper sqlHelper = new AGpsSqlHelper(mContext);
        sqlHelper.insertAGpsTrack(track);

        mAGpsView.showTrackingResult(resultData);
        // Runs after the result is shown, resetting the recorder and the view's speed, distance
        // and overlay.
        clear();
    }

    @Override
    public void clear(){
        if (mGpsService != null) {
            mGpsService.clear();
        }
        mAGpsView.updateTrackOverlay(null);
        mAGpsView.updateTrackingSpeed("0.0");
        mAGpsView.updateTrackingDistance("0.0", Units.Distance.km(mContext));
    }

    private boolean isAGpsServiceRunning() {
        return ProtocolUtils.checkServiceRunning(mContext, AGpsService.getServiceName());
    }

    private void bindAGpsService() {
        // BIND_AUTO_CREATE would create the service, so binding here happens only when it already
        // runs; startAGpsService covers the not-running case.
        if (isAGpsServiceRunning()){
            Intent intent = new Intent(mContext, AGpsService.class);
            // The |= keeps mBound true once any bind has succeeded, so a later bind result cannot
            // clear it.
            mBound |= mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void startAGpsService() {
        Intent intent = new Intent(mContext, AGpsService.class);
        // From Android O the service is started with startForegroundService, which obliges it to
        // call startForeground shortly after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }
        mBound |= mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Thresholds are strict: an accuracy of exactly 6 m gets level 5, and 201 m or worse gets
     * level 0.
     */
    private int signalImageRes(float accuracy){
        if (accuracy < kSignalAccuracy6) {
            return R.drawable.agps_signal6;
        } else if (accuracy < kSignalAccuracy5) {
            return R.drawable.agps_signal5;
        } else if (accuracy < kSignalAccuracy4) {
            return R.drawable.agps_signal4;
        } else if (accuracy < kSignalAccuracy3) {
            return R.drawable.agps_signal3;
        } else if (accuracy < kSignalAccuracy2) {
            return R.drawable.agps_signal2;
        } else if (accuracy < kSignalAccuracy1) {
            return R.drawable.agps_signal1;
        } else {
            return R.drawable.agps_signal0;
        }
    }

    /**
     * Posted to the handler after connection; if the service is gone by the time it runs, the
     * request is dropped without notice.
     */
    private class WaitingRequest implements Runnable {
        final int sportType;
        final boolean isSyncWithBand;

        WaitingRequest(int sportType, boolean isSyncWithBand){
            this.sportType = sportType;
            this.isSyncWithBand = isSyncWithBand;
        }

        @Override
        public void run() {
            if (mGpsService != null) {
                mGpsService.startAGps(sportType, isSyncWithBand);
            }
        }
    }
}
