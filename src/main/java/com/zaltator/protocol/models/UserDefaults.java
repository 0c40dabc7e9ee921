/*
 * Static helpers around one private SharedPreferences file named "UserDefaults", which every
 * method opens again through standard. Each put call runs its own edit and apply, so it writes a
 * single key without waiting for the disk. The get overloads read with a caller-supplied default.
 * On top of these sit launch detection, which compares the stored version code with the running
 * one, and the privacy and sound-effect flags. getExternalRootPath builds a path string and does
 * not touch preferences.
 */
package com.zaltator.protocol.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zaltator.protocol.ProtocolUtils;

import java.io.File;

public class UserDefaults {
    private static final String PREF_APP_VERSION = "PREF_APP_VERSION";
    private static final String PREF_PRIVACY_STATE = "PREF_PRIVACY_STATE";
    private static final String PREF_SOUND_EFFECT_ENABLE = "PREF_SOUND_EFFECT_ENABLE";

    public static SharedPreferences standard(Context context) {
        return context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }

    /**
     * 判断版本号，若与上一次运行的版本号不同，则为第一次启动
     *
     * @param context context
     * @return 第一次启动时，返回true
     */
    public static boolean isFirstLaunch(Context context) {
        int appVersion = ProtocolUtils.getAppVersionCode(context);
        if (lastAppVersion(context) != appVersion) {
            setAppVersion(appVersion, context);
            return true;
        }
        return false;
    }

    /**
     * 上一次的app版本号
     *
     * @param context context
     * @return 版本号
     */
    private static int lastAppVersion(Context context) {
        return standard(context).getInt(PREF_APP_VERSION, 0);
    }

    /**
     * 保存app版本号
     *
     * @param appVersion 版本号
     * @param context    context
     */
    private static void setAppVersion(int appVersion, Context context) {
        put(PREF_APP_VERSION, appVersion, context);
    }

    /**
     * 隐私协议是否已同意
     *
     * @param context context
     * @return 是否同意
     */
    public static boolean isPrivacyAgreed(Context context) {
        // Defaults to false, so the agreement counts as not given until setPrivacyAgreed(true) has
        // been saved.
        return standard(context).getBoolean(PREF_PRIVACY_STATE, false);
    }

    /**
     * 修改隐私协议同意状态
     *
     * @param agree true: 同意, false: 不同意
     */
    public static void setPrivacyAgreed(boolean agree, Context context) {
        put(PREF_PRIVACY_STATE, agree, context);
    }

    /**
     * 是否启用App事件音效
     *
     * @return 事件音效是否启用
     */
    public static boolean isSoundEffectEnable(Context context) {
        // Defaults to true, so sound effects are on until they are turned off explicitly.
        return standard(context).getBoolean(PREF_SOUND_EFFECT_ENABLE, true);
    }

    /**
     * 修改启用App事件系统音效
     *
     * @param isEnable 事件音效是否启用
     */
    public static void setPrefSoundEffectEnable(Context context, boolean isEnable) {
        standard(context).edit().putBoolean(PREF_SOUND_EFFECT_ENABLE, isEnable).apply();
    }

    /**
     * 外部存储根目录下以包名命名的路径
     *
     * @return 外部存储的根路径
     */
    public static String getExternalRootPath(Context context) {
        // Appends the package name to the external storage root, with File.separator between them.
        // The directory is not created here.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName();
    }

    /********************************* 存储配置 ************************************/
    
    public static void put(String key, int value, Context context) {
        standard(context).edit().putInt(key, value).apply();
    }

    public static void put(String key, float value, Context context) {
        standard(context).edit().putFloat(key, value).apply();
    }

    public static void put(String key, long value, Context context) {
        standard(context).edit().putLong(key, value).apply();
    }

    public static void put(String key, boolean value, Context context) {
        standard(context).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value, Context context) {
        standard(context).edit().putString(key, value).apply();
    }

    public static boolean get(String key, boolean defValue, Context context) {
        return standard(context).getBoolean(key, defValue);
    }

    public static int get(String key, int defValue, Context context) {
        return standard(context).getInt(key, defValue);
    }

    /**
     * The float overload returns a boxed Float, unlike the other getters, which return primitives.
     */
    public static Float get(String key, float defValue, Context context) {
        return standard(context).getFloat(key, defValue);
    }

    public static long get(String key, long defValue, Context context) {
        return standard(context).getLong(key, defValue);
    }

    public static String get(String key, String defValue, Context context) {
        return standard(context).getString(key, defValue);
    }
}
