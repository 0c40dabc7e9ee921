package com.zaltator.protocol.numbers;

public class UInt16 {

    /**
     * @return the short read as unsigned, 0..65535
     */
    public static int toInt(short s) {
        return s & 0xFFFF;
    }
}
