/*
 * Turns a command byte and its extension byte into a log label. Code 0x89 is decoded from the two
 * nibbles of its extension, and other pairs are looked up as one 16-bit key. Any pair left
 * unmatched is labelled "CMD". The two hex codes are printed after every name, so a label still
 * shows the exact bytes.
 */
package com.zaltator.protocol.util;

import com.zaltator.protocol.core.BHCommandHolder;

import java.util.Locale;

/**
 * Readable names of the band's commands, for the logs. The codes are those of BHCommandsFactory
 * and of the notifications BHDataManager handles.
 */
public class CommandName {

    private static final String[] SPORT_TYPES = {"total", "steps", "heart", "sleep", "exercise"};

    public static String parseCMDName(BHCommandHolder holder) {
        return cmdToString(holder.cmd, holder.ext_cmd);
    }

    /**
     * @return e.g. "ReadSport[total,today](0x89,0x00)", or "CMD(0x%02X,0x%02X)" for an unknown code
     */
    public static String cmdToString(byte cmd, byte extCmd) {
        // Masking with 0xFF turns a negative byte such as (byte) 0x89, which is -119, into 137.
        // The comparisons and the %02X output then see the unsigned code.
        int c = cmd & 0xFF;
        int e = extCmd & 0xFF;
        String name = null;
        if (c == 0x89) {
            // The high nibble is the record and the low nibble the sport type, so extension 0x23
            // gives "ReadSport[sleep,record2]". Types 5 to 15, or records above 7, fall through to
            // "CMD".
            int record = e >> 4;
            int type = e & 0x0F;
            if (type < SPORT_TYPES.length && record <= 7) {
                name = "ReadSport[" + SPORT_TYPES[type] + "," + (record == 0 ? "today" : "record" + record) + "]";
            }
        } else {
            // The command goes in the high byte and the extension in the low one, so 0x07 with
            // 0x02 becomes key 0x0702.
            switch (c << 8 | e) {
                case 0x0600: name = "BindApp"; break;
                case 0x8100: name = "ReadDeviceTime"; break;
                case 0x0100: name = "WriteDeviceTime"; break;
                case 0x8200: name = "ReadUserInfo"; break;
                case 0x0200: name = "WriteUserInfo"; break;
                case 0x8300: name = "ReadAlarms"; break;
                case 0x0300: name = "WriteAlarms"; break;
                case 0x8400: name = "ReadDeviceInfo"; break;
                case 0x0400: name = "DeviceControl"; break;
                case 0x8500: name = "ReadRecordDates"; break;
                case 0x0701: name = "CallNotify"; break;
                case 0x0702: name = "MessageNotify"; break;
                case 0x0C00: name = "GpsReply"; break;
                case 0x870A: name = "EndCall"; break;
                case 0x8C00: name = "GpsRequest"; break;
                case 0x8C5A: name = "MusicControl"; break;
                default: break;
            }
        }
        return String.format(Locale.US, "%s(0x%02X,0x%02X)", name == null ? "CMD" : name, c, e);
    }
}
