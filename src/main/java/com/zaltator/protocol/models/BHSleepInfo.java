/*
 * Decodes a daily sleep frame: the 16-byte header, then 240 bytes packing 960 minutes at two bits
 * each. After reading, the packed bytes are expanded into two lists that the getters return
 * directly: one status per minute, and the minutes of deep or light sleep in each hour. Each list
 * reads sleepData alone, so the order in which they are built does not matter. The two-argument
 * parse rebuilds them only when isNew is true; otherwise the earlier lists, or null, remain.
 */
package com.zaltator.protocol.models;

import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p>
 * BHSportsGMS  睡眠数据分析类
 * <p>
 * 睡眠状态 取值 0无 1深度睡眠 2浅度睡眠 3清醒
 * 时长 年月日 占4个字节 00~03
 * 整体睡眠时长 2个字节 04~05  单位 分钟
 * 深度睡眠 2个 06~07
 * 轻度睡眠 2个  08~9
 * 醒来时长 2个字节 10~11
 * 开始时间(时) 1个字节   12
 * 开始时间(分) 1个字节  13
 * 完全睡醒时间(时) 1个字节 14
 * 完全睡醒时间(分) 1个字节  15
 * 累计 16个字节
 */
public class BHSleepInfo extends BaseSportInfo {
    public static final byte SLEEP_NONE = 0;
    public static final byte SLEEP_DEEP = 1;
    public static final byte SLEEP_LIGHT = 2;
    public static final byte SLEEP_WAKE = 3;

    /**
     * Sixteen hours give 960 minutes, stored in 240 bytes of four minutes each.
     */
    public static final int SLEEP_HOURS_MAX = 16;
    public static final int SLEEP_MINUTES_MAX = SLEEP_HOURS_MAX * 60;
    public static final int SLEEP_START_HOUR = 20;
    public static final int SLEEP_END_HOUR = 12;

    //每个字节存放4分钟的睡眠状态(每分钟2位)
    private byte[] sleepData = new byte[SLEEP_MINUTES_MAX / 4];

    /**
     * These totals and times are copied from the header as sent and are not checked against the
     * packed minutes.
     */
    public int totalSleepMinutes = 0;//总共睡眠时长
    public int deepSleepMinutes = 0;//深度睡眠
    public int lightSleepMinutes = 0;//浅度睡眠
    public int wakeMinutes = 0;//醒来时长

    public int startHour = 0;//开始睡眠时间(24小时制 时)
    public int startMinute = 0;//开始睡眠时间(24小时制 分)
    public int endHour = 0;//完全醒来时间(24小时制 时)
    public int endMinute = 0;//完全醒来时间(24小时制 分)

    /**
     * year is a signed short, and month and day are signed bytes.
     */
    public short year;//年
    public byte month;//月
    public byte day;  //日

    /**
     * On a short frame the caught exception clears sleepData, and both derived lists are rebuilt
     * from it.
     */
    @Override
    public void parseWithBytes(byte[] dataBytes) {
        ByteBuffer buffer = createByteBuffer(dataBytes);
        try {
            year = buffer.getShort();
            month = buffer.get();
            day = buffer.get();

            totalSleepMinutes = UInt16.toInt(buffer.getShort());
            deepSleepMinutes = UInt16.toInt(buffer.getShort());
            lightSleepMinutes = UInt16.toInt(buffer.getShort());
            wakeMinutes = UInt16.toInt(buffer.getShort());

            startHour = UInt8.toInt(buffer.get());
            startMinute = UInt8.toInt(buffer.get());
            endHour = UInt8.toInt(buffer.get());
            endMinute = UInt8.toInt(buffer.get());

            buffer.get(sleepData);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            Arrays.fill(sleepData, (byte) 0);
        }
        ((Buffer) buffer).clear();
        // This runs even after an underflow, so the lists then show every minute as SLEEP_NONE and
        // every hour as 0.
        dealTheSleepData();
        parseSleepMinutesInEachHour();
    }

    /**
     * Decodes the same way as the one-argument parse. With isNew false, the header fields and
     * sleepData are fresh but the derived lists are stale.
     */
    public void parseWithBytes(byte[] dataBytes, boolean isNew) {
        ByteBuffer buffer = createByteBuffer(dataBytes);
        try {
            year = buffer.getShort();
            month = buffer.get();
            day = buffer.get();

            totalSleepMinutes = UInt16.toInt(buffer.getShort());
            deepSleepMinutes = UInt16.toInt(buffer.getShort());
            lightSleepMinutes = UInt16.toInt(buffer.getShort());
            wakeMinutes = UInt16.toInt(buffer.getShort());

            startHour = UInt8.toInt(buffer.get());
            startMinute = UInt8.toInt(buffer.get());
            endHour = UInt8.toInt(buffer.get());
            endMinute = UInt8.toInt(buffer.get());

            buffer.get(sleepData);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            Arrays.fill(sleepData, (byte) 0);
        }
        ((Buffer) buffer).clear();

        if (isNew) {
            dealTheSleepData();
            parseSleepMinutesInEachHour();
        }
    }

