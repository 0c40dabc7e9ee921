package app.ralnovan.assistant.tabbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.utils.DimensionUtils;
import app.ralnovan.assistant.utils.ViewUtils;

import java.util.ArrayList;

/**
 * A bottom bar of equal-width items, each an icon above a title. The current item's view is
 * selected (state_selected), which switches the icon selector and the title colour.
 */
public class TabBar extends FrameLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private static final int BAR_HEIGHT_DP = 50;

    private final ArrayList<TabBarItem> mItems = new ArrayList<>();
    private final LinearLayout mItemLayout;
    private OnTabSelectedListener mListener;
    private int mActiveColor;
    private int mInActiveColor;
    private int mSelectedPosition = 0;
    private boolean mHidden = false;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFFFFF);
        mActiveColor = ContextCompat.getColor(context, R.color.as_tabbar_active);
        mInActiveColor = ContextCompat.getColor(context, R.color.as_tabbar_inactive);

        View line = new View(context);
        line.setBackgroundColor(ContextCompat.getColor(context, R.color.as_separator));
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        mItemLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                DimensionUtils.dp2px(context, BAR_HEIGHT_DP));
        params.topMargin = 1;
        addView(mItemLayout, params);
    }

    public TabBar setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
        return this;
    }

    public TabBar addItem(TabBarItem item) {
        mItems.add(item);
        return this;
    }

    public TabBar removeItem(TabBarItem item) {
        mItems.remove(item);
        return this;
    }

    /**
     * Every mode lays the items out fixed: all show icon and title and none shifts.
     */
    public TabBar setMode(int mode) {
        return this;
    }

    public TabBar setActiveColor(@ColorRes int colorRes) {
        mActiveColor = ContextCompat.getColor(getContext(), colorRes);
        return this;
    }

    public TabBar setInActiveColor(@ColorRes int colorRes) {
        mInActiveColor = ContextCompat.getColor(getContext(), colorRes);
        return this;
    }

    /**
     * Builds the item views from the items and colours set so far and selects the current
     * position, without telling the listener.
     */
    public void initialise() {
        mItemLayout.removeAllViews();
        ColorStateList titleColors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{mActiveColor, mInActiveColor});
        for (int i = 0; i < mItems.size(); i++) {
            TabBarItem item = mItems.get(i);
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);

            ImageView iconView = new ImageView(getContext());
            iconView.setImageResource(item.mIconRes);
            itemView.addView(iconView);

            TextView titleView = new TextView(getContext());
            titleView.setText(item.getTitle(getContext()));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            titleView.setTextColor(titleColors);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            itemView.addView(titleView);

            final int position = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position, true);
                }
            });
            mItemLayout.addView(itemView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (mSelectedPosition >= mItems.size()) {
            mSelectedPosition = 0;
        }
        selectTab(mSelectedPosition, false);
    }

    /**
     * Marks the item at position as current, as when the pager under the bar changes page; the
     * listener hears only of taps.
     */
    public void selectTab(int position) {
        selectTab(position, false);
    }

    private void selectTab(int position, boolean notify) {
        int oldPosition = mSelectedPosition;
        mSelectedPosition = position;
        for (int i = 0; i < mItemLayout.getChildCount(); i++) {
            mItemLayout.getChildAt(i).setSelected(i == position);
        }
        if (!notify || mListener == null) {
            return;
        }
        if (oldPosition == position) {
            mListener.onTabReselected(position);
        } else {
            mListener.onTabUnselected(oldPosition);
            mListener.onTabSelected(position);
        }
    }

    public int getCurrentSelectedPosition() {
        return mSelectedPosition;
    }

    public boolean isHidden() {
        return mHidden;
    }

    /**
     * Shows the bar, sliding it up from below its bottom edge when animated.
     */
    public void show(boolean animate) {
        mHidden = false;
        animate().cancel();
        setVisibility(VISIBLE);
        if (animate) {
            setTranslationY(getHeight());
            animate().translationY(0);
        } else {
            setTranslationY(0);
        }
    }

    /**
     * Hides the bar (GONE), sliding it down first when animated.
     */
    public void hide(boolean animate) {
        mHidden = true;
        animate().cancel();
        if (animate) {
            animate().translationY(getHeight()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            });
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * @param animation run on the bar if not null
     */
    public void show(Animation animation) {
        mHidden = false;
        setVisibility(VISIBLE);
        if (animation != null) {
            startAnimation(animation);
        }
    }

    /**
     * With an animation the bar stays visible: the animation's listener sets it GONE at the end.
     */
    public void hide(Animation animation) {
        mHidden = true;
        if (animation != null) {
            startAnimation(animation);
        } else {
            setVisibility(GONE);
        }
    }

    public float getElevationCompat() {
        return ViewCompat.getElevation(this);
    }

    public void setElevationCompat(float elevation) {
        ViewCompat.setElevation(this, elevation);
    }

    /**
     * Moves the bar under its siblings, where elevation is not available.
     */
    public void sendToBack() {
        ViewUtils.sendToBack(this);
    }
}
