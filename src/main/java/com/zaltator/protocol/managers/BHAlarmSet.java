/*
 * Packs an alarm's weekly repeat days and its on/off switch into one byte. Bits 0–6 mark Sunday
 * through Saturday, and bit 7 is the enable flag. The static helpers read and rewrite that byte. A
 * separate schedule flag is stored as a plain 0 or 1.
 */
package com.zaltator.protocol.managers;

public class BHAlarmSet {

    public static final byte MASK_WEEK0            = 0b00000001;//周日
    public static final byte MASK_WEEK1            = 0b00000010;//周一
    public static final byte MASK_WEEK2            = 0b00000100;
    public static final byte MASK_WEEK3            = 0b00001000;
    public static final byte MASK_WEEK4            = 0b00010000;
    public static final byte MASK_WEEK5            = 0b00100000;
    public static final byte MASK_WEEK6            = 0b01000000;
    public static final byte MASK_WEEK_EVERYDAY    = 0b01111111;//每日
    public static final byte MASK_WEEK_WORKDAY     = 0b00111110;//工作日
    public static final byte ALARM_MASK_ENABLE     = (byte) 0b10000000;//闹钟开关
    public static final byte ALARM_MASK_REPEAT  = 0b01111111;//闹钟周期
    public static final byte weekFlags[] = new byte[]{MASK_WEEK0, MASK_WEEK1, MASK_WEEK2, MASK_WEEK3, MASK_WEEK4, MASK_WEEK5, MASK_WEEK6};

    public static boolean isAlarmEnabled(byte alarm) {
        // Both sides are sign-extended ints, so the test passes exactly when bit 7 is set:
        // (byte)0x85 masks to -128, which equals ALARM_MASK_ENABLE (-128), while 0x05 masks to 0.
        return (alarm & ~ALARM_MASK_REPEAT) == ALARM_MASK_ENABLE;
    }

    public static boolean isScheduleEnabled(byte schedule) {
        // Any value other than 1, including other nonzero bytes, reads as disabled.
        return schedule == 1;
    }

    public static byte setAlarmEnabled(byte alarm, boolean enable) {
        // Enabling ORs in bit 7 (0x3E becomes 0xBE). Disabling keeps only the seven day bits.
        return enable ? (byte)(alarm | ALARM_MASK_ENABLE) : (byte)(alarm & ALARM_MASK_REPEAT);
    }

    public static byte setScheduleEnable(boolean enable) {
        return enable ? (byte)1 : (byte)0;
    }

    public static boolean isSelectAllDays(byte schedule) {
        // Masking drops the enable bit, so an enabled everyday alarm (0xFF) still matches 0x7F.
        return (byte)(schedule & ALARM_MASK_REPEAT) == MASK_WEEK_EVERYDAY;
    }

    public static boolean isSelectNoDays(byte schedule) {
        return (byte)(schedule & ALARM_MASK_REPEAT) == 0;
    }

    public static boolean isSelectWorkDays(byte schedule) {
        // Only requires Monday through Friday to be set, so an everyday schedule also counts as
        // workdays.
        return (byte)(schedule & MASK_WEEK_WORKDAY) == MASK_WEEK_WORKDAY;
    }
}
