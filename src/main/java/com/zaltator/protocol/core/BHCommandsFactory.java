/*
 * Turns each band request into a BHCommandHolder. Every public factory method picks the command
 * byte, ext_cmd and operation id. The private create then splits the optional payload into packets
 * through createPackets and passes it all to BHCommandHolder.create. Read commands use command
 * bytes with bit 7 set and send no payload, while time, user info and alarm writes, device
 * control, notifications and GPS replies carry data. All sport reads share one command byte and
 * differ only in ext_cmd. The class keeps no state, so every call builds fresh packets.
 */
package com.zaltator.protocol.core;

import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.models.BHDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the command holders. Every payload is split into packets of a 4-byte header
 * (cmd, ext_cmd, flags, length) and at most 16 payload bytes; flags carry the sequence number
 * from 1 and bit 7 on the last packet.
 */
public class BHCommandsFactory {

    /**
     * Payload bytes per packet; with the 4-byte header, a packet is never longer than 20 bytes.
     */
    private static final int MAX_PAYLOAD = 16;

    private static final byte CMD_WRITE_TIME = 0x01;
    private static final byte CMD_WRITE_USERINFO = 0x02;
    private static final byte CMD_WRITE_ALARMS = 0x03;
    private static final byte CMD_DEVICE_CONTROL = 0x04;
    private static final byte CMD_CONNECT = 0x06;
    private static final byte CMD_NOTIFY = 0x07;
    private static final byte CMD_GPS_REPLY = 0x0C;
    private static final byte CMD_READ_TIME = (byte) 0x81;
    private static final byte CMD_READ_USERINFO = (byte) 0x82;
    private static final byte CMD_READ_ALARMS = (byte) 0x83;
    private static final byte CMD_READ_DEVICEINFO = (byte) 0x84;
    private static final byte CMD_READ_RECORDDATE = (byte) 0x85;
    private static final byte CMD_READ_SPORT = (byte) 0x89;

    private static final byte EXT_CALLING = 0x01;
    private static final byte EXT_MESSAGE = 0x02;

    /**
     * Data type codes for the low nibble of the sport ext_cmd. createReadSportCMD ORs them with
     * the record number that BHCommands.getTN puts in the high nibble.
     */
    private static final byte SPORT_TOTAL = 0;
    private static final byte SPORT_WALK = 1;
    private static final byte SPORT_HEART = 2;
    private static final byte SPORT_SLEEP = 3;
    private static final byte SPORT_EXERCISE = 4;

    /** Android, as the OS type the band is told when the app binds. */
    private static final byte OS_TYPE_ANDROID = 0x02;

    /**
     * The 7-bit sequence field stays clear of the last-packet bit only while the payload is at
     * most 127 × 16 = 2032 bytes.
     */
    static List<byte[]> createPackets(byte cmd, byte ext_cmd, byte[] payload) {
        List<byte[]> packets = new ArrayList<>();
        int total = payload == null ? 0 : payload.length;
        int offset = 0;
        int seq = 1;
        // A do-while, so a null or empty payload still yields one packet: a bare header with
        // length 0 and flags 0x81, both first and last.
        do {
            int len = Math.min(MAX_PAYLOAD, total - offset);
            byte[] packet = new byte[4 + len];
            packet[0] = cmd;
            packet[1] = ext_cmd;
            // The last-packet bit is set once this chunk reaches the end. For example, 40 bytes
            // give lengths 16, 16 and 8 with flags 0x01, 0x02 and 0x83.
            packet[2] = (byte) (offset + len >= total ? (0x80 | seq) : seq);
            packet[3] = (byte) len;
            // Skipped when len is 0, which is also the case where payload may be null.
            if (len > 0) System.arraycopy(payload, offset, packet, 4, len);
            packets.add(packet);
            offset += len;
            seq++;
        } while (offset < total);
        return packets;
    }

    /**
     * Shared path for every factory method: the packets are built here, before the holder exists,
     * and passed to it with cmd, ext_cmd and the operation id.
     */
    private static BHCommandHolder create(byte cmd, byte ext_cmd, int operationId, byte[] payload, ICommandCallback callback) {
        return BHCommandHolder.create(cmd, ext_cmd, operationId, createPackets(cmd, ext_cmd, payload), callback);
    }

    /**
     * Bind handshake with a one-byte payload naming Android as the OS, giving the single packet 06
     * 00 81 01 02.
     */
    public static BHCommandHolder createConnectCMD(ICommandCallback callback) {
        return create(CMD_CONNECT, (byte) 0, BHCommands.OperationID_CONNECT, new byte[]{OS_TYPE_ANDROID}, callback);
    }

    public static BHCommandHolder createReadDateCMD(ICommandCallback callback) {
        return create(CMD_READ_TIME, (byte) 0, BHCommands.OperationID_DeviceTime_READ, null, callback);
    }

    public static BHCommandHolder createWriteDateCMD(byte[] data, ICommandCallback callback) {
        return create(CMD_WRITE_TIME, (byte) 0, BHCommands.OperationID_DeviceTime_WRITE, data, callback);
    }

