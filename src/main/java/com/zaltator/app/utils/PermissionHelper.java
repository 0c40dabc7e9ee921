package com.zaltator.app.utils;

import android.Manifest;

public class PermissionHelper {

    /**
     * Asked for at start: location for the band scan, weather and tracks; phone state and
     * contacts for call reminders with the caller's name; storage for the portrait and CSV files.
     */
    public static final String[] Needs_Permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
