/*
 * Wraps the system LocationManager for the GPS provider only: it reads the last cached fix and
 * registers or removes a caller's listener for periodic updates.
 */
package com.zaltator.app.features.agps.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

public class AGpsLocationManager {

    private Context mContext;
    private final LocationManager mLocationManager;

    public AGpsLocationManager(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        // Can return null when no GPS fix is cached. The lint check is suppressed because
        // permission is not checked here.
        return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void startUpdatingLocation(LocationListener locationListener) {
        // Without fine location permission this returns silently, and the listener gets no updates.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Requests updates at most every 1000 ms and only after a move of at least 1 m, delivered
        // through the calling thread's looper.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1, locationListener, Looper.myLooper());
    }

    public void stopUpdatingLocation(LocationListener locationListener) {
        // The same listener instance passed to startUpdatingLocation must be given here.
        mLocationManager.removeUpdates(locationListener);
    }
}
