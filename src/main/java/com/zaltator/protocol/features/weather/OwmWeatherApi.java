/*
 * Fetches current weather for a coordinate pair from OpenWeatherMap and parses it into
 * OwmWeatherData. It returns null when the response is empty or cannot be parsed.
 */
package com.zaltator.protocol.features.weather;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.managers.NetUrlConnection;
import com.zaltator.protocol.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class OwmWeatherApi {

    /**
     * units=metric makes main.temp arrive in degrees Celsius, the scale that the -50..50 filter in
     * BHWeatherTask assumes.
     */
    private static final String OWM_URL_CURRENT = "http://api.openweathermap.org/data/2.5/weather?lat=%f&lon=%f&APPID=%s&units=metric";
    private static final String OWM_APP_KEY = "YOUR_OWM_APP_KEY";

    /**
     * 查询当前天气
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @return weather 数据
     */
    public static OwmWeatherData queryWeather(double latitude, double longitude) {
        String url = StringUtils.format(OWM_URL_CURRENT, latitude, longitude,
                OwmWeatherApi.OWM_APP_KEY);
        // BHWeatherTask calls queryWeather from a worker thread, so this read does not run on the
        // thread that requested the weather.
        String json = NetUrlConnection.readJsonWithHttpUrl(url);
        if (json == null || json.length() == 0) {
            Logger.e("查询天气失败: %s", url);
            return null;
        } else {
            try {
                // Gson fills the same-named fields and ignores JSON keys the model lacks.
                // Malformed JSON throws, and the method returns null after printing the stack
                // trace.
                return new Gson().fromJson(json, new TypeToken<OwmWeatherData>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
