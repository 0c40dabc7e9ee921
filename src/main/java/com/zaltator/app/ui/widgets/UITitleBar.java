/*
 * Builds three TextViews in code and places them in the FrameLayout by layout gravity, then routes
 * each tap to the delegate as a type constant. Visibility is recomputed after every text, icon or
 * style change from two conditions: the item's bit in mTitleBarStyle, and whether it has text or a
 * left icon. setFillStatusBar changes only the height and the top padding and leaves the items
 * alone.
 */
package com.zaltator.app.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ralnovan.assistant.utils.StatusBarUtils;

import com.zaltator.app.utils.Dimens;
import com.zaltator.wristbandhrpro.R;

/**
 * Title bar of the app's screens: a left item (back icon or text), a centred main title and a
 * right item (text or icon). Taps go to the ITitleBarDelegate with the item's type.
 * XML attributes: utbMainTitle, utbLeftTitle, utbLeftIcon, utbRightTitle, utbRightIcon.
 */
public class UITitleBar extends FrameLayout implements View.OnClickListener {

    public interface ITitleBarDelegate {
        /**
         * @param type 1 main title, 2 left item, 4 right item
         */
        void didClickedTitle(View view, int type);
    }

    /**
     * Each value is a single bit so they combine with |; TYPE_MAIN | TYPE_RIGHT is 5.
     */
    public static final int TYPE_MAIN = 1;
    public static final int TYPE_LEFT = 2;
    public static final int TYPE_RIGHT = 4;

    private TextView mMainTitleTextView;
    private TextView mLeftTitleTextView;
    private TextView mRightTitleTextView;
    private ITitleBarDelegate mTitleBarDelegate;
    /**
     * Which items may show, as TYPE_* bits. An item also needs a text or an icon to show.
     */
    private int mTitleBarStyle = TYPE_MAIN | TYPE_LEFT | TYPE_RIGHT;
    /**
     * The 44dp base height, kept so setFillStatusBar can add the status bar height to it or go
     * back to it.
     */
    private int mDefaultMinHeight;
    /**
     * Compared in setFillStatusBar, so repeating the same value changes nothing.
     */
    private boolean mFillStatusBar;

    public UITitleBar(Context context) {
        this(context, null);
    }

    public UITitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background from XML is kept; the default colour applies only when none was given.
        if (getBackground() == null) {
            setBackgroundResource(R.color.color_titlebar_bg);
        }
        mDefaultMinHeight = Dimens.dp2px(context, 44);
        setMinimumHeight(mDefaultMinHeight);

        // Children are added left, main, right, so where they overlap the later ones are drawn on
        // top.
        mLeftTitleTextView = addItem(Gravity.START | Gravity.CENTER_VERTICAL, 16);
        mMainTitleTextView = addItem(Gravity.CENTER, 18);
        mRightTitleTextView = addItem(Gravity.END | Gravity.CENTER_VERTICAL, 16);

        // A missing attribute gives null text or a null drawable, and updateItemsVisibility below
        // then hides that item.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UITitleBar);
        mMainTitleTextView.setText(a.getText(R.styleable.UITitleBar_utbMainTitle));
        mLeftTitleTextView.setText(a.getText(R.styleable.UITitleBar_utbLeftTitle));
        mLeftTitleTextView.setCompoundDrawablesWithIntrinsicBounds(a.getDrawable(R.styleable.UITitleBar_utbLeftIcon), null, null, null);
        mRightTitleTextView.setText(a.getText(R.styleable.UITitleBar_utbRightTitle));
        mRightTitleTextView.setCompoundDrawablesWithIntrinsicBounds(a.getDrawable(R.styleable.UITitleBar_utbRightIcon), null, null, null);
        a.recycle();
        updateItemsVisibility();
    }

    private TextView addItem(int gravity, int textSizeSp) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // This centres the text inside its own view; where the view sits in the bar comes from the
        // layout gravity passed to addView.
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // 12dp of horizontal padding widens each tap target past the text.
        int padding = Dimens.dp2px(getContext(), 12);
        textView.setPadding(padding, 0, padding, 0);
        textView.setOnClickListener(this);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return textView;
    }

    private void updateItemsVisibility() {
        updateItemVisibility(mMainTitleTextView, TYPE_MAIN);
        updateItemVisibility(mLeftTitleTextView, TYPE_LEFT);
        updateItemVisibility(mRightTitleTextView, TYPE_RIGHT);
    }

    private void updateItemVisibility(TextView item, int type) {
        // Only the left compound drawable (index 0) counts, which is where the constructor and
        // both icon setters put icons.
        boolean hasContent = !TextUtils.isEmpty(item.getText()) || item.getCompoundDrawables()[0] != null;
        // For example, style 5 with right text "Save" shows the main title and the right item, and
        // hides the left item even when it has a back icon.
        item.setVisibility((mTitleBarStyle & type) != 0 && hasContent ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // With no delegate set, taps are ignored.
        if (mTitleBarDelegate == null) {
            return;
        }
        if (v == mLeftTitleTextView) {
            mTitleBarDelegate.didClickedTitle(v, TYPE_LEFT);
        } else if (v == mRightTitleTextView) {
            mTitleBarDelegate.didClickedTitle(v, TYPE_RIGHT);
        } else {
            mTitleBarDelegate.didClickedTitle(v, TYPE_MAIN);
        }
    }

    public void setTitleBarDelegate(ITitleBarDelegate delegate) {
        mTitleBarDelegate = delegate;
    }

    /**
     * Adds the status bar's height on top, for screens drawn under a transparent status bar.
     */
    public void setFillStatusBar(boolean fillStatusBar) {
        if (mFillStatusBar != fillStatusBar) {
            mFillStatusBar = fillStatusBar;
            // Passing false gives 0, which restores the base height.
            int statusBarHeight = fillStatusBar ? StatusBarUtils.getStatusBarHeight(getContext()) : 0;
            setMinimumHeight(mDefaultMinHeight + statusBarHeight);
            // The top padding is replaced, not added to, so turning the fill off sets it back to
            // 0.
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * @param style the items that may show, as TYPE_* bits: 3 shows the main title and the left
     *              item and hides the right one
     */
    public void setTitleBarStyle(int style) {
        mTitleBarStyle = style;
        updateItemsVisibility();
    }

    public TextView getMainTitleTextView() {
        return mMainTitleTextView;
    }

    public void setMainTitleText(CharSequence text) {
        mMainTitleTextView.setText(text);
        updateItemsVisibility();
    }

    public void setLeftTitleText(CharSequence text) {
        mLeftTitleTextView.setText(text);
        updateItemsVisibility();
    }

    public void setRightTitleText(CharSequence text) {
        mRightTitleTextView.setText(text);
        updateItemsVisibility();
    }

    public void setLeftTitleDrawable(@DrawableRes int resId) {
        // A resId of 0 removes the icon, and the item is then hidden unless it has text.
        mLeftTitleTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        updateItemsVisibility();
    }

    public void setRightTitleDrawable(Drawable drawable) {
        // A null drawable removes the icon in the same way.
        mRightTitleTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        updateItemsVisibility();
    }
}
