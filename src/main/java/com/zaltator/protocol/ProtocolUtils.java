package com.zaltator.protocol;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

/**
 * Static helpers for app version, running-service and notification-listener checks, and byte array
 * comparison.
 */
public class ProtocolUtils {

    /**
     * Get the version code of application.
     *
     * @param context The context
     * @return The version code or 1 if something Wrong.
     */
    public static int getAppVersionCode(Context context) {
        // Stays 1 when the package lookup throws NameNotFoundException.
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Check the specific service if it is running or not.
     *
     * @param service The Service you want to inquire
     * @return If it's running, returns true, otherwise returns false.
     */
    public static boolean checkServiceRunning(Context context, String service) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are inspected, so a service past that count reports
        // false.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(100);
        if (serviceList.size() < 1) return false;

        for (ActivityManager.RunningServiceInfo info : serviceList)
            if (info.service.getClassName().equals(service)) return true;

        return false;
    }

    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * Check the permission of receiving notifications
     *
     * @return If we had been given the permission, return true, otherwise return false.
     */
    @Deprecated
    public static boolean checkNotificationAuthority(Context context) {
        final String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (TextUtils.isEmpty(flat)) return false;

        // The setting is a colon-separated list of flattened component names; entries that fail to
        // parse are skipped.
        final String[] names = flat.split(":");
        for (String name : names) {
            final ComponentName cn = ComponentName.unflattenFromString(name);
            // Any enabled listener from this package counts, whichever component it is.
            if (cn != null && TextUtils.equals(pkgName, cn.getPackageName())) return true;
        }
        return false;
    }

    public static boolean equals(@NonNull final byte[] array1, @NonNull final byte[] array2) {
        // The same reference returns true at once; a length mismatch returns false before any
        // element is read.
        if (array1 == array2) return true;
        if (array1.length != array2.length) return false;

        for (int i = 0, j = 0; i < array1.length; i++, j++)
            if (array1[i] != array2[j]) return false;

        return true;
    }
}