    public static BHCommandHolder createReadUserInfoCMD(ICommandCallback callback) {
        return create(CMD_READ_USERINFO, (byte) 0, BHCommands.OperationID_UserInfo_READ, null, callback);
    }

    public static BHCommandHolder createWriteUserInfoCMD(byte[] data, ICommandCallback callback) {
        return create(CMD_WRITE_USERINFO, (byte) 0, BHCommands.OperationID_UserInfo_WRITE, data, callback);
    }

    public static BHCommandHolder createReadAlarmCMD(ICommandCallback callback) {
        return create(CMD_READ_ALARMS, (byte) 0, BHCommands.OperationID_Alarm_READ, null, callback);
    }

    public static BHCommandHolder createWriteAlarmCMD(byte[] data, ICommandCallback callback) {
        return create(CMD_WRITE_ALARMS, (byte) 0, BHCommands.OperationID_Alarm_WRITE, data, callback);
    }

    public static BHCommandHolder createReadDeviceInfoCMD(ICommandCallback callback) {
        return create(CMD_READ_DEVICEINFO, (byte) 0, BHCommands.OperationID_DeviceInfo_READ, null, callback);
    }

    public static BHCommandHolder createReadRecordDateCMD(ICommandCallback callback) {
        return create(CMD_READ_RECORDDATE, (byte) 0, BHCommands.OperationID_RecordsDate_READ, null, callback);
    }

    /**
     * The operation id of sport reads is the command byte itself (-119); the reply's ext_cmd tells
     * the record (high nibble, 0 = today) and the type (low nibble).
     */
    private static BHCommandHolder createReadSportCMD(byte tn, byte type, ICommandCallback callback) {
        // tn must already sit in the high nibble, as BHCommands.getTN leaves it, and type must
        // stay below 16. For example, record 2 with heart gives 0x20 | 0x02 = ext_cmd 0x22.
        // CMD_READ_SPORT widens to -119 when used as the operation id.
        return create(CMD_READ_SPORT, (byte) (tn | type), CMD_READ_SPORT, null, callback);
    }

    public static BHCommandHolder createReadSportTotalInfoCMD(byte tn, ICommandCallback callback) {
        return createReadSportCMD(tn, SPORT_TOTAL, callback);
    }

    public static BHCommandHolder createReadSportWalkInfoCMD(byte tn, ICommandCallback callback) {
        return createReadSportCMD(tn, SPORT_WALK, callback);
    }

    public static BHCommandHolder createReadSportHeartInfoCMD(byte tn, ICommandCallback callback) {
        return createReadSportCMD(tn, SPORT_HEART, callback);
    }

    public static BHCommandHolder createReadSportSleepInfoCMD(byte tn, ICommandCallback callback) {
        return createReadSportCMD(tn, SPORT_SLEEP, callback);
    }

    public static BHCommandHolder createReadExerciseInfoCMD(byte tn, ICommandCallback callback) {
        return createReadSportCMD(tn, SPORT_EXERCISE, callback);
    }

    /**
     * Unbind and the DFU command both go out as CMD_DEVICE_CONTROL; only the payload from
     * BHDeviceInfo and the operation id tell them apart.
     */
    public static BHCommandHolder createUnbondDeviceCMD(ICommandCallback callback) {
        return create(CMD_DEVICE_CONTROL, (byte) 0, BHCommands.OperationID_UNBIND, BHDeviceInfo.getUnbondBytes(), callback);
    }

    public static BHCommandHolder craeteOpenDFUCMD(ICommandCallback callback) {
        return create(CMD_DEVICE_CONTROL, (byte) 0, BHCommands.OperationID_RESET, BHDeviceInfo.getUpgradeBytes(), callback);
    }

    /**
     * Call and message notifications share CMD_NOTIFY and differ only in ext_cmd and operation id.
     */
    public static BHCommandHolder createCallingNotifyCMD(byte[] data, ICommandCallback callback) {
        return create(CMD_NOTIFY, EXT_CALLING, BHCommands.OperationID_CALL_NOTIFY, data, callback);
    }

    public static BHCommandHolder createMessageNotifyCMD(byte[] data, ICommandCallback callback) {
        return create(CMD_NOTIFY, EXT_MESSAGE, BHCommands.OperationID_MESSAGE_NOTIFY, data, callback);
    }

    /**
     * Opening and stopping GPS use the same reply command; opening sends state 0x00 and stopping
     * sends 0x01.
     */
    public static BHCommandHolder createOpenGpsCmd() {
        return createGpsReply((byte) 0x00);
    }

    public static BHCommandHolder createStopGpsCmd() {
        return createGpsReply((byte) 0x01);
    }

    /** The band does not answer GPS replies: the manager completes them by itself. */
    private static BHCommandHolder createGpsReply(byte state) {
        // Built with a null callback, because no reply comes back to deliver.
        BHCommandHolder holder = create(CMD_GPS_REPLY, (byte) 0, BHCommands.OperationID_GPS_REPLY, new byte[]{state}, null);
        // Set after creation to mark the holder as expecting no response. Every other command
        // keeps the type that BHCommandHolder.create gives it.
        holder.type = BHCommandHolder.COMMANDRESPONSE_NONE;
        return holder;
    }
}
