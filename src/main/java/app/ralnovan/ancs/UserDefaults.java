/*
 * Wraps one private SharedPreferences file, "UserDefaults", which holds the per-app forwarding
 * mask and the reminder flag used by AncsHelper.
 */
package app.ralnovan.ancs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * 类iOS UserDefaults实现
 */
/* package */ class UserDefaults {
    private static final String PREF_ANCS_MASK = "PREF_ANCS_MASK";

    public static SharedPreferences standard(Context context) {
        return context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }

    public static int getAncsMask(Context context) {
        // An unset mask reads as 0x1fff, all thirteen flag bits, so every app starts enabled.
        return standard(context).getInt(PREF_ANCS_MASK, 0x1fff);
    }

    public static void setAncsMask(Context context, int mask) {
        standard(context).edit()
                .putInt(PREF_ANCS_MASK, mask)
                .apply();
    }

    /**
     * Only builds the path string under external storage; it does not create the directory.
     */
    public static String getExternalRootPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + context.getPackageName();
    }
}
