package com.zaltator.protocol.models;

import com.zaltator.protocol.util.MathUtils;
import com.zaltator.protocol.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * A day's totals (reply to 0x89 type 0). Frames are stored raw in SportTotal, so this layout must
 * not change: 16 bytes little-endian,
 * u16 year, u8 month, u8 day, u16 steps, u16 kcal, u16 distance (10 m), u16 exercise minutes,
 * u16 sleep minutes, u8 latest heart rate (0 = none), u8 reserved.
 */
public class BHTotalSportInfo extends BaseSportInfo {

    public int year;
    public int month;
    public int day;

    public int todaySteps;
    public int todayCalories;
    public int latesHeart;
    public int todayExerciseMinutes;
    public int todaySleepMinutes;

    private int originDistance;

    @Override
    public void parseWithBytes(byte[] dataBytes) {
        ByteBuffer buffer = createByteBuffer(dataBytes);
        try {
            year = getUint16(buffer.getShort());
            month = getUint8(buffer.get());
            day = getUint8(buffer.get());
            todaySteps = getUint16(buffer.getShort());
            todayCalories = getUint16(buffer.getShort());
            originDistance = getUint16(buffer.getShort());
            todayExerciseMinutes = getUint16(buffer.getShort());
            todaySleepMinutes = getUint16(buffer.getShort());
            latesHeart = getUint8(buffer.get());
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    public float getDistanceInKm() {
        return MathUtils.transformDistance(originDistance);
    }

    /**
     * Raw distance in units of 10 m.
     */
    public int getOriginDistance() {
        return originDistance;
    }

    /**
     * Steps over the goal as a ratio (1 = goal reached); 0 when there is no goal.
     */
    public float getStepsArchivedPercent(int stepsGoal) {
        if (stepsGoal == 0) {
            return 0;
        }
        return (float) todaySteps / stepsGoal;
    }

    public String getCsvTitle() {
        return "year,month,day,steps,calories,distanceKm,exerciseMinutes,sleepMinutes,latestHeartRate";
    }

    public String getCsvValues() {
        return StringUtils.format("%d,%d,%d,%d,%d,%.2f,%d,%d,%d", year, month, day, todaySteps,
                todayCalories, getDistanceInKm(), todayExerciseMinutes, todaySleepMinutes, latesHeart);
    }

    @Override
    public String toString() {
        String desc = "date = %d-%02d-%02d, steps = %d, calories = %d, distance = %d, exerciseMinutes = %d, sleepMinutes = %d, latesHeart = %d";
        return StringUtils.format(desc, year, month, day, todaySteps, todayCalories, originDistance,
                todayExerciseMinutes, todaySleepMinutes, latesHeart);
    }
}
