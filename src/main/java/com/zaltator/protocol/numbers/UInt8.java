package com.zaltator.protocol.numbers;

public class UInt8 {

    /**
     * @return the byte read as unsigned, 0..255
     */
    public static int toInt(byte b) {
        return b & 0xFF;
    }
}
