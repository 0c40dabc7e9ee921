package com.zaltator.app.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

import app.ralnovan.ancs.AncsHelper;

public class NotificationUtils {

    /**
     * True when the app may read the phone's notifications.
     */
    public static boolean checkNotificationAuthority(Context context) {
        return AncsHelper.checkAncsPermission(context);
    }

    /**
     * Opens the system's notification access settings; the result comes back to the fragment.
     */
    public static void requestAuthorityForMonitoringNotifications(Fragment fragment, int requestCode) {
        AncsHelper.requestPermissionForAncs(fragment, requestCode);
    }
}
