/*
 * Runs GPS track recording as a service. Clients bind, get the service through AGpsServiceBinder,
 * set a Callback, and call startAGps and stopAGps. Starting moves the status from 0 to 1, enters
 * the foreground with an ongoing notification, requests location updates and starts the recorder.
 * Each fix goes to the recorder, refreshes the notification and is forwarded to the callback.
 * Stopping ends updates, finishes the recording, leaves the foreground, posts a finish
 * notification and stops the service.
 */
package com.zaltator.app.features.agps.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.zaltator.app.MainActivity2;
import com.zaltator.app.features.agps.models.LocationRecorder;
import com.zaltator.protocol.Logger;
import com.zaltator.wristbandhrpro.R;

public class AGpsService extends Service {

    public interface Callback {
        void onAGpsStart(@NonNull LocationRecorder locationRecorder);
        void onAGpsStop(@NonNull LocationRecorder locationRecorder);
        void onLocationChanged(@NonNull Location location, @NonNull LocationRecorder locationRecorder);
    }

    private class AGpsLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }
            Logger.d("location changed: (%f, %f)", location.getLatitude(), location.getLongitude());
            mLocationRecorder.addLocation(location);
            // The ongoing notification text is rebuilt from the recorder after every accepted fix.
            updateTrackingNotification(mLocationRecorder.prepareNotification());

            if (mCallback != null) {
                mCallback.onLocationChanged(location, mLocationRecorder);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    public static String getServiceName() {
        return AGpsService.class.getName();
    }

    //////////
    // Notification
    //////////
    public static final String INTENT_ACTION_OPEN_AGPS_VIEW = "app.ralnovan.agps.INTENT_ACTION_OPEN_AGPS_VIEW";

    /**
     * The start and update notifications share this request code, so FLAG_UPDATE_CURRENT replaces
     * one pending intent instead of adding another.
     */
    private static final int PENDING_REQUEST_CODE = 0x9001;
    private static final String AGPS_NOTIFICATION_CHANNEL_ID = "app.ralnovan.agps.notification";
    private static final String AGPS_NOTIFICATION_CHANNEL_NAME = "AGPS";
    /**
     * The foreground, ongoing and finish notifications all use this id, so each one replaces the
     * one before.
     */
    private static final int NOTIFICATION_ID = 133;

    // callback
    private Callback mCallback;

    // AGPS
    // 0: stopped, 1: tracking, 2: paused
    @AGpsStatus private int mStatus = 0;
    /**
     * Created in onCreate and set to null in onDestroy. Methods that use it after destruction
     * throw.
     */
    private LocationRecorder mLocationRecorder;
    private AGpsLocationManager mLocationManager;
    private AGpsLocationListener mLocationListener;

    //////////
    // Service Cycle
    //////////

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationRecorder = new LocationRecorder(this);
        mLocationManager = new AGpsLocationManager(this);
        mLocationListener = new AGpsLocationListener();
        // Notification
        createAGpsNotificationChannel(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder object.
        return new AGpsServiceBinder(this);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The service stops on unbind unless the status is 1. Returning true asks the system to
        // call onRebind on later binds.
        if (!isTracking()) {
            stopSelf();
        }
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY: 如果service进程被kill掉，保留service的状态为开始状态，但不保留递送的intent对象。随后系统会尝试重新创建service，由于服务状态为开始状态，所以创建服务后一定会调用onStartCommand(Intent,int,int)方法。如果在此期间没有任何启动命令被传递到service，那么参数Intent将为null。
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationManager = null;
        mLocationRecorder.closeSpeech();
        mLocationRecorder = null;
    }

    /* Methods */

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setVoiceEnable(boolean enable) {
        mLocationRecorder.setVoiceEnable(enable);
    }

    public void startAGps(int sportType, boolean voiceEnable) {
        // Runs only from the stopped state, so a repeated start while a track is active is
        // ignored. The notification goes foreground before updates begin.
        if (mStatus == 0) {
            mStatus = 1;
            postStartNotification(mLocationRecorder.prepareStartNotification());

            // If fine location permission is missing, this returns silently, while the status is
            // still set to 1.
            mLocationManager.startUpdatingLocation(mLocationListener);
            mLocationRecorder.startTracking(sportType, voiceEnable);
            if (mCallback != null) {
                mCallback.onAGpsStart(mLocationRecorder);
            }
        }
    }

    public void stopAGps() {
        // Any status other than 0 goes through the full stop sequence.
        if (mStatus != 0) {
            mStatus = 0;
            // 停止记录轨迹
            mLocationManager.stopUpdatingLocation(mLocationListener);
            // finishTracking runs before prepareNotification is called for the finish text.
            mLocationRecorder.finishTracking();
            // The ongoing notification leaves with the foreground state; the finish notification is
            // then posted with notify under the same id, so stopping the service does not remove it.
            stopForeground(true);
            postStopNotification(mLocationRecorder.prepareNotification());
            if (mCallback != null) {
                mCallback.onAGpsStop(mLocationRecorder);
            }
            // stop service
            stopSelf();
        }
    }

    public boolean isTracking() {
        // Status 2 does not count as tracking, so onUnbind would stop a service in that status.
        return mStatus == 1;
    }

    public boolean isTrackPaused() {
        return mStatus == 2;
    }

    public LocationRecorder getLocationRecorder() {
        return mLocationRecorder;
    }

    public void clear() {
        mLocationRecorder.clear();
    }

    //////////
    // Notification
    //////////

    private static void createAGpsNotificationChannel(Context context) {
        // Notification channels exist only from API 26. This runs on every onCreate, and creating
        // a channel with an existing id does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            NotificationChannel channel = new NotificationChannel(
                    AGPS_NOTIFICATION_CHANNEL_ID,
                    AGPS_NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private NotificationCompat.Builder newAGpsNotificationBuilder() {
        NotificationCompat.Builder result = new NotificationCompat.Builder(this, AGPS_NOTIFICATION_CHANNEL_ID);
        // DEFAULT_ALL turns on sound, vibration and lights. setOnlyAlertOnce keeps later updates
        // under the same id from alerting again.
        result.setDefaults(NotificationCompat.DEFAULT_ALL);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            result.setSmallIcon(R.drawable.notification_icon_agps);
        } else {
            result.setSmallIcon(R.mipmap.app_icon);
        }
        return result;
    }

    private void postStartNotification(String contentText) {
        Intent intent = new Intent(this, MainActivity2.class);
        intent.setAction(INTENT_ACTION_OPEN_AGPS_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps the existing pending intent and replaces its extras with this
        // intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, PENDING_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = newAGpsNotificationBuilder();
        builder.setShowWhen(false);
        builder.setContentTitle(getString(R.string.agps_notification_sport_started));
        builder.setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentText(contentText)
                .setTicker(contentText)
                .setContentIntent(pendingIntent);
        // startForeground makes the service a foreground service and shows this notification under
        // NOTIFICATION_ID.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private void updateTrackingNotification(String contentText) {
        Intent intent = new Intent(this, MainActivity2.class);
        intent.setAction(INTENT_ACTION_OPEN_AGPS_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, PENDING_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = newAGpsNotificationBuilder();
        builder.setShowWhen(false);
        builder.setContentTitle(getString(R.string.agps_notification_sport_ongoing));
        builder.setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentText(contentText)
                .setTicker(contentText)
                .setContentIntent(pendingIntent);
        // Posted with notify under the foreground id, so it replaces the start notification while
        // the service stays in the foreground.
        postAGpsNotification(builder.build());
    }

    private void postStopNotification(String contentText) {
        NotificationCompat.Builder builder = newAGpsNotificationBuilder();
        builder.setContentTitle(getString(R.string.agps_notification_sport_finish));
        // The finish notification can be dismissed and cancels on tap. It sets no content intent.
        builder.setOngoing(false)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentText(contentText)
                .setTicker(contentText);
        postAGpsNotification(builder.build());
    }

    private void postAGpsNotification(Notification notification) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // If the notification service is unavailable, the notification is dropped silently.
        if (notificationManager == null) {
            return ;
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
