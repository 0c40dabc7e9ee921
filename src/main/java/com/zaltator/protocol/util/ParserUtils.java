package com.zaltator.protocol.util;

import android.bluetooth.BluetoothGattDescriptor;

public class ParserUtils {

    /**
     * @return the descriptor's value as "(0x) 01-00", or "" when it has none
     */
    public static String parse(BluetoothGattDescriptor descriptor) {
        byte[] value = descriptor.getValue();
        return value == null ? "" : "(0x) " + StringUtils.bytesToHexString(value).replace(' ', '-');
    }
}
