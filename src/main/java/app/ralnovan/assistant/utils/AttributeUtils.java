package app.ralnovan.assistant.utils;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

public final class AttributeUtils {

    private AttributeUtils() {
    }

    /**
     * The colour a theme attribute such as colorPrimary resolves to; 0 when the theme lacks it.
     */
    @ColorInt
    public static int fetchAttributeColor(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}
