/*
 * Converts dp to pixels by handing the work to UIRefreshLayout.dp2px, with a shortcut for the
 * common 8 dp spacing.
 */
package com.zaltator.app.utils;

import android.content.Context;

import app.ralnovan.assistant.refreshlayout.UIRefreshLayout;

public class Dimens {

    /**
     * dp to px, rounded to nearest.
     */
    public static int dp2px(Context context, int dp) {
        return UIRefreshLayout.dp2px(context, dp);
    }

    public static int dp8(Context context) {
        return dp2px(context, 8);
    }
}
