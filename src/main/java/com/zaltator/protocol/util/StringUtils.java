package com.zaltator.protocol.util;

import java.util.Arrays;
import java.util.Locale;

public class StringUtils {

    /**
     * String.format in Locale.US, so that numbers put into URLs and logs keep a '.' decimal point.
     */
    public static String format(String fmt, Object... args) {
        return String.format(Locale.US, fmt, args);
    }

    /**
     * @return the bytes as upper-case hex separated by spaces, e.g. "89 03 01 10"; "" for null
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format(Locale.US, "%02X", b));
        }
        return sb.toString();
    }

    /**
     * @return a copy of src[begin, begin + count), or null when src is null or the range lies outside it
     */
    public static byte[] subByte(byte[] src, int begin, int count) {
        if (src == null || begin < 0 || count < 0 || begin + count > src.length) {
            return null;
        }
        return Arrays.copyOfRange(src, begin, begin + count);
    }
}
