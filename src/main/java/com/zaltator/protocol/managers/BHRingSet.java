/*
 * Packs a ring setting into one byte. The top three bits hold a BHVibrationType value, and the low
 * five bits hold a repeat count from 0 to 31. Each setter replaces one field and keeps the other.
 */
package com.zaltator.protocol.managers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BHRingSet {

    public static final byte RING_MASK_VIBRATE_TYPE = (byte) 0b11100000;
    public static final byte RING_MASK_REPEAT_COUNT = 0b00011111;

    public static int getRingVibrateType(byte ring) {
        // & 0xff stops sign extension before the shift: 0xA5 masks to 0xA0, which is 160, and 160
        // >> 5 = 5 (Lighthouse).
        return ((byte) (ring & RING_MASK_VIBRATE_TYPE) & 0xff) >> 5;
    }

    public static byte getRingRepeatCount(byte ring) {
        return (byte) (ring & RING_MASK_REPEAT_COUNT);
    }

    /**
     * 设置震动类型。震动、震动次数将同时被设置
     */
    public static byte setRingVibrateType(byte ring, byte vibrateType) {
        // Expects a type from 0 to 7; the shift places it in bits 5–7. Wave (2) with count 3 gives
        // 0x43.
        return (byte) ((byte) (ring & RING_MASK_REPEAT_COUNT) | (vibrateType << 5));
    }

    /**
     * 设置震动、震动次数将同时被设置
     */
    public static byte setRingRepeatCount(byte ring, byte repeatCount) {
        // The count is cut to five bits, so 33 becomes 1.
        return (byte) ((byte) (ring & RING_MASK_VIBRATE_TYPE) | (repeatCount & RING_MASK_REPEAT_COUNT));
    }

    /**
     * With SOURCE retention the annotation exists only at compile time. The constants just name
     * the eight 3-bit codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BHVibrationType {
        int None = 0x00;//无
        int Staccato = 0x01;//断奏
        int Wave = 0x02;//波浪
        int Heartbeat = 0x03;//心跳
        int Radiate = 0x04;//幅射
        int Lighthouse = 0x05;//灯塔
        int Symphony = 0x06;//交响乐
        int Quick = 0x07;//快速
    }
}
