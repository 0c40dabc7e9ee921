/*
 * Extends the support Toolbar into a bar with a centred title and subtitle stacked in a vertical
 * layout. A left row holds an optional back button and left buttons, and a right row holds a right
 * button; all of these views are built only when needed, from XML attributes or setters. Each
 * setter stores its value, calls an enable method that creates or removes the matching view, then
 * pushes the value onto whatever view exists; stored colours and sizes are read again whenever a
 * view is rebuilt. The mUseSystemStyle flag sends title and subtitle calls either to the stock
 * Toolbar or to the centred views, and blocks the custom buttons. MenuItemOption bundles the
 * arguments for adding menu items.
 */
package app.ralnovan.assistant.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.utils.AttributeUtils;
import app.ralnovan.assistant.utils.StatusBarUtils;

import java.lang.reflect.Field;

/**
 * Toolbar subclass whose custom children are created on demand and dropped when their content
 * becomes empty. mLeftActionLayout is created during construction and always exists afterwards.
 * mRightActionLayout exists only while a right button is enabled.
 */
@SuppressWarnings({"ResourceType", "unused", "WeakerAccess"})
public class NavigationBar extends Toolbar {
    // Size in sp, because the one-argument TextView.setTextSize treats its value as scaled pixels.
    private static final int DEFAULT_ACTION_TEXT_SIZE = 17;
    private AppCompatButton mBackButton;
    private Drawable mBackButtonDrawable;
    private CharSequence mBackButtonTitle;

    private LinearLayout mCenterLayout;
    private CharSequence mCenterSubtitle;
    private ActionLayout mLeftActionLayout;
    private AppCompatButton mLeftButton;
    private Drawable mLeftButtonDrawable;
    private CharSequence mLeftButtonTitle;

    private ActionLayout mRightActionLayout;
    private AppCompatButton mRightButton;
    private Drawable mRightButtonDrawable;
    private CharSequence mRightButtonTitle;
    private AppCompatTextView mSubtitleTextView;
    private AppCompatTextView mTitleTextView;
    // Tracks the requested state, not the current visibility. During an animated hide it is
    // already true while the view is still VISIBLE.
    private boolean mHidden = false;

    // Minimum height captured once at the end of initWithAttrs. setFillStatusBar adds the status
    // bar height to this base and restores it, so the extra height never accumulates.
    private int mDefaultMinHeight = 0;
    private CharSequence mCenterTitle = null;
    private int mCenterTitleTextSize = 0;
    private int mCenterSubtitleTextSize = 0;
    // Assigned while the Toolbar constructor runs, so these carry no initializer.
    private Integer mCenterTitleTextColor;
    private Integer mCenterSubtitleTextColor;
    private ColorStateList mBackButtonTextColors = null;
    // Gap between the back button's drawable and its text, applied only when the back button is
    // created; dp2px(0) yields 0.
    private int mBackButtonDrawablePadding = dp2px(0);
    private ColorStateList mLeftButtonTextColors = null;
    private ColorStateList mRightButtonTextColors = null;
    // When true, titles go to the stock Toolbar and no back, left or right button is created. It
    // is read before the attribute loop, so its position in XML does not matter.
    private boolean mUseSystemStyle = false;
    // Guards setFillStatusBar so that repeating the same value does not add the status bar height
    // twice.
    private boolean mFillStatusBar = false;

    public NavigationBar(Context context) {
        super(context);
        initWithAttrs(null, 0);
    }

