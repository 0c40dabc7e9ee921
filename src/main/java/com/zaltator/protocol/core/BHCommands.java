package com.zaltator.protocol.core;

import com.zaltator.protocol.managers.BHAlarmSet;

/**
 * Operation ids of the commands and the packet header rules. Sport reads use the sign-extended
 * command byte 0x89 (-119) as their operation id, so no id here may take that value.
 */
public class BHCommands {

    public static final int OperationID_CONNECT = 1;
    public static final int OperationID_DeviceTime_READ = 2;
    public static final int OperationID_DeviceTime_WRITE = 3;
    public static final int OperationID_UserInfo_READ = 4;
    public static final int OperationID_UserInfo_WRITE = 5;
    public static final int OperationID_Alarm_READ = 6;
    public static final int OperationID_Alarm_WRITE = 7;
    public static final int OperationID_DeviceInfo_READ = 8;
    public static final int OperationID_RecordsDate_READ = 9;
    public static final int OperationID_UNBIND = 10;
    public static final int OperationID_RESET = 11;
    public static final int OperationID_CALL_NOTIFY = 12;
    public static final int OperationID_MESSAGE_NOTIFY = 13;
    public static final int OperationID_GPS_REPLY = 14;

    public static final byte[] weekFlags = BHAlarmSet.weekFlags;

    /**
     * History record number in the high nibble of ext_cmd; the data type goes in the low nibble.
     */
    public static byte getTN(byte recordIndex) {
        return (byte) (recordIndex << 4);
    }

    /** Bits 0-6 of the flags byte are the packet sequence number, starting at 1. */
    public static boolean isFirstPacket(byte flags) {
        return (flags & 0x7F) == 1;
    }

    /** Bit 7 of the flags byte marks the last packet. */
    public static boolean isLastPacket(byte flags) {
        return (flags & 0x80) != 0;
    }

    /** Commands whose reply carries data have bit 7 set. */
    public static boolean isReadCMD(byte cmd) {
        return (cmd & 0x80) != 0;
    }
}
