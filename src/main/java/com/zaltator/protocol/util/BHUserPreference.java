package com.zaltator.protocol.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BHUserPreference {

    private static final String KEY_NEED_SYNC_USERINFO = "NeedSyncUserinfo";

    public static SharedPreferences getDefaultPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Marks that the band's settings could not be read and still have to be synchronised.
     */
    public static void setNeedSyncUserinfo(Context context, boolean need) {
        getDefaultPreference(context).edit().putBoolean(KEY_NEED_SYNC_USERINFO, need).apply();
    }
}