    /**
     * 检查 每分钟的 睡眠状态
     *
     * @param minute 0~959
     * @return sleep 0无 1深度睡眠 2浅度睡眠 3清醒
     */
    public byte checkSleepStatusForMinute(int minute) {
        // Minute 6 lies in byte 1 at offset 2, so bits 4 and 5 are used: a byte of 0x60 shifted by
        // 4 gives 0x06, which masks to 2, SLEEP_LIGHT. Minutes 960 and above fall past the array
        // and return SLEEP_NONE.
        int index = minute / 4;//第几个字节

        byte value;
        if (index <= sleepData.length - 1) {
            value = sleepData[index];
        } else {
            return SLEEP_NONE;
        }

        int offset = minute % 4;
        // The shift sign-extends a negative byte, but the 0x03 mask keeps only the two wanted
        // bits.
        value = (byte) (value >> (2 * offset));
        byte flag = (byte) (value & 0x03);

        byte sleep = SLEEP_NONE;
        if (flag == 0x01) {
            sleep = SLEEP_DEEP;
        } else if (flag == 0x02) {
            sleep = SLEEP_LIGHT;
        } else if (flag == 0x03) {
            sleep = SLEEP_WAKE;
        }
        return sleep;
    }

    private ArrayList<Integer> sleepStatusArray;

    public ArrayList<Integer> getSleepStatusArray() {
        return this.sleepStatusArray;
    }

    /**
     * The same list object is cleared and refilled, so a list taken earlier through the getter
     * sees the new 960 entries.
     */
    private void dealTheSleepData() {
        if (sleepStatusArray == null) {
            sleepStatusArray = new ArrayList<>();
        } else {
            sleepStatusArray.clear();
        }
        int sampleCount = sleepData.length * 4;

        for (int i = 0; i < sampleCount; i++) {
            int sleepStatus = checkSleepStatusForMinute(i);
            sleepStatusArray.add(sleepStatus);
        }
    }

    private ArrayList<Integer> sleepMinutesInHoursArray;

    /**
     * Counts minutes in blocks of 60. i is incremented before the check, so a block closes after
     * minutes 59, 119 and so on, giving 16 entries because 960 divides evenly. A first hour with
     * 45 deep or light minutes and 15 awake records 45; wake and none are not counted.
     */
    private void parseSleepMinutesInEachHour() {
        if (sleepMinutesInHoursArray == null) {
            sleepMinutesInHoursArray = new ArrayList<>();
        } else {
            sleepMinutesInHoursArray.clear();
        }
        int sampleCount = sleepData.length * 4;
        int minute;
        int hour_sleepMinutes = 0;
        for (int i = 0; i < sampleCount; ) {
            int sleepStatus = checkSleepStatusForMinute(i);
            if (sleepStatus == SLEEP_DEEP || sleepStatus == SLEEP_LIGHT) {
                hour_sleepMinutes++;
            }

            i++;
            minute = i % 60;
            if (minute == 0) {
                sleepMinutesInHoursArray.add(hour_sleepMinutes);
                hour_sleepMinutes = 0;
            }
        }
    }

    public ArrayList<Integer> getSleepMinutesInHoursArray() {
        return sleepMinutesInHoursArray;
    }

    public String getStartTimeString() {
        // Both strings are built by BHTimeSystem's 24-hour formatter from the header times.
        return BHTimeSystem.getInstance().format24HourTimeStr(startHour, startMinute);
    }

    public String getEndTimeString() {
        return BHTimeSystem.getInstance().format24HourTimeStr(endHour, endMinute);
    }

    @Override
    public String toString() {
        String desc = "date = %d-%02d-%02d, totalSleepMinutes = %d, deepSleepMinutes = %d, lightSleepMinutes = %d, " +
                "wakeMinutes = %d, startHour = %d, startMinute = %d, endHour = %d, endMinute = %d";
        return StringUtils.format(desc, year, month, day,
                totalSleepMinutes, deepSleepMinutes, lightSleepMinutes, wakeMinutes,
                startHour, startMinute, endHour, endMinute);
    }

    public String getCsvTitle() {
        // There are twelve columns, and the last one, sleepAction, holds the packed bytes.
        StringBuilder csvTitle = new StringBuilder();
        csvTitle.append("year,");
        csvTitle.append("month,");
        csvTitle.append("day,");
        csvTitle.append("totalSleepMinutes,");
        csvTitle.append("deepSleepMinutes,");
        csvTitle.append("lightSleepMinutes,");
        csvTitle.append("wakeLength,");
        csvTitle.append("sleepStartHour,");
        csvTitle.append("sleepStartMinute,");
        csvTitle.append("sleepEndHour,");
        csvTitle.append("sleepEndMinute,");
        csvTitle.append("sleepAction");
        return csvTitle.toString();
    }

    public String getCsvValues() {
        StringBuilder csvValue = new StringBuilder();
        csvValue.append(year).append(",");
        csvValue.append(month).append(",");
        csvValue.append(day).append(",");
        csvValue.append(totalSleepMinutes).append(",");
        csvValue.append(deepSleepMinutes).append(",");
        csvValue.append(lightSleepMinutes).append(",");
        csvValue.append(wakeMinutes).append(",");

        csvValue.append(startHour).append(",");
        csvValue.append(startMinute).append(",");
        csvValue.append(endHour).append(",");
        csvValue.append(endMinute).append(",");
        // Raw packed bytes, four minutes each, printed unsigned.
        if (sleepData != null) {
            for (byte b : sleepData) {
                csvValue.append(UInt8.toInt(b)).append(" ");
            }
        }
        return csvValue.toString();
    }
}
