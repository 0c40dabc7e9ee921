/*
 * Immutable data for one tab: an icon resource and a title given as text or as a string resource.
 * TabBar reads mIconRes directly and calls getTitle when initialise builds the views, so a
 * resource title is resolved at that point.
 */
package app.ralnovan.assistant.tabbar;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * One entry of a TabBar: an icon (a selector on state_selected) above a title.
 */
public class TabBarItem {

    @DrawableRes
    final int mIconRes;
    private final CharSequence mTitle;
    @StringRes
    private final int mTitleRes;

    public TabBarItem(@DrawableRes int iconRes, CharSequence title) {
        mIconRes = iconRes;
        mTitle = title;
        mTitleRes = 0;
    }

    public TabBarItem(@DrawableRes int iconRes, @StringRes int titleRes) {
        mIconRes = iconRes;
        mTitle = null;
        mTitleRes = titleRes;
    }

    CharSequence getTitle(Context context) {
        // A resource id of 0 falls back to mTitle, which is null when the resource constructor was
        // used.
        return mTitleRes != 0 ? context.getText(mTitleRes) : mTitle;
    }
}
