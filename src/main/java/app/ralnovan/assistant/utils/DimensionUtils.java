package app.ralnovan.assistant.utils;

import android.content.Context;

public final class DimensionUtils {

    private DimensionUtils() {
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
