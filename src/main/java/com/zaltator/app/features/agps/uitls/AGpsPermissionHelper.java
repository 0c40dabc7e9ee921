/*
 * Checks and requests location permission for an Activity, and reads whether device location is
 * switched on. requestAGpsPermission returns true at once when access is already granted.
 * Otherwise it starts the system permission request and returns false, and the user's answer
 * arrives later in the Activity's permission-result callback with request code 748.
 */
package com.zaltator.app.features.agps.uitls;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

public class AGpsPermissionHelper {

    private static final int REQUEST_CODE = 748;

    private static final String[] AGPS_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Either coarse or fine location alone is enough to return true, but a request always asks for
     * both.
     */
    public static boolean requestAGpsPermission(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, AGPS_PERMISSIONS, REQUEST_CODE);
            return false;
        }
    }

    public static boolean isLocationEnabled(Activity activity) {
        try {
            int locationMode = Settings.Secure.getInt(activity.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);

            // Any mode other than off counts as enabled, whatever its accuracy level.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing LOCATION_MODE setting is treated as location being off.
            return false;
        }
    }
}
