/*
 * Gson model of the OpenWeatherMap current-weather JSON, where nested static classes mirror the
 * nested objects and field names match the JSON keys. The accessors read only the first weather
 * entry and the main block. They return 0, null or -1000 when those parts are missing.
 */
package com.zaltator.protocol.features.weather;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaltator.protocol.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OwmWeatherData {

    public OwmCoord coord; //"coord":{"lon":145.77,"lat":-16.92},
    public OwmSys sys; //"sys":{"country":"JP","sunrise":1369769524,"sunset":1369821049},
    /**
     * May hold several conditions, and every accessor below uses only index 0.
     */
    public List<OwmWeather> weather;
    public OwmMain main; //"main":{"temp":289.5,"humidity":89,"pressure":1013,"temp_min":287.04,"temp_max":292.04},

    public long id;  //city id
    public int cod;
    public long dt;
    public String name; //"name":"Cairns",

    public OwmWind wind; // "wind":{"deg":250},
    public OwmRain rain;
    public OwmCloud clouds; //"clouds":{"all":20},

    public static class OwmCoord {
        /**
         * Gson sets these package-private fields through reflection.
         */
        double lon;
        double lat;
    }

    public static class OwmWeather {
        int id;
        String main;
        String description;
        String icon;
    }

    public static class OwmSys {
        long sunrise;
        long sunset;
        String country;
    }

    public static class OwmMain {
        double temp;
        double pressure;
        double humidity;
        double temp_min;
        double temp_max;
    }

    public static class OwmWind {
        double deg;
        double speed;
    }

    public static class OwmRain {
        /**
         * "3h" is not a legal Java identifier, so this annotation maps that key onto last_3h.
         */
        @SerializedName(value = "3h")
        double last_3h;
    }

    public static class OwmCloud {
        double all;
    }

    public String getName() {
        return name;
    }

    /**
     * 0 means there is no condition, and BHWeatherTask then skips storing an id.
     */
    public int weatherId() {
        if (weather == null || weather.isEmpty()) {
            return 0;
        } else {
            return weather.get(0).id;
        }
    }

    @Nullable
    public String weatherMain() {
        if (weather == null || weather.isEmpty()) {
            return null;
        } else {
            return weather.get(0).main;
        }
    }

    public String weatherDesc() {
        if (weather == null || weather.isEmpty()) {
            return null;
        } else {
            return weather.get(0).description;
        }
    }

    public String weatherIcon() {
        if (weather == null || weather.isEmpty()) {
            return null;
        } else {
            return weather.get(0).icon;
        }
    }

    /**
     * Builds the icon image URL from an icon code, so "10d" becomes .../img/w/10d.png.
     */
    public static String fullWeatherIcon(@NonNull String iconId) {
        return StringUtils.format("http://openweathermap.org/img/w/%s.png", iconId);
    }

    /**
     * The cast truncates toward zero, so 23.9 gives 23 and -3.7 gives -3. -1000 marks a missing
     * main block, far outside any real reading.
     */
    public int temp() {
        return main == null ? -1000 : (int) main.temp;
    }

    public int tempMin() {
        return main == null ? -1000 : (int) main.temp_min;
    }

    public int tempMax() {
        return main == null ? -1000 : (int) main.temp_max;
    }

}
