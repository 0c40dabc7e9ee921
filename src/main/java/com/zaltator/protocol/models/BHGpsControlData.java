/*
 * Decodes a GPS control frame whose first byte is a flag, 0 for open and 1 for stop, and whose
 * optional second byte is a sport type that defaults to 1. An empty array makes the first get
 * throw BufferUnderflowException.
 */
package com.zaltator.protocol.models;

import android.support.annotation.NonNull;

import com.zaltator.protocol.numbers.UInt8;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHGpsControlData {
    private static final int FLAG_GPS_OPEN = 0;
    private static final int FLAG_GPS_STOP = 1;

    private int mFlag;

    private int mSportType = 1;

    public void parseData(@NonNull byte[] dataBytes) {
        ByteBuffer buffer = ByteBuffer.wrap(dataBytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        this.mFlag = UInt8.toInt(buffer.get());
        // When the frame has a single byte, the previous sport type is kept.
        if (dataBytes.length > 1) {
            // 如果返回的数据带有运动类型
            this.mSportType = UInt8.toInt(buffer.get());
        }
        ((Buffer) buffer).clear();
    }

    public boolean isOpenGps() {
        return this.mFlag == FLAG_GPS_OPEN;
    }

    public boolean isStopGps() {
        return this.mFlag == FLAG_GPS_STOP;
    }

    public int getSportType() {
        return mSportType;
    }
}
