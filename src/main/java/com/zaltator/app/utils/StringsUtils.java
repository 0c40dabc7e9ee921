/*
 * Passes format calls unchanged to the protocol library's StringUtils.format, arguments and all.
 */
package com.zaltator.app.utils;

import com.zaltator.protocol.util.StringUtils;

public class StringsUtils {

    public static String formate(String format, Object... args) {
        return StringUtils.format(format, args);
    }
}
