/*
 * Lists OpenWeatherMap condition codes as int constants, grouped by hundreds digit: 2xx
 * thunderstorm, 3xx drizzle, 5xx rain, 6xx snow, 7xx atmosphere, 800 clear and 801–804 clouds.
 * BHWeatherHelper.convertWeatherId tests some groups by numeric range, so those ranges depend on
 * the values and not on the order of declaration.
 */
package com.zaltator.protocol.features.weather;

import android.support.annotation.IntDef;

/**
 * flag = false marks the values as exclusive choices, not bits to combine.
 */
@IntDef(flag = false, value = {
        OwmWeatherCode.CLEAR_SKY,
        OwmWeatherCode.CLOUDS_FEWER,
        OwmWeatherCode.CLOUDS_SCATTERED,
        OwmWeatherCode.CLOUDS_BROKEN,
        OwmWeatherCode.CLOUDS_OVERCAST,

        OwmWeatherCode.RAIN_LIGHT,
        OwmWeatherCode.RAIN_MODERATE,
        OwmWeatherCode.RAIN_HEAVY_INTENSITY,
        OwmWeatherCode.RAIN_VERY_HEAVY,
        OwmWeatherCode.RAIN_EXTREME,

        OwmWeatherCode.RAIN_FREEZING,
        OwmWeatherCode.RAIN_LIGHT_SHOWER,
        OwmWeatherCode.RAIN_SHOWER,
        OwmWeatherCode.RAIN_HEAVY_SHOWER,
        OwmWeatherCode.RAIN_RAGGED_SHOWER,

        OwmWeatherCode.DRIZZLE,

        OwmWeatherCode.SNOW_LIGHT,
        OwmWeatherCode.SNOW,
        OwmWeatherCode.SNOW_HEAVY,

        OwmWeatherCode.SLEET,
        OwmWeatherCode.SLEET_SHOWER,

        OwmWeatherCode.SNOW_LIGHT_RAIN,
        OwmWeatherCode.SNOW_RAIN,
        OwmWeatherCode.SNOW_SHOWER_LIGHT,
        OwmWeatherCode.SNOW_SHOWER,
        OwmWeatherCode.SNOW_SHOWER_HEAVY,

        OwmWeatherCode.MIST,
        OwmWeatherCode.SMOKE,
        OwmWeatherCode.HAZE,
        OwmWeatherCode.SAND,
        OwmWeatherCode.DUST,
        OwmWeatherCode.VOLCANIC_ASH,
        OwmWeatherCode.SQUALLS,
        OwmWeatherCode.TORNADO,

        OwmWeatherCode.THUNDERSTORM_RAIN_LIGHT,
        OwmWeatherCode.THUNDERSTORM_RAIN,
        OwmWeatherCode.THUNDERSTORM_RAIN_HEAVY,
        OwmWeatherCode.THUNDERSTORM_LIGHT,
        OwmWeatherCode.THUNDERSTORM,
        OwmWeatherCode.THUNDERSTORM_HEAVY,
        OwmWeatherCode.THUNDERSTORM_DRIZZLE,
        OwmWeatherCode.THUNDERSTORM_DRIZZLE_LIGHT,
        OwmWeatherCode.THUNDERSTORM_DRIZZLE_HEAVY,

        OwmWeatherCode.THUNDERSTORM_RAGGED,

        OwmWeatherCode.FOG,
        OwmWeatherCode.DUST_WHIRLS,
})
public @interface OwmWeatherCode {

    // Fields of an annotation type are implicitly public static final, so each is a compile-time
    // constant.
    int CLEAR_SKY = 800;
    int CLOUDS_FEWER = 801;
    int CLOUDS_SCATTERED = 802;
    int CLOUDS_BROKEN = 803;
    int CLOUDS_OVERCAST = 804;

    int RAIN_LIGHT = 500;
    int RAIN_MODERATE = 501;
    int RAIN_HEAVY_INTENSITY = 502;
    int RAIN_VERY_HEAVY = 503;
    int RAIN_EXTREME = 504;

    // 511 has no branch in convertWeatherId and maps to unknown (12).
    int RAIN_FREEZING = 511;
    int RAIN_LIGHT_SHOWER = 520;
    int RAIN_SHOWER = 521;
    int RAIN_HEAVY_SHOWER = 522;
    int RAIN_RAGGED_SHOWER = 531;

    // Also maps to unknown (12).
    int DRIZZLE = 301;

    int SNOW_LIGHT = 600;
    int SNOW = 601;
    int SNOW_HEAVY = 602;

    // 611–616 lie inside 600–622 and so count as snow.
    int SLEET = 611;
    int SLEET_SHOWER = 612;

    int SNOW_LIGHT_RAIN = 615;
    int SNOW_RAIN = 616;
    int SNOW_SHOWER_LIGHT = 620;
    int SNOW_SHOWER = 621;
    int SNOW_SHOWER_HEAVY = 622;

    // Of this group, only HAZE (721) and DUST_WHIRLS (731) get their own codes, and the rest give
    // 12.
    int MIST = 701;
    int SMOKE = 711;
    int HAZE = 721;
    int SAND = 751;
    int DUST = 761;
    int VOLCANIC_ASH = 762;
    int SQUALLS = 771;
    int TORNADO = 781;

    int THUNDERSTORM_RAIN_LIGHT = 200;
    int THUNDERSTORM_RAIN = 201;
    int THUNDERSTORM_RAIN_HEAVY = 202;
    int THUNDERSTORM_LIGHT = 211;
    // Declared after 211 but numerically lower, and the order of declaration has no effect.
    int THUNDERSTORM = 210;
    int THUNDERSTORM_HEAVY = 212;
    int THUNDERSTORM_DRIZZLE = 231;
    int THUNDERSTORM_DRIZZLE_LIGHT = 230;
    int THUNDERSTORM_DRIZZLE_HEAVY = 232;

    // 221 falls within 200–232, so it maps to thunderstorm rain (11).
    int THUNDERSTORM_RAGGED = 221;

    int FOG = 741;
    int DUST_WHIRLS = 731;

}
