/*
 * Base for models decoded from device frames. Subclasses implement parseWithBytes and read their
 * fields through createByteBuffer and the unsigned helpers.
 */
package com.zaltator.protocol.models;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base of the models parsed from device frames; every frame is little-endian.
 */
public abstract class BaseSportInfo {

    public abstract void parseWithBytes(byte[] bytes);

    protected ByteBuffer createByteBuffer(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    protected int getUint8(byte b) {
        return UInt8.toInt(b);
    }

    protected int getUint16(short s) {
        return UInt16.toInt(s);
    }

    /**
     * Keeps only the low 8 bits, so 300 becomes 44 and -1 becomes 0xFF.
     */
    protected byte toUint8(int value) {
        return (byte) (value & 0xFF);
    }

    protected short toShort(int value) {
        return (short) (value & 0xFFFF);
    }
}
