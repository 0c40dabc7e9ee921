/*
 * Static entry points an app uses around the notification listener. They check whether the user
 * has enabled it, open the system settings screen to enable it, and remember whether to show a
 * reminder about that. They also check runtime permissions and read or change the per-app
 * forwarding mask. Values persist through UserDefaults. setAncsMask both stores the mask and
 * broadcasts it, so a running AncsFilter updates its in-memory copy without re-reading
 * preferences.
 */
package app.ralnovan.ancs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

public class AncsHelper {
    private static final String TAG = "AncsHelper";

    /**
     * Gates the debug logging in AncsFilter and AncsService; it is off by default.
     */
    static boolean sDebug = false;

    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    public static boolean checkAncsPermission(Context context) {
        String pkgName = context.getPackageName();
        // The setting holds the enabled listener components as flattened component names joined by
        // colons.
        final String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                // Entries that fail to parse give null and are skipped. A match needs only the
                // package, not a particular service class.
                final ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        // Also reached when the setting is unset or empty.
        return false;
    }

    /**
     * The settings screen returns no grant result, so the outcome is known only by calling
     * checkAncsPermission again after the request code comes back.
     */
    public static void requestPermissionForAncs(Activity activity, int requestCode) {
        Intent i = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
        activity.startActivityForResult(i, requestCode);
    }

    public static void requestPermissionForAncs(Fragment fragment, int requestCode) {
        Intent i = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
        fragment.startActivityForResult(i, requestCode);
    }

    private static final String PREF_SHOW_ANCS_REMINDER = "PREF_SHOW_ANCS_REMINDER";

    /**
     * 是否需要显示ancs授权提醒
     *
     * @param context
     * @return
     */
    public static boolean needsShowAncsReminder(@NonNull Context context) {
        // Defaults to true, so the reminder shows until setNeedsShowAncsReminder stores false.
        return UserDefaults.standard(context)
                .getBoolean(PREF_SHOW_ANCS_REMINDER, true);
    }

    /**
     * 设置是否需要显示ancs授权提醒
     *
     * @param context
     * @param needs
     */
    public static void setNeedsShowAncsReminder(@NonNull Context context, boolean needs) {
        UserDefaults.standard(context)
                .edit()
                .putBoolean(PREF_SHOW_ANCS_REMINDER, needs)
                .apply();
    }


    /**
     * API>=M时检测权限
     *
     * @param context     上下文
     * @param permissions 需要检测的权限
     * @return 是否已经被允许全部权限
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull @Size(min = 1) String... permissions) {
        // Before M, permissions are granted at install time, so every request counts as granted.
        // On those versions the null-context check below is never reached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");
            return true;// pre-M
        }
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        // Stops at the first permission not granted. With an empty array the loop does nothing and
        // the method returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * 读取当前ancs对应MASK的配置
     *
     * @param context
     * @return
     */
    public static int getAncsMask(Context context) {
        return UserDefaults.getAncsMask(context);
    }

    /**
     * App下发逻辑控制更新广播通知 {@link AncsHelper#getAncsMask(Context)}
     * 使用方式仅在使用{@link AncsHelper#getAncsMask(Context)}得到值时，
     * 进行改变后，调用此方法，这样用于过滤判断的广播就会接收到应用内消息
     *
     * @param context
     * @param mask
     */
    public static void setAncsMask(Context context, int mask) {
        // Stored first so the value persists even if no receiver is registered. The broadcast then
        // updates a live AncsFilter, whose onReceive ignores it when the value equals its current
        // mask.
        UserDefaults.setAncsMask(context, mask);

        Intent intent = new Intent();
        intent.setAction(AncsFilter.ACTION_ANCS_MASK_UPDATE);
        intent.putExtra(AncsFilter.EXTRA_ANCS_MASK_NEW, mask);
        // Only receivers holding the permission get this broadcast.
        context.sendBroadcast(intent, AncsFilter.PERMISSION_ANCS_MASK_UPDATE);
    }
}
