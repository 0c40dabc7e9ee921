/*
 * Fetches current weather for the device's position about once an hour and stores it.
 * performQueryWeather runs a query and sets a wakeup alarm an hour ahead, which reaches
 * BHWeatherReceiver; that receiver resends it locally as ACTION_QUERY_WEATHER. A query needs
 * fine-location permission and uses the last known GPS or network fix. With no fix, it listens for
 * one GPS fix and gives up after an hour. Once a location is known, a worker thread calls
 * OwmWeatherApi unless the stored query is under an hour old, writes WeatherDefaults and
 * broadcasts ACTION_WEATHER_CHANGED.
 */
package com.zaltator.protocol.features.weather;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zaltator.protocol.Logger;

public class BHWeatherTask {

    public static final String ACTION_QUERY_WEATHER = "com.zaltator.protocol.features.weather.ACTION_QUERY_WEATHER";
    public static final String ACTION_WEATHER_CHANGED = "com.zaltator.protocol.features.weather.ACTION_WEATHER_CHANGED";

    /**
     * 3,600,000 ms, one hour. It serves as the alarm delay, the GPS listening timeout and the
     * minimum gap between stored queries.
     */
    private static final long WEATHER_INTERVAL = 1000 * 60 * 60;

    private Context mContext;
    private LocationManager mLocationManager;

    /**
     * A single shared instance, so removeUpdates in the timeout and in the listener unregisters
     * the same registration that requestLocationUpdates made.
     */
    private final LocationListener mLocationListener = new MyLocationListener();

    /**
     * Created on the thread that calls updateWeather, so that thread must have a Looper, and the
     * timeout runs there.
     */
    private Handler mTimeoutHandler;

    /**
     * A single instance, so removeCallbacks can cancel a pending timeout before a new one is
     * posted.
     */
    private final Runnable mStopLocationUpdates = new Runnable() {
        @Override
        public void run() {
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
        }
    };


    /**
     * Matches only the query action, not ACTION_WEATHER_CHANGED.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BHWeatherTask.ACTION_QUERY_WEATHER);
        return intentFilter;
    }

    public static void sendQueryBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ACTION_QUERY_WEATHER));
    }

    public BHWeatherTask(Context context) {
        mContext = context;
    }

    /**
     * Queries first, then arms the next run, even when the query returns early. AlarmManager.set
     * replaces an earlier alarm that has an equal PendingIntent, so repeated calls keep one alarm.
     * For example, a call at elapsed time 5,000,000 ms fires at 8,600,000 ms, waking the device if
     * needed.
     */
    public void performQueryWeather() {
        updateWeather();
        AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            long time = SystemClock.elapsedRealtime() + WEATHER_INTERVAL;
            Intent intent = new Intent(mContext, BHWeatherReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
        }
    }

    private void updateWeather() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return;
        }
        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            Logger.d("#### last location is null");
            // At most one update per 1000 ms or 1 m. The listener removes itself after the first
            // fix, or is removed once the query interval passes without one. A null Looper
            // delivers callbacks on the calling thread's Looper.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,
                    mLocationListener, null);
            // Without this, a timeout left from an earlier request could remove the new
            // registration before its own hour ran out.
            if (mTimeoutHandler != null) {
                mTimeoutHandler.removeCallbacks(mStopLocationUpdates);
            }
            mTimeoutHandler = new Handler();
            mTimeoutHandler.postDelayed(mStopLocationUpdates, WEATHER_INTERVAL);
        } else {
            updateWeather(location);
        }
    }

    /**
     * Throttles network queries by the stored PREF_WEATHER_TIME, whose default of 0 lets a first
     * call query. Example: the last query was at 10:00 and a location arrives at 10:40. The gap of
     * 40 minutes is under 60, so nothing is fetched. That time is written only after a parsed
     * response, so a failed query is tried again on the next call.
     */
    private void updateWeather(@NonNull Location location) {
        long weatherTime = WeatherDefaults.weatherTime(mContext);
        if (System.currentTimeMillis() - weatherTime < WEATHER_INTERVAL) {
            Logger.d("距离上次查询天气间隔不足1小时");
        } else {
            // The network call blocks, so it runs off the calling thread, with one new thread per
            // query.
            Thread thread = new Thread(new QueryWeatherRunnable(location));
            thread.start();
        }
    }

    private void postBroadcast(String action) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(action));
    }

    /**
     * 查询天气
     */
    private class QueryWeatherRunnable implements Runnable {

        private final Location location;

        public QueryWeatherRunnable(Location location) {
            this.location = location;
        }

        @Override
        public void run() {
            OwmWeatherData data = OwmWeatherApi.queryWeather(location.getLatitude(), location.getLongitude());
            if (data != null) {
                int weatherId = data.weatherId();
                int temp = data.temp();
                String icon = data.weatherIcon();
                SharedPreferences.Editor editor = WeatherDefaults.standard(mContext).edit();
                // weatherId() and temp() return 0 and -1000 when the response lacks those parts,
                // and these checks then keep the previously stored values. For example, a
                // temperature of 23 is stored, while -1000 is not, and neither is exactly -50 or
                // 50.
                if (weatherId != 0) {
                    editor.putInt(WeatherDefaults.PREF_WEATHER_ID, weatherId);
                }
                if (temp > -50 && temp < 50) {
                    editor.putInt(WeatherDefaults.PREF_WEATHER_TEMP, temp);
                }
                if (!TextUtils.isEmpty(icon)) {
                    // Stored as the full icon image URL rather than the bare icon code.
                    editor.putString(WeatherDefaults.PREF_WEATHER_ICON, OwmWeatherData.fullWeatherIcon(icon));
                }
                // Written even if every field above was skipped, so any parsed response restarts
                // the one-hour throttle.
                editor.putLong(WeatherDefaults.PREF_WEATHER_TIME, System.currentTimeMillis());
                editor.apply();

                // Sent after apply(), whose in-memory update is immediate, so receivers that read
                // WeatherDefaults see the new values.
                postBroadcast(ACTION_WEATHER_CHANGED);
                Logger.d("#### 成功读取天气");
            } else {
                Logger.d("#### 查询天气 失败");
            }
        }
    }

    private final class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            Logger.i("#### location changed");
            // Removes the registration at the first non-null fix, so later fixes don't start more
            // queries. The pending timeout stays posted and calls removeUpdates again later.
            if (location != null) {
                if (mLocationManager != null) {
                    mLocationManager.removeUpdates(mLocationListener);
                }
                updateWeather(location);
            }
        }

        /**
         * Provider status changes are ignored, since only location fixes matter here.
         */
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
}
