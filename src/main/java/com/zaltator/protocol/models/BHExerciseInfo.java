/*
 * Decodes one day's exercise frame: a 4-byte date, a 4-byte exercise count, ten fixed-size item
 * records, then heart samples for the first count items. Results are built in locals and copied to
 * the fields only when the whole parse succeeds, so a failed parse keeps the earlier date and
 * items. lastExerciseItem uses the count to pick the newest item.
 */
package com.zaltator.protocol.models;

import android.support.annotation.Nullable;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p>
 * BHSports 运动信息
 * <p>
 * 含有运动条目，每个运动条目又有对应的 数据对象
 */
public class BHExerciseInfo {
    public int year;
    public int month;
    public int day;
    public int exerciseLength;

    public BHExerciseItem[] exerciseItems = new BHExerciseItem[10];

    public void parseWithData(byte[] exData) {
        ByteBuffer buffer = ByteBuffer.wrap(exData);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            //前4个字节  表示 运动日期
            int parsedYear = UInt16.toInt(buffer.getShort());
            int parsedMonth = UInt8.toInt(buffer.get());
            int parsedDay = UInt8.toInt(buffer.get());

            //第5~8个字节表示 运动次数
            int parsedLength = buffer.getInt();
            // Ten 20-byte records are always read, whatever the count says. Item parsing catches
            // its own errors, so a short frame here leaves fields unread rather than reaching the
            // catch below.
            BHExerciseItem[] parsedItems = new BHExerciseItem[exerciseItems.length];
            //初始化 运动条目
            for (int i = 0; i < parsedItems.length; i++) {
                BHExerciseItem item = new BHExerciseItem();
                item.parseWithBuffer(buffer);
                item.year = parsedYear;
                item.month = parsedMonth;
                item.day = parsedDay;
                parsedItems[i] = item;
            }
            //初始化 心率
            for (int i = 0; i < parsedLength; i++) {
                parsedItems[i].parseExerciseHearts(buffer);
            }
            year = parsedYear;
            month = parsedMonth;
            day = parsedDay;
            exerciseLength = parsedLength;
            exerciseItems = parsedItems;
        } catch (Exception e) {
            // Any failure ends parsing; the date and items keep their previous values and the
            // count is cleared so no exercise is reported.
            exerciseLength = 0;
            e.printStackTrace();
        }
    }

    @Nullable
    public BHExerciseItem lastExerciseItem() {
        if(exerciseLength>0) {
            // With exerciseLength 3, this returns the item at index 2.
            return exerciseItems[exerciseLength -1];
        }else{
            return null;
        }
    }

    @Override
    public String toString() {
        String desc = "date = %d-%02d-%02d, exerciseLength = %d";
        return StringUtils.format(desc, year, month, day, exerciseLength);
    }
}
