/*
 * Key names plus typed static getters and setters over UserDefaults for the last weather query.
 * BHWeatherTask writes the id, temperature, icon and time through its own editor, using these
 * public key constants instead of the setters.
 */
package com.zaltator.protocol.features.weather;

import android.content.Context;

import com.zaltator.protocol.models.UserDefaults;

public class WeatherDefaults extends UserDefaults {

    /**
     * Holds the raw OpenWeatherMap code, not the value produced by convertWeatherId.
     */
    public static final String PREF_WEATHER_ID = "PREF_WEATHER_ID";
    /**
     * Private, so it is reached only through weatherName and setWeatherName.
     */
    private static final String PREF_WEATHER_NAME = "PREF_WEATHER_NAME";
    public static final String PREF_WEATHER_TIME = "PREF_WEATHER_TIME";
    /**
     * BHWeatherTask stores whole degrees Celsius from -49 to 49 here.
     */
    public static final String PREF_WEATHER_TEMP = "PREF_WEATHER_TEMP";
    /**
     * BHWeatherTask stores a full image URL here, not an icon code.
     */
    public static final String PREF_WEATHER_ICON = "PREF_WEATHER_ICON";


    public static String weatherName(String defaultValue, Context context) {
        return get(PREF_WEATHER_NAME, defaultValue, context);
    }

    public static void setWeatherName(String name, Context context) {
        put(PREF_WEATHER_NAME, name, context);
    }

    public static int weatherId(int defaultValue, Context context) {
        return get(PREF_WEATHER_ID, defaultValue, context);
    }

    public static void setWeatherId(int weatherId, Context context) {
        put(PREF_WEATHER_ID, weatherId, context);
    }

    /**
     * With no stored time it returns 0, so BHWeatherTask sees a gap of many hours and queries at
     * once.
     */
    public static long weatherTime(Context context) {
        return get(PREF_WEATHER_TIME, 0L, context);
    }

    public static void setWeatherTime(long time, Context context) {
        put(PREF_WEATHER_TIME, time, context);
    }

    public static int weatherTemp(int defaultValue, Context context) {
        return get(PREF_WEATHER_TEMP, defaultValue, context);
    }

    public static void setWeatherTemp(int weatherTemp, Context context) {
        put(PREF_WEATHER_TEMP, weatherTemp, context);
    }

    public static String weatherIcon(String defaultValue, Context context) {
        return get(PREF_WEATHER_ICON, defaultValue, context);
    }

    public static void setPrefWeatherIcon(String weatherIcon, Context context) {
        put(PREF_WEATHER_ICON, weatherIcon, context);
    }

}
