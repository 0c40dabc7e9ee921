/*
 * Converts dp to pixels for the table classes by delegating to UIRefreshLayout.dp2px.
 */
package app.ralnovan.assistant.uitableview;

import android.content.Context;

import app.ralnovan.assistant.refreshlayout.UIRefreshLayout;

public class DimensionUtils {

    private DimensionUtils() {
    }

    public static int dp2px(Context context, int dp) {
        return UIRefreshLayout.dp2px(context, dp);
    }
}
