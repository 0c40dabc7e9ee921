/*
 * Carries the device clock plus a weather code and a temperature in a 10-byte little-endian
 * record. The constructor fills the time from the phone and the weather from stored local
 * defaults. parseWithBytes reads the device's record and keeps its time. It also compares the
 * device's weather with the local values to set needsSyncWeather. getBytes sends the phone's
 * current time together with the local weather, and isNeedSynchronize compares the parsed device
 * time with the phone clock.
 */
package com.zaltator.protocol.models;

import android.content.Context;

import com.zaltator.protocol.features.weather.BHWeatherHelper;
import com.zaltator.protocol.features.weather.WeatherDefaults;
import com.zaltator.protocol.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

public class BHDeviceDateModel extends BaseSportInfo {

    private static final long DEVICE_TIME_SHIFT_MAX = 60000;    // 允许与手机时间前后相差60秒
    public short deviceYear;
    public byte deviceMonth;
    public byte deviceDay;
    public byte deviceHour;
    public byte deviceMinute;
    public byte deviceSecond;
    public byte deviceWeek;
    public byte weather;
    public byte temperature;

    /**
     * True after construction, because updateWeather sets it; only a successful parse can clear
     * it.
     */
    public boolean needsSyncWeather;
    public BHDeviceDateModel(Context context) {
        needsSyncWeather = false;
        reset();
        updateWeather(context);    // 默认都一样，有差异了需要更新
    }

    public void reset() {
        Calendar calendar = Calendar.getInstance();
        deviceYear = (short) calendar.get(Calendar.YEAR);
        deviceMonth = (byte) (calendar.get(Calendar.MONTH) + 1);
        deviceDay = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        deviceHour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        deviceMinute = (byte) calendar.get(Calendar.MINUTE);
        deviceSecond = (byte) calendar.get(Calendar.SECOND);
        // Calendar counts Sunday as 1, so deviceWeek runs from 0 for Sunday to 6 for Saturday.
        deviceWeek = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * 解析设备时间；设备上的天气或温度与本地不一致时，需要同步天气
     */
    @Override
    public void parseWithBytes(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            deviceYear = buffer.getShort();
            deviceMonth = buffer.get();
            deviceDay = buffer.get();
            deviceHour = buffer.get();
            deviceMinute = buffer.get();
            deviceSecond = buffer.get();
            deviceWeek = buffer.get();
            // The device's weather and temperature are only compared, not stored, so the fields
            // keep the local values to send later.
            byte u_weather = buffer.get();
            byte u_temperature = buffer.get();
            // Reached only when all 10 bytes were read. A short buffer resets the time fields to
            // phone time and marks the weather for sync.
            if (u_weather != weather || u_temperature != temperature) {
                needsSyncWeather = true;
            } else {
                needsSyncWeather = false;
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            reset();
            needsSyncWeather = true;
        }
        buffer.clear();
    }

    public byte[] getBytes() {
        // reset runs first, so the output always carries the phone's current time and overwrites
        // any parsed device time in the fields. Weather and temperature stay as set, and the
        // output is 10 bytes.
        reset();
        ByteBuffer buffer = ByteBuffer.allocate(64);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(deviceYear);
        buffer.put(deviceMonth);
        buffer.put(deviceDay);
        buffer.put(deviceHour);
        buffer.put(deviceMinute);
        buffer.put(deviceSecond);
        buffer.put(deviceWeek);
        buffer.put(weather);
        buffer.put(temperature);
        buffer.flip();
        byte[] output = new byte[buffer.limit()];
        buffer.get(output);
        return output;
    }

    public long getTimeMillis() {
        // mm从0开始的
        Calendar calendar = Calendar.getInstance();
        // Milliseconds come from the current moment, since set leaves them untouched.
        calendar.set(deviceYear, deviceMonth - 1, deviceDay, deviceHour,
                deviceMinute, deviceSecond);
        return calendar.getTimeInMillis();
    }

    /**
     * 检查时间与手机时间是否匹配
     * @return 返回true，则需要同步时间
     */
    public boolean isNeedSynchronize() {
        long deviceTime = getTimeMillis();
        long localTime = Calendar.getInstance().getTimeInMillis();
        long shift = Math.abs(localTime - deviceTime);
        // Example: a device 90 s behind gives 90000 > 60000, so the result is true; exactly 60 s
        // apart gives false.
        return shift > DEVICE_TIME_SHIFT_MAX;
    }

    /**更新天气*/
    public void updateWeather(Context context) {
        int weatherid = WeatherDefaults.weatherId(0, context);
        int weather = BHWeatherHelper.convertWeatherId(weatherid);
        int tempr = WeatherDefaults.weatherTemp(0, context);
        // Both values are narrowed to a byte, so a temperature outside -128 to 127 wraps.
        this.weather = (byte)weather;
        temperature = (byte)tempr;
        needsSyncWeather = true;
    }

    /**
     *
     * @return 返回ble请求的日期时间标准字符串
     */
    @Override
    public String toString() {
        return StringUtils.format("%d-%02d-%02d %02d:%02d:%02d week:%d weather = %d temp = %d",
                deviceYear, deviceMonth,
                deviceDay, deviceHour, deviceMinute, deviceSecond, deviceWeek, weather, temperature);
    }
}
