/*
 * Holds one exercise record read from a buffer shared with the caller, which sets the byte order
 * and the date fields. parseWithBuffer consumes a fixed 20-byte record. parseExerciseHearts must
 * come after it, because the number of samples it reads is exerciseMinutes.
 */
package com.zaltator.protocol.models;

import android.support.annotation.Nullable;

import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * 运动条目
 */
public class BHExerciseItem {
    public int exerciseMode;

    public int exerciseMinutes;
    public byte exerciseStartHour;
    public byte exerciseStartMinute;
    public byte exerciseEndHour;
    public byte exerciseEndMinute;
    public int exerciseSteps;
    public int exerciseDistance;
    public int exerciseCalories;
    public int maxSPM; //每分钟最高步数
    public int averSPM;
    public int maxHeart;
    public int averHeart;

    public int year;//年
    public int month;//月
    public int day;//日

    /**
     * 本次运动的心率信息 [0~255][]
     */
    @Nullable
    public int[] exerciseHearts;

    /**
     * Errors are printed and swallowed. Fields read before an underflow keep their new values, and
     * the rest keep their old ones.
     */
    public void parseWithBuffer(ByteBuffer buffer) {
        try {
            exerciseMode = UInt16.toInt(buffer.getShort());//2个
            exerciseMinutes = UInt16.toInt(buffer.getShort());//2个

            // The times are kept as signed bytes and passed as they are to the duration formatter
            // and to Calendar.
            exerciseStartHour = buffer.get();
            exerciseStartMinute = buffer.get();
            exerciseEndHour = buffer.get();
            exerciseEndMinute = buffer.get();

            exerciseSteps = buffer.getInt();
            exerciseDistance = UInt16.toInt(buffer.getShort());
            exerciseCalories = UInt16.toInt(buffer.getShort());

            maxSPM = UInt8.toInt(buffer.get());
            averSPM = UInt8.toInt(buffer.get());
            maxHeart = UInt8.toInt(buffer.get());
            averHeart = UInt8.toInt(buffer.get());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseExerciseHearts(ByteBuffer buffer) {
        // There is one unsigned sample per minute, so 30 minutes reads 30 bytes. If fewer remain,
        // the bulk get throws without consuming anything, and exerciseHearts stays as it was,
        // which is null on a fresh item.
        byte[] heartBytes = new byte[exerciseMinutes];
        try {
            buffer.get(heartBytes);
            exerciseHearts = new int[heartBytes.length];
            for (int i = 0; i < heartBytes.length; i++) {
                exerciseHearts[i] = UInt8.toInt(heartBytes[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDurationString() {
        return BHTimeSystem.getInstance().formatDurationTime(exerciseStartHour, exerciseStartMinute, exerciseEndHour, exerciseEndMinute);
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so month 3 becomes index 2. Seconds are set to zero, but
        // milliseconds keep the value from the current time.
        calendar.set(year, month - 1, day, exerciseStartHour, exerciseStartMinute, 0);

        return calendar.getTime();
    }

}
