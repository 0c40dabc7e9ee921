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

    /**
     * Layout: 4-byte date, 4-byte count, always ten 20-byte items, then heart bytes for the first
     * exerciseLength items only, in item order.
     */
    public void parseWithData(byte[] exData) {
        ByteBuffer buffer = ByteBuffer.wrap(exData);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            //前4个字节  表示 运动日期
            year = UInt16.toInt(buffer.getShort());
            month = UInt8.toInt(buffer.get());
            day = UInt8.toInt(buffer.get());

            //第5~8个字节表示 运动次数
            exerciseLength = buffer.getInt();
            //初始化 运动条目
            for (int i = 0; i < exerciseItems.length; i++) {
                BHExerciseItem item = new BHExerciseItem();
                item.parseWithBuffer(buffer);
                item.year = year;
                item.month = month;
                item.day = day;
                exerciseItems[i] = item;
            }
            //初始化 心率
            for (int i = 0; i < exerciseLength; i++) {
                // Each item consumes exerciseMinutes bytes, so items must be read in order. A
                // count above ten throws and lands in the catch.
                exerciseItems[i].parseExerciseHearts(buffer);
            }
        } catch (Exception e) {
            // Any failure ends parsing silently; fields and items set before it keep their new
            // values.
            e.printStackTrace();
        }
    }

    @Nullable
    public BHExerciseItem lastExerciseItem() {
        // A zero or negative count gives null.
        if(exerciseLength>0) {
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
