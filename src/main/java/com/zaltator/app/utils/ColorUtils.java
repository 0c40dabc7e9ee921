/*
 * Helper that turns one color int into a ColorStateList, for view APIs that take a state list.
 */
package com.zaltator.app.utils;

import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;

public class ColorUtils {

    /**
     * One color for every state.
     */
    public static ColorStateList colors(@ColorInt int color) {
        return ColorStateList.valueOf(color);
    }
}
