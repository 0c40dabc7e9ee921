/*
 * Reads and writes two AGps preferences through the static get and put of UserDefaults, each under
 * its own key, returning the stated default until a value has been stored.
 */
package com.zaltator.app.features.agps.models;

import android.content.Context;

import com.zaltator.protocol.models.UserDefaults;

/**
 * AGps settings: the map source and the voice prompts.
 */
public class AGpsUserDefaults extends UserDefaults {

    /**
     * These strings are the stored keys; renaming one makes values saved under the old name
     * unreachable, and readers fall back to the defaults.
     */
    private static final String PREF_AGPS_MAP_SOURCE = "PREF_AGPS_MAP_SOURCE";
    private static final String PREF_AGPS_VOICE_ENABLE = "PREF_AGPS_VOICE_ENABLE";

    /**
     * 1: Google map (the default), 2: AMap.
     */
    public static int getMapSource(Context context) {
        return get(PREF_AGPS_MAP_SOURCE, 1, context);
    }

    public static void setMapSource(int mapSource, Context context) {
        put(PREF_AGPS_MAP_SOURCE, mapSource, context);
    }

    /**
     * On until turned off.
     */
    public static boolean isVoiceEnable(Context context) {
        return get(PREF_AGPS_VOICE_ENABLE, true, context);
    }

    public static void setVoiceEnable(boolean enable, Context context) {
        put(PREF_AGPS_VOICE_ENABLE, enable, context);
    }
}