    public NavigationBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(attrs, 0);
    }

    public NavigationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithAttrs(attrs, defStyleAttr);
    }

    // Reads Toolbar's private text appearance field by reflection, because Toolbar offers no
    // getter for it. It returns 0 if the field is absent or unreadable, and newTitleTextView takes
    // 0 to mean that no appearance is applied.
    int getTitleTextAppearance() {
        try {
            Field field = Toolbar.class.getDeclaredField("mTitleTextAppearance");
            field.setAccessible(true);
            return field.getInt(this);
        } catch (NoSuchFieldException | IllegalAccessException exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    // Same reflective read as getTitleTextAppearance, for the subtitle appearance. A result of 0
    // makes newSubtitleTextView skip setTextAppearance.
    int getSubtitleTextAppearance() {
        try {
            Field field = Toolbar.class.getDeclaredField("mSubtitleTextAppearance");
            field.setAccessible(true);
            return field.getInt(this);
        } catch (NoSuchFieldException | IllegalAccessException exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    // The left action layout must exist before the attribute loop, because enableBackButton and
    // addLeftButton add to it without a null check. The background falls back to the theme's
    // colorPrimary unless android:background was given, and it does so always when attrs is null.
    // Title colours default to white only when attrs exist and omit them; otherwise
    // newTitleTextView's own white fallback applies.
    private void initWithAttrs(@Nullable AttributeSet attrs, int defStyleAttr) {
        enableLeftActionLayout(true);
        setPopupTheme(R.style.ASNavigationBarPopupTheme);
        int defaultBackgroundColor = AttributeUtils.fetchAttributeColor(getContext(), R.attr.colorPrimary);
        boolean setBackgroundDrawable = false;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NavigationBar, defStyleAttr, 0);
            mUseSystemStyle = a.getBoolean(R.styleable.NavigationBar_useSystemStyle, mUseSystemStyle);
            setBackgroundDrawable = a.hasValue(R.styleable.NavigationBar_android_background);
            if (!a.hasValue(R.styleable.NavigationBar_titleTextColor)) {
                setTitleTextColor(Color.WHITE);
            }
            if (!a.hasValue(R.styleable.NavigationBar_subtitleTextColor)) {
                setSubtitleTextColor(Color.WHITE);
            }
            if (a.hasValue(R.styleable.NavigationBar_titleTextSize)) {
                // Toolbar sizes arrive in pixels but the center setters take sp. Example: 51px at
                // scaledDensity 3.0 gives 17sp, while 50px gives 16 because px2sp truncates.
                int size = a.getDimensionPixelSize(R.styleable.NavigationBar_titleTextSize, 0);
                if (size > 0) {
                    setCenterTitleTextSize(px2sp(size));
                }
            }
            if (a.hasValue(R.styleable.NavigationBar_subtitleTextSize)) {
                int size = a.getDimensionPixelSize(R.styleable.NavigationBar_subtitleTextSize, 0);
                if (size > 0) {
                    setCenterSubtitleTextSize(px2sp(size));
                }
            }
            // Skipped entirely in system style, so button attributes and even the menu attribute
            // are ignored in that mode.
            if (!mUseSystemStyle) {
                for (int i = 0, N = a.getIndexCount(); i < N; i++) {
                    int attr = a.getIndex(i);
                    if (attr == R.styleable.NavigationBar_backButtonTitle) {
                        // back button
                        setBackButtonTitle(a.getText(attr));
                    } else if (attr == R.styleable.NavigationBar_backButtonDrawable) {
                        setBackButtonDrawable(a.getDrawable(attr));
                    } else if (attr == R.styleable.NavigationBar_backButtonTextColor) {
                        setBackButtonTextColors(a.getColorStateList(attr));
                    } else if (attr == R.styleable.NavigationBar_menu) {
                        // A resource id of 0 means no menu was given, so nothing is inflated.
                        int menuResId = a.getResourceId(attr, 0);
                        if (menuResId != 0) {
                            inflateMenu(menuResId);
                        }
                    } else if (attr == R.styleable.NavigationBar_rightButtonTitle) {
                        setRightButtonTitle(a.getText(attr));
                    } else if (attr == R.styleable.NavigationBar_rightButtonDrawable) {
                        setRightButtonDrawable(a.getDrawable(attr));
                    } else if (attr == R.styleable.NavigationBar_rightButtonTextColor) {
                        setRightButtonTextColors(a.getColorStateList(attr));
                    } else if (attr == R.styleable.NavigationBar_leftButtonTitle) {
                        setLeftButtonTitle(a.getText(attr));
                    } else if (attr == R.styleable.NavigationBar_leftButtonDrawable) {
                        setLeftButtonDrawable(a.getDrawable(attr));
                    } else if (attr == R.styleable.NavigationBar_leftButtonTextColor) {
                        setLeftButtonTextColors(a.getColorStateList(attr));
                    }
                }
            }
            // Recycled only after every value has been read; nothing reads the array afterwards.
            a.recycle();
        }

        if (!setBackgroundDrawable) {
            setBackgroundColor(defaultBackgroundColor);
        }

        // Read after the attributes are applied, so any minHeight from the style or layout becomes
        // the base that setFillStatusBar adds to.
        mDefaultMinHeight = getMinimumHeight();
        // Tints the overflow icon white after construction, since setOverFlowIconColor does
        // nothing while getOverflowIcon is null.
        setOverFlowIconColor(Color.WHITE);
    }

    // Only flips the flag. Views already created stay in place, and later title, subtitle and
    // button calls follow the new mode.
    public void setUseSystemStyle(boolean useSystemStyle) {
        mUseSystemStyle = useSystemStyle;
    }

    public boolean isHidden() {
        return mHidden;
    }

    // Visibility is restored at once. With showAnimation a 200 ms animator runs from minus the
    // height to 0. Calling it while not hidden does nothing.
    public synchronized void show(boolean showAnimation) {
        if (mHidden) {
            mHidden = false;
            setVisibility(VISIBLE);
            if (showAnimation) {
                animateWithOffset(-getHeight(), 0, null);
            }
        }
    }

    // Without animation the bar becomes GONE at once. With animation GONE is set only when the
    // animator ends, and only if mHidden is still true, so a show() during those 200 ms keeps the
    // bar visible.
    public synchronized void hide(boolean hideAnimation) {
        if (!mHidden) {
            mHidden = true;
            if (hideAnimation) {
                animateWithOffset(0, -getHeight(), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mHidden) {
                            setVisibility(GONE);
                        }
                    }
                });
            } else {
                setVisibility(GONE);
            }
        }
    }

    // Runs a 200 ms float animator from start to end, and attaches the listener only when one is
    // given, which is how hide() learns when the animation has finished.
    private void animateWithOffset(float start, float end, Animator.AnimatorListener animatorListener) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // no-op.
            }
        });
        if (animatorListener != null) {
            valueAnimator.addListener(animatorListener);
        }
        valueAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Creates the vertical center container with gravity CENTER, so it sits in the middle of the
    // Toolbar. If it exists but was detached, addView(View) reuses the layout params it already
    // carries.
    private void ensureCenterView() {
        if (mCenterLayout == null) {
            mCenterLayout = new LinearLayout(getContext());
            mCenterLayout.setOrientation(LinearLayout.VERTICAL);
            mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            addView(mCenterLayout, layoutParams);
        } else if (mCenterLayout.getParent() == null) {
            addView(mCenterLayout);
        }
    }

    // Builds a single-line title ending in an ellipsis. It applies the Toolbar title appearance
    // first, then the stored size (only if nonzero), then the stored colour or white, so the
    // explicit values win over the appearance.
    private AppCompatTextView newTitleTextView() {
        AppCompatTextView titleTextView = new AppCompatTextView(getContext());
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setSingleLine(true);
        titleTextView.setSingleLine();
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        int textAppearance = getTitleTextAppearance();
        if (textAppearance != 0) {
            titleTextView.setTextAppearance(getContext(), textAppearance);
        }
        if (mCenterTitleTextSize != 0) {
            titleTextView.setTextSize(mCenterTitleTextSize);
        }
        titleTextView.setTextColor(mCenterTitleTextColor != null ? mCenterTitleTextColor : Color.WHITE);
        return titleTextView;
    }

    // Subtitle counterpart of newTitleTextView. The stored size is applied only when it is
    // positive.
    private AppCompatTextView newSubtitleTextView() {
        AppCompatTextView subtitleTextView = new AppCompatTextView(getContext());
        subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleTextView.setSingleLine(true);
        subtitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        int textAppearance = getSubtitleTextAppearance();
        if (textAppearance != 0) {
            subtitleTextView.setTextAppearance(getContext(), textAppearance);
        }
        if (mCenterSubtitleTextSize > 0) {
            subtitleTextView.setTextSize(mCenterSubtitleTextSize);
        }
        subtitleTextView.setTextColor(mCenterSubtitleTextColor != null ? mCenterSubtitleTextColor : Color.WHITE);
        return subtitleTextView;
    }

    // Views are appended to the vertical container, so whichever of title and subtitle is enabled
    // later sits below the other. Disabling drops the reference, so the next enable builds a fresh
    // view that picks up the current size, colour and appearance.
    private void enableCenterTitleTextView(boolean enabled) {
        if (enabled) {
            ensureCenterView();
            if (mTitleTextView == null) {
                mTitleTextView = newTitleTextView();
            }
            if (mTitleTextView.getParent() == null) {
                mCenterLayout.addView(mTitleTextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            if (mTitleTextView != null && mTitleTextView.getParent() == mCenterLayout) {
                mCenterLayout.removeView(mTitleTextView);
                mTitleTextView = null;
            }
        }
    }

    public CharSequence getCenterTitle() {
        return mCenterTitle;
    }

    public void setCenterTitle(@StringRes int resId) {
        setCenterTitle(getContext().getText(resId));
    }

    // Compares by reference, so passing an equal but distinct string still reapplies it. A null or
    // empty title removes the view. Example: setCenterTitle("") stores "", removes the view and
    // sets mTitleTextView to null, so no text is set.
    public void setCenterTitle(CharSequence centerTitle) {
        if (mCenterTitle != centerTitle) {
            mCenterTitle = centerTitle;
            enableCenterTitleTextView(!TextUtils.isEmpty(mCenterTitle));
            if (mTitleTextView != null) {
                mTitleTextView.setText(mCenterTitle);
            }
        }
    }

    // Stores any value, but pushes it onto an existing view only when it is positive. A later
    // newTitleTextView applies any nonzero stored size.
    public void setCenterTitleTextSize(int centerTitleTextSize) {
        if (mCenterTitleTextSize != centerTitleTextSize) {
            mCenterTitleTextSize = centerTitleTextSize;
            if (mTitleTextView != null && mCenterTitleTextSize > 0) {
                mTitleTextView.setTextSize(mCenterTitleTextSize);
            }
        }
    }

    // Mirrors enableCenterTitleTextView for the subtitle, adding it with the container's default
    // params.
    private void enableSubtitleTextView(boolean enabled) {
        if (enabled) {
            ensureCenterView();
            if (mSubtitleTextView == null) {
                mSubtitleTextView = newSubtitleTextView();
            }
            if (mSubtitleTextView.getParent() == null) {
                mCenterLayout.addView(mSubtitleTextView);
            }
        } else {
            if (mSubtitleTextView != null && mSubtitleTextView.getParent() == mCenterLayout) {
                mCenterLayout.removeView(mSubtitleTextView);
                mSubtitleTextView = null;
            }
        }
    }

    public CharSequence getCenterSubtitle() {
        return mCenterSubtitle;
    }

    public void setCenterSubtitle(@StringRes int resId) {
        setCenterSubtitle(getResources().getText(resId));
    }

    // Removes the subtitle view on null or empty text. After setting the text it asks for layout
    // and a redraw, so the center container resizes to the new content.
    public void setCenterSubtitle(CharSequence centerSubtitle) {
        if (mCenterSubtitle != centerSubtitle) {
            mCenterSubtitle = centerSubtitle;
            enableSubtitleTextView(!TextUtils.isEmpty(centerSubtitle));
            if (mSubtitleTextView != null) {
                mSubtitleTextView.setText(mCenterSubtitle);
                mSubtitleTextView.requestLayout();
                mSubtitleTextView.invalidate();
            }
        }
    }

    // Applies to an existing subtitle only for positive sizes; the stored value also feeds
    // newSubtitleTextView.
    public void setCenterSubtitleTextSize(int centerSubtitleTextSize) {
        if (mCenterSubtitleTextSize != centerSubtitleTextSize) {
            mCenterSubtitleTextSize = centerSubtitleTextSize;
            if (mSubtitleTextView != null && mCenterSubtitleTextSize > 0) {
                mSubtitleTextView.setTextSize(mCenterSubtitleTextSize);
            }
        }
    }

    // Only ever called with true, from initWithAttrs, so the left layout exists for the life of
    // the bar. Its gravity pins it to the start edge, vertically centred.
    private void enableLeftActionLayout(boolean enabled) {
        if (enabled) {
            if (mLeftActionLayout == null) {
                mLeftActionLayout = new ActionLayout(getContext());
                LayoutParams layoutParams = generateDefaultLayoutParams();
                layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                addView(mLeftActionLayout, layoutParams);
            }
        } else {
            if (mLeftActionLayout != null && mLeftActionLayout.getParent() == this) {
                removeView(mLeftActionLayout);
                mLeftActionLayout = null;
            }
        }
    }

    // The RTL layout direction makes the horizontal row lay children out from the right edge, so
    // later buttons appear to the left of earlier ones. The right margin is 16dp, for example 42px
    // at density 2.625.
    private void enableRightActionLayout(boolean enabled) {
        if (enabled) {
            if (mRightActionLayout == null) {
                mRightActionLayout = new ActionLayout(getContext());
                mRightActionLayout.setLayoutDirection(LAYOUT_DIRECTION_RTL);
                LayoutParams layoutParams = generateDefaultLayoutParams();
                layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                layoutParams.rightMargin = dp2px(16);
                addView(mRightActionLayout, layoutParams);
            }
        } else {
            if (mRightActionLayout != null && mRightActionLayout.getParent() == this) {
                removeView(mRightActionLayout);
                mRightActionLayout = null;
            }
        }
    }

    // Turns a stock button into a bare text label: no background, no padding and no minimum size.
    // Both the TextView minimums (setMinWidth/setMinHeight) and the View minimums
    // (setMinimumWidth/Height) are zeroed because each is enforced during measurement. Default
    // text is white 17sp, not all caps.
    private AppCompatButton newActionButton() {
        AppCompatButton button = new AppCompatButton(getContext());
        {
            button.setBackgroundDrawable(null);
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setMinHeight(0);
            button.setMinimumHeight(0);
            button.setPadding(0, 0, 0, 0);
            button.setSingleLine();
            button.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            button.setAllCaps(false);
            button.setTextColor(Color.WHITE);
            button.setTextSize(DEFAULT_ACTION_TEXT_SIZE);
        }
        return button;
    }

    // Inserted at index 0 so the back button stays first even when left buttons were added
    // earlier. The drawable is not applied here; setBackButtonDrawable sets it after this call
    // returns.
    private void enableBackButton(boolean enabled) {
        if (enabled) {
            if (mBackButton == null) {
                mBackButton = newActionButton();
                mBackButton.setCompoundDrawablePadding(mBackButtonDrawablePadding);
                if (!TextUtils.isEmpty(mBackButtonTitle)) {
                    mBackButton.setText(mBackButtonTitle);
                }
                if (mBackButtonTextColors != null) {
                    mBackButton.setTextColor(mBackButtonTextColors);
                }
                LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(-2, -2);
                params.gravity = Gravity.CENTER_VERTICAL;
                mLeftActionLayout.addView(mBackButton, 0, params);
            }
        } else {
            if (mBackButton != null && mBackButton.getParent() == mLeftActionLayout) {
                mLeftActionLayout.removeView(mBackButton);
                mBackButton = null;
            }
        }
    }

    // True only outside system style, and only when there is a non-empty title or a drawable.
    // Clearing both removes the button.
    private boolean shouldEnableBackButton() {
        return !mUseSystemStyle && (!TextUtils.isEmpty(mBackButtonTitle) || mBackButtonDrawable != null);
    }

    public AppCompatButton getBackButton() {
        return mBackButton;
    }

    public CharSequence getBackButtonTitle() {
        return mBackButtonTitle;
    }

    public void setBackButtonTitle(CharSequence backButtonTitle) {
        if (mBackButtonTitle != backButtonTitle) {
            mBackButtonTitle = backButtonTitle;
            enableBackButton(shouldEnableBackButton());
            if (mBackButton != null) {
                mBackButton.setText(mBackButtonTitle);
            }
        }
    }

    // Returns null whenever the button does not exist, even if a drawable is stored, for example
    // in system style.
    public Drawable getBackButtonDrawable() {
        if (mBackButton == null) {
            return null;
        }
        return mBackButtonDrawable;
    }

    // A resource id of 0 is ignored, so this overload cannot clear the drawable; pass null to the
    // Drawable overload instead.
    public void setBackButtonDrawable(@DrawableRes int resId) {
        if (resId != 0) {
            setBackButtonDrawable(ContextCompat.getDrawable(getContext(), resId));
        }
    }

    // Bounds are set to the intrinsic size because setCompoundDrawables uses the drawable's
    // current bounds as they are. A drawable with no intrinsic size reports -1, which yields empty
    // bounds. Passing null removes the icon and, with no title, the button itself.
    public void setBackButtonDrawable(Drawable drawable) {
        if (mBackButtonDrawable != drawable) {
            mBackButtonDrawable = drawable;
            enableBackButton(shouldEnableBackButton());
            if (mBackButton != null) {
                if (mBackButtonDrawable != null) {
                    configDrawableBounds(mBackButtonDrawable);
                }
                mBackButton.setCompoundDrawables(mBackButtonDrawable, null, null, null);
            }
        }
    }

    // A null list is stored but leaves the existing button's colours unchanged. A later recreated
    // button keeps newActionButton's white.
    public void setBackButtonTextColors(ColorStateList textColors) {
        if (mBackButtonTextColors != textColors) {
            mBackButtonTextColors = textColors;
            if (mBackButton != null && mBackButtonTextColors != null) {
                mBackButton.setTextColor(mBackButtonTextColors);
            }
        }
    }

    // Not remembered: it affects only an existing button, and a button rebuilt after removal
    // returns to 17sp.
    public void setBackButtonTextSize(float textSize) {
        if (mBackButton != null) {
            mBackButton.setTextSize(textSize);
        }
    }

    // The listener lives only on the current button. If clearing the title and drawable removes
    // the button, a recreated one has no listener until this is called again.
    public void setBackButtonOnClickListener(View.OnClickListener backButtonOnClickListener) {
        if (mBackButton != null) {
            mBackButton.setOnClickListener(backButtonOnClickListener);
        }
    }

    // Appends the left button after any existing children through addLeftButton, so it follows the
    // back button. Disabling removes only this button, not buttons added directly by callers.
    private void enableLeftButton(boolean enabled) {
        if (enabled) {
            if (mLeftButton == null) {
                mLeftButton = newActionButton();
                if (mLeftButtonTextColors != null) {
                    mLeftButton.setTextColor(mLeftButtonTextColors);
                }
                addLeftButton(mLeftButton);
            }
        } else {
            if (mLeftButton != null && mLeftButton.getParent() == mLeftActionLayout) {
                mLeftActionLayout.removeView(mLeftButton);
                mLeftButton = null;
            }
        }
    }

    private boolean shouldEnableLeftButton() {
        return !mUseSystemStyle && (!TextUtils.isEmpty(mLeftButtonTitle) || mLeftButtonDrawable != null);
    }

    // Public entry for extra buttons in the left row. ActionMenuView.LayoutParams is a
    // LinearLayoutCompat.LayoutParams subclass, and -2 means WRAP_CONTENT. It relies on
    // mLeftActionLayout, which initWithAttrs creates.
    public void addLeftButton(@NonNull AppCompatButton button) {
        LinearLayoutCompat.LayoutParams params = new ActionMenuView.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_VERTICAL;
        mLeftActionLayout.addView(button, params);
    }

    public AppCompatButton getLeftButton() {
        return mLeftButton;
    }

    public CharSequence getLeftButtonTitle() {
        return mLeftButtonTitle;
    }

    // Same store-enable-apply order as the back button: a null or empty title with no drawable
    // removes the button.
    public void setLeftButtonTitle(CharSequence leftButtonTitle) {
        if (mLeftButtonTitle != leftButtonTitle) {
            mLeftButtonTitle = leftButtonTitle;
            enableLeftButton(shouldEnableLeftButton());
            if (mLeftButton != null) {
                mLeftButton.setText(leftButtonTitle);
            }
        }
    }

    // Sizes the drawable to its intrinsic bounds before attaching it, for the same reason as
    // setBackButtonDrawable.
    public void setLeftButtonDrawable(Drawable drawable) {
        if (mLeftButtonDrawable != drawable) {
            mLeftButtonDrawable = drawable;
            enableLeftButton(shouldEnableLeftButton());
            if (mLeftButton != null) {
                if (drawable != null) {
                    configDrawableBounds(drawable);
                }
                mLeftButton.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    // Null leaves the current button colours as they are; a non-null list is also used when the
    // button is rebuilt.
    public void setLeftButtonTextColors(ColorStateList textColors) {
        if (mLeftButtonTextColors != textColors) {
            mLeftButtonTextColors = textColors;
            if (mLeftButton != null && mLeftButtonTextColors != null) {
                mLeftButton.setTextColor(mLeftButtonTextColors);
            }
        }
    }

    // Affects only an existing left button and is lost if the button is recreated.
    public void setLeftButtonTextSize(float textSize) {
        if (mLeftButton != null) {
            mLeftButton.setTextSize(textSize);
        }
    }

    // Must be called after the button exists, and again after it has been removed and rebuilt.
    public void setLeftButtonOnClickListener(View.OnClickListener leftButtonOnClickListener) {
        if (mLeftButton != null) {
            mLeftButton.setOnClickListener(leftButtonOnClickListener);
        }
    }

    // Creates the right layout before the button, because addRightButton writes into it. Disabling
    // removes the whole right layout, including any buttons added through addRightButton.
    private void enableRightButton(boolean enabled) {
        if (enabled) {
            enableRightActionLayout(true);
            if (mRightButton == null) {
                mRightButton = newActionButton();
                if (mRightButtonTextColors != null) {
                    mRightButton.setTextColor(mRightButtonTextColors);
                }
                addRightButton(mRightButton);
            }
        } else {
            if (mRightButton != null && mRightButton.getParent() == mRightActionLayout) {
                mRightActionLayout.removeView(mRightButton);
                mRightButton = null;
            }
            enableRightActionLayout(false);
        }
    }

    private boolean shouldEnableRightButton() {
        return !mUseSystemStyle && (!TextUtils.isEmpty(mRightButtonTitle) || mRightButtonDrawable != null);
    }

    // mRightActionLayout exists only while the right button is enabled, so a right title or
    // drawable must be set before calling this. Because the row is RTL, each added button appears
    // left of the previous one.
    public void addRightButton(@NonNull AppCompatButton button) {
        LinearLayoutCompat.LayoutParams params = new ActionMenuView.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_VERTICAL;
        mRightActionLayout.addView(button, params);
    }

    public CharSequence getRightButtonTitle() {
        return mRightButtonTitle;
    }

    public AppCompatButton getRightButton() {
        return mRightButton;
    }

    // Setting null or empty with no drawable removes the right button together with its whole
    // layout.
    public void setRightButtonTitle(CharSequence rightButtonTitle) {
        if (mRightButtonTitle != rightButtonTitle) {
            mRightButtonTitle = rightButtonTitle;
            enableRightButton(shouldEnableRightButton());
            if (mRightButton != null) {
                mRightButton.setText(mRightButtonTitle);
            }
        }
    }

    // Bounds come from the intrinsic size, so setCompoundDrawables can draw the drawable at its
    // natural size.
    public void setRightButtonDrawable(Drawable drawable) {
        if (mRightButtonDrawable != drawable) {
            mRightButtonDrawable = drawable;
            enableRightButton(shouldEnableRightButton());
            if (mRightButton != null) {
                if (drawable != null) {
                    configDrawableBounds(drawable);
                }
                mRightButton.setCompoundDrawables(mRightButtonDrawable, null, null, null);
            }
        }
    }

    // Null keeps the button's current colours; non-null colours are also applied to a rebuilt
    // button.
    @SuppressWarnings("SimplifiableIfStatement")
    public void setRightButtonTextColors(ColorStateList textColors) {
        if (mRightButtonTextColors != textColors) {
            mRightButtonTextColors = textColors;
            if (mRightButton != null && mRightButtonTextColors != null) {
                mRightButton.setTextColor(mRightButtonTextColors);
            }
        }
    }

    // Applies only to an existing right button and is not stored.
    public void setRightButtonTextSize(float textSize) {
        if (mRightButton != null) {
            mRightButton.setTextSize(textSize);
        }
    }

    // Must be reattached whenever the right button is rebuilt.
    public void setRightButtonOnClickListener(View.OnClickListener rightButtonOnClickListener) {
        if (mRightButton != null) {
            mRightButton.setOnClickListener(rightButtonOnClickListener);
        }
    }

    @Nullable
    public MenuItem addMenuItem(@Nullable MenuItemOption menuItemOption) {
        if (menuItemOption == null) {
            return null;
        }
        MenuItem menuItem = getMenu().add(menuItemOption.getGroupId(),
                menuItemOption.getItemId(), menuItemOption.getOrder(),
                menuItemOption.getTitleRes() != 0
                        ? getContext().getText(menuItemOption.getTitleRes()) : menuItemOption.getTitle());
        menuItem.setShowAsAction(menuItemOption.getShowAsAction());
        menuItem.setIcon(menuItemOption.getIcon(getContext()));
        return menuItem;
    }

    // Tints in place. When the Toolbar has no overflow icon, the call does nothing.
    public void setOverFlowIconColor(@ColorInt int iconColor) {
        if (getOverflowIcon() != null) {
            DrawableCompat.setTint(getOverflowIcon(), iconColor);
        }
    }

    // Replaces only the top padding and keeps the other three sides.
    public void setPaddingTop(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    // Enabling grows the minimum height and top padding by the status bar height, so content sits
    // below the status bar. Example: base 168px with a 72px status bar gives a minimum of 240 and
    // top padding of 72. Disabling restores the base height and sets top padding to 0, discarding
    // any earlier top padding.
    public void setFillStatusBar(boolean fillStatusBar) {
        if (mFillStatusBar != fillStatusBar) {
            mFillStatusBar = fillStatusBar;
            if (mFillStatusBar) {
                final int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
                setMinimumHeight(mDefaultMinHeight + statusBarHeight);
                setPaddingTop(statusBarHeight);
            } else {
                setMinimumHeight(mDefaultMinHeight);
                setPaddingTop(0);
            }
        }
    }

    // In custom mode it returns the centred title, not the stock Toolbar title.
    @Override
    public CharSequence getTitle() {
        if (mUseSystemStyle) {
            return super.getTitle();
        }
        return getCenterTitle();
    }

    @Override
    public void setTitle(@StringRes int resId) {
        if (mUseSystemStyle) {
            super.setTitle(resId);
        } else {
            setCenterTitle(resId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mUseSystemStyle) {
            super.setTitle(title);
        } else {
            setCenterTitle(title);
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, @StyleRes int resId) {
        super.setTitleTextAppearance(context, resId);
        if (mTitleTextView != null) {
            mTitleTextView.setTextAppearance(context, resId);
        }
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        super.setTitleTextColor(color);
        mCenterTitleTextColor = color;
        if (mTitleTextView != null) {
            mTitleTextView.setTextColor(color);
        }
    }

    // Mirrors getTitle: custom mode returns the centred subtitle.
    @Override
    public CharSequence getSubtitle() {
        if (mUseSystemStyle) {
            return super.getSubtitle();
        }
        return getCenterSubtitle();
    }

    @Override
    public void setSubtitle(@StringRes int resId) {
        if (mUseSystemStyle) {
            super.setSubtitle(resId);
        } else {
            setCenterSubtitle(resId);
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        if (mUseSystemStyle) {
            super.setSubtitle(subtitle);
        } else {
            setCenterSubtitle(subtitle);
        }
    }

    @Override
    public void setSubtitleTextColor(@ColorInt int color) {
        super.setSubtitleTextColor(color);
        mCenterSubtitleTextColor = color;
        if (mSubtitleTextView != null) {
            mSubtitleTextView.setTextColor(color);
        }
    }

    @Override
    public void setSubtitleTextAppearance(Context context, @StyleRes int resId) {
        super.setSubtitleTextAppearance(context, resId);
        if (mSubtitleTextView != null) {
            mSubtitleTextView.setTextAppearance(context, resId);
        }
    }

    // Rounds to the nearest pixel: 16dp at density 2.625 is 42.0, giving 42.
    private int dp2px(float dpValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                getResources().getDisplayMetrics()));
    }

    // Truncates toward zero: 50px at scaledDensity 3.0 is 16.67, giving 16.
    private int px2sp(int pxVal) {
        return (int) ((float) pxVal / getResources().getDisplayMetrics().scaledDensity);
    }

    @SuppressWarnings("ConstantConditions")
    private void configDrawableBounds(@NonNull Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    // API 23 added the single-argument setTextAppearance; older versions need the Context
    // overload.
    private void setTextAppearanceCompat(@NonNull TextView view, @StyleRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextAppearance(resId);
        } else {
            //noinspection deprecation
            view.setTextAppearance(getContext(), resId);
        }
    }

    // Plain holder for Menu.add arguments. Group id and order default to 0, and showAsAction
    // defaults to SHOW_AS_ACTION_IF_ROOM.
    public static class MenuItemOption {
        private int mGroupId;
        private int mOrder;
        private int mShowAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        private int mItemId;
        private int mTitleRes;
        private int mIconRes;
        private CharSequence mTitle;
        private Drawable mIcon;

        public MenuItemOption() {

        }

        /**
         * Resource form. addMenuItem resolves the title with getText and getIcon loads the
         * drawable.
         */
        public MenuItemOption(int itemId, @StringRes int titleRes, @DrawableRes int iconsRes) {
            mItemId = itemId;
            mTitleRes = titleRes;
            mIconRes = iconsRes;
        }

        /**
         * Direct form. Its title and icon are used only while the matching resource ids stay 0.
         */
        public MenuItemOption(int itemId, CharSequence title, Drawable icon) {
            mItemId = itemId;
            mTitle = title;
            mIcon = icon;
        }

        public int getGroupId() {
            return mGroupId;
        }

        public void setGroupId(int groupId) {
            mGroupId = groupId;
        }

        public int getItemId() {
            return mItemId;
        }

        public void setItemId(int itemId) {
            mItemId = itemId;
        }

        public int getOrder() {
            return mOrder;
        }

        public void setOrder(int order) {
            mOrder = order;
        }

        public int getTitleRes() {
            return mTitleRes;
        }

        public void setTitleRes(int titleRes) {
            mTitleRes = titleRes;
        }

        public CharSequence getTitle() {
            return mTitle;
        }

        public void setTitle(CharSequence title) {
            mTitle = title;
        }

        public int getShowAsAction() {
            return mShowAsAction;
        }

        public void setShowAsAction(int showAsAction) {
            mShowAsAction = showAsAction;
        }

        public int getIconRes() {
            return mIconRes;
        }

        public void setIconRes(int iconRes) {
            mIconRes = iconRes;
        }

        /**
         * A nonzero icon resource wins and is loaded afresh on each call; otherwise the stored
         * Drawable is returned, which may be null.
         */
        public Drawable getIcon(Context context) {
            if (mIconRes != 0) {
                return ContextCompat.getDrawable(context, mIconRes);
            }
            return mIcon;
        }

        public void setIcon(Drawable icon) {
            mIcon = icon;
        }
    }

    // Horizontal LinearLayoutCompat used for both button rows. It is an inner class, so each
    // instance is tied to its NavigationBar.
    @SuppressWarnings("unused")
    class ActionLayout extends LinearLayoutCompat {
        public ActionLayout(Context context) {
            super(context);
            init();
        }

        public ActionLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        /**
         * Every constructor sets HORIZONTAL, so buttons always line up in a row.
         */
        private void init() {
            setOrientation(HORIZONTAL);
        }
    }
}
