/*
 * Translates an OpenWeatherMap condition code into the small numeric weather code used by the
 * protocol, returning 12 for any code that no branch matches.
 */
package com.zaltator.protocol.features.weather;

public class BHWeatherHelper {

    /**
     * Branch order matters here. 801 and 803 are caught first and give 1, and 804 gives 2, so the
     * 801–804 range test below only ever sees 802, which also gives 2. Codes with no branch, such
     * as 511 freezing rain and 301 drizzle, fall through to 12.
     */
    public static int convertWeatherId(int weatherId) {
        if (weatherId == OwmWeatherCode.CLEAR_SKY) {
            return 0;/*晴天*/
        } else if (weatherId == OwmWeatherCode.CLOUDS_FEWER || weatherId == OwmWeatherCode.CLOUDS_BROKEN) {
            return 1;/*少云*/
        } else if (weatherId == OwmWeatherCode.CLOUDS_OVERCAST) {
            return 2;/*阴*/
        } else if (weatherId >= OwmWeatherCode.CLOUDS_FEWER && weatherId <= OwmWeatherCode.CLOUDS_OVERCAST) {
            return 2;/*阴 多云*/
        } else if (weatherId == OwmWeatherCode.RAIN_LIGHT || weatherId == OwmWeatherCode.RAIN_LIGHT_SHOWER) {
            return 3;/*小雨*/
        } else if (weatherId == OwmWeatherCode.RAIN_MODERATE) {
            return 4;/*中雨*/
        } else if (weatherId == OwmWeatherCode.RAIN_HEAVY_INTENSITY || weatherId == OwmWeatherCode.RAIN_VERY_HEAVY || weatherId == OwmWeatherCode.RAIN_EXTREME) {
            return 5;/*大雨*/
        } else if (weatherId == OwmWeatherCode.RAIN_RAGGED_SHOWER || weatherId == OwmWeatherCode.RAIN_HEAVY_SHOWER || weatherId == OwmWeatherCode.RAIN_SHOWER) {
            return 6;/*暴雨*/
        } else if (weatherId >= OwmWeatherCode.SNOW_LIGHT && weatherId <= OwmWeatherCode.SNOW_SHOWER_HEAVY) {
            return 7;/*雪*/
        } else if (weatherId == OwmWeatherCode.HAZE) {
            return 8;/*雾*/
        } else if (weatherId == OwmWeatherCode.DUST_WHIRLS) {
            return 9;/*沙尘*/
        } else if (weatherId >= OwmWeatherCode.THUNDERSTORM_RAIN_LIGHT && weatherId <= OwmWeatherCode.THUNDERSTORM_DRIZZLE_HEAVY) {
            return 11;/*雷雨*/
        } else {
            return 12;/*未知*/
        }
    }
}
