/*
 * Holds the style, title and handler of one action. ActionSheet reads mStyle and mHandler directly
 * within the package and resolves the title through getTitle. The constructor used decides whether
 * the title is a string resource or text. The tag is an int the caller is free to set, for example
 * to tell actions apart in a shared handler.
 */
package app.ralnovan.assistant.actionsheet;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

/**
 * One button of an ActionSheet. Styles: 0 default, 1 cancel (bold, in its own block at the
 * bottom), 2 destructive (red).
 */
public class AlertAction {

    public static final int STYLE_CANCEL = 1;
    public static final int STYLE_DESTRUCTIVE = 2;

    /**
     * There is no constant for the default 0; ActionSheet draws any value other than 1 and 2 as
     * default.
     */
    final int mStyle;
    @StringRes
    private final int mTitleRes;
    private final CharSequence mTitle;
    @Nullable
    final ActionHandler mHandler;
    /**
     * Stays 0 until setTag is called.
     */
    private int mTag;

    public AlertAction(int style, @StringRes int title, @Nullable ActionHandler handler) {
        mStyle = style;
        mTitleRes = title;
        mTitle = null;
        mHandler = handler;
    }

    public AlertAction(int style, CharSequence title, @Nullable ActionHandler handler) {
        mStyle = style;
        mTitleRes = 0;
        mTitle = title;
        mHandler = handler;
    }

    CharSequence getTitle(Context context) {
        // A resource id of 0 means no resource, so the text passed in is used. A resource
        // constructor given 0 therefore returns null.
        return mTitleRes != 0 ? context.getText(mTitleRes) : mTitle;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        mTag = tag;
    }
}
