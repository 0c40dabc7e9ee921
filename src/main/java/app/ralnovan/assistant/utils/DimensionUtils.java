package app.ralnovan.assistant.utils;

import android.content.Context;

import app.ralnovan.assistant.refreshlayout.UIRefreshLayout;

public final class DimensionUtils {

    private DimensionUtils() {
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, int dp) {
        return UIRefreshLayout.dp2px(context, dp);
    }
}
