/*
 * Shows the load-more footer: an arrow, a progress image, a title and an optional subtitle with
 * the last refresh time. The overridden callbacks drive it. onRefreshStateChanged swaps the arrow
 * and progress views and sets the title for each state. onRefreshFinished stops the spinner, shows
 * the result text and, on success, stamps and formats the current time. The pulling callbacks do
 * nothing. The setters that init calls for XML attributes can also be called from code; most
 * ignore zero, non-positive, empty or null values and keep the previous look.
 */
package app.ralnovan.assistant.refreshlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ralnovan.assistant.refreshlayout.spinner.FooterSpinner;

/**
 * <br/>
 * OR attribute:
 * {@link R.attr#spinnerTitleTextSize}
 * {@link R.attr#spinnerTitleTextColor}
 * {@link R.attr#spinnerRefreshTimeMarginTop}
 * {@link R.attr#spinnerRefreshTimeTextSize}
 * {@link R.attr#spinnerRefreshTimeTextColor}
 * {@link R.attr#spinnerTextForRefreshTime}
 */
public class DefaultRefreshFooter extends FooterSpinner {

    /**
     * Shown while pulling, turned 180 degrees once letting go would load, and hidden while
     * refreshing.
     */
    private ImageView mLeftArrowView;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private ImageView mProgressView;
    /**
     * Built-in spinner that init creates only when no progress drawable attribute is given. It
     * stays null otherwise, including for footers built in code, and setIndicatorDrawableSize then
     * does nothing.
     */
    private IndicatorDrawable mIndicatorDrawable;

    @SuppressWarnings("FieldCanBeLocal")
    private boolean mEnableRefreshTime;// 启用更新时间

    /**
     * Zero until the first successful refresh; onRefreshFinished stores System.currentTimeMillis()
     * here before formatting it.
     */
    private long mLastRefreshTime = 0;// 最后更新时间
    /**
     * DateFormat pattern for the subtitle. It is set in init from XML, or lazily in
     * updateRefreshTimeText for footers built in code.
     */
    private CharSequence textForRefreshTime;

    public DefaultRefreshFooter(Context context) {
        super(context);
        init(null, 0);
    }

    public DefaultRefreshFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DefaultRefreshFooter(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Only XML-inflated instances run the attribute block, so only they get the 64dp default
     * minimum height. Other instances get the default time format when it is first used.
     */
    protected void init(AttributeSet attrs, int defStyle) {
        // Inflating must come first, because every findViewById below and every setter in the
        // attribute block works on these child views.
        inflate(getContext(), R.layout.uirefreshlayout_layout_default_footer, this);

        mLeftArrowView = findViewById(R.id.uirefreshlayout_default_footer_imageView);
        mTitleTextView = findViewById(R.id.uirefreshlayout_default_footer_titleTextView);
        mSubtitleTextView = findViewById(R.id.uirefreshlayout_default_footer_subtitleTextView);
        mProgressView = findViewById(R.id.uirefreshlayout_default_footer_progressView);

        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DefaultRefreshFooter, defStyle, 0);
            // 高度
            if (a.hasValue(R.styleable.DefaultRefreshHeader_android_minHeight)) {
                setMinimumHeight(a.getDimensionPixelSize(R.styleable.DefaultRefreshHeader_android_minHeight, 0));
            } else {
                setMinimumHeight(UIRefreshLayout.dp2px(getContext(), 64));
            }
            // 左侧箭头
            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerArrowDrawable)) {
                this.setArrowDrawable(a.getDrawable(R.styleable.DefaultRefreshHeader_spinnerArrowDrawable));
            }
            // 进度条
            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerProgressDrawable)) {
                this.setProgressDrawable(a.getDrawable(R.styleable.DefaultRefreshHeader_spinnerProgressDrawable));
            } else {
                // Fallback progress image when no drawable attribute is set. It is kept in a field
                // so its size can be set now from the size attribute, or later through
                // setIndicatorDrawableSize.
                mIndicatorDrawable = new IndicatorDrawable(getContext(), 1);
                setProgressDrawable(mIndicatorDrawable);
                if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerIndicatorDrawableSize)) {
                    setIndicatorDrawableSize(a.getDimensionPixelSize(R.styleable.DefaultRefreshHeader_spinnerIndicatorDrawableSize, 0));
                }
            }
            // 间距
            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerMarginRight)) {
                this.setSpinnerSpace(a.getDimensionPixelOffset(R.styleable.DefaultRefreshHeader_spinnerMarginRight, 0));
            }
            // 标题大小
            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerTitleTextSize)) {
                this.setTitleTextSize(a.getDimensionPixelSize(R.styleable.DefaultRefreshHeader_spinnerTitleTextSize, 0));
            }
            // 标题颜色
            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerTitleTextColor)) {
                this.setTitleTextColor(a.getColor(R.styleable.DefaultRefreshHeader_spinnerTitleTextColor, 0));
            }
            // 启用更新时间显示
            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerEnableRefreshTime)) {
                this.setEnableRefreshTime(a.getBoolean(R.styleable.DefaultRefreshHeader_spinnerEnableRefreshTime, false));
            }
            // 更新时间控件顶部间距
            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeMarginTop)) {
                this.setRefreshTimeMarginTop(a.getDimensionPixelOffset(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeMarginTop, 0));
            }
            // 更新时间大小
            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeTextSize)) {
                this.setRefreshTimeTextSize(a.getDimensionPixelSize(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeTextSize, 0));
            }
            // 更新时间颜色
            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeTextColor)) {
                this.setRefreshTimeTextColor(a.getColor(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeTextColor, 0));
            }
            // 更新时间格式
            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerTextForRefreshTime)) {
                // An empty pattern attribute is ignored by setRefreshTimeTextFormat, so the field
                // stays unset; updateRefreshTimeText then loads the default string.
                this.setRefreshTimeTextFormat(a.getText(R.styleable.DefaultRefreshHeader_spinnerTextForRefreshTime));
            } else {
                this.setRefreshTimeTextFormat(getResources().getText(R.string.uirefreshlayout_text_lastLoadDate));
            }

            // The TypedArray is recycled only after every attribute has been read from it.
            a.recycle();
        }
    }

    /**
     * Pull distance is not reflected in this footer; only state changes and results update the
     * views.
     */
    @Override
    public void onPullingUp(float fraction) {

    }

    @Override
    public void onPullingReleased(float fraction) {

    }

    @Override
    public void onRefreshFinished(int result) {
        Drawable progressDrawable = mProgressView.getDrawable();
        // An Animatable image is stopped. Any other image was spun with a view rotation, so it
        // turns back to 0 degrees over 300 ms, which leaves it upright for the next spin.
        if (progressDrawable != null && progressDrawable instanceof Animatable) {
            ((Animatable) progressDrawable).stop();
        } else {
            mProgressView.animate().rotation(0).setDuration(300);
        }
        mTitleTextView.setText(textForRefreshResult(result));
        // Only a successful result updates the time; for other results the subtitle keeps the
        // previous successful time.
        if (result == UIRefreshLayout.RESULT_SUCCESSFULLY) {
            setLastRefreshTime(System.currentTimeMillis());
            // 更新刷新时间显示
            if (mLastRefreshTime > 0)
                updateRefreshTimeText(mLastRefreshTime);
        }
    }

    @Override
    public void onRefreshStateChanged(@UIRefreshState int state) {
        // Repeated reports of the same state are dropped, so running animations are not restarted
        // and the title is not reset.
        if (mRefreshState == state)
            return;
        mRefreshState = state;
        switch (state) {
            case UIRefreshState.None:// 默认状态
                mLeftArrowView.setVisibility(GONE);
                mProgressView.setVisibility(GONE);
                break;
            case UIRefreshState.PullingToRefresh:// 上拉中
                mLeftArrowView.setVisibility(VISIBLE);
                // Rotation is absolute, so 0 restores the arrow's original direction when the user
                // drags back after a ReleaseToRefresh flip.
                mLeftArrowView.animate().rotation(0);
                mTitleTextView.setText(textForRefreshState(state));
                break;
            case UIRefreshState.ReleaseToRefresh:// 释放加载
                mLeftArrowView.animate().rotation(180);
                mTitleTextView.setText(textForRefreshState(state));
                break;
            case UIRefreshState.Refreshing:// 正在加载
                mLeftArrowView.setVisibility(GONE);
                mProgressView.setVisibility(VISIBLE);
                mTitleTextView.setText(textForRefreshState(state));

                Drawable progressDrawable = mProgressView.getDrawable();
                // Without an Animatable drawable the view itself spins: 3600 degrees in 10000 ms
                // is ten turns, one per second, until onRefreshFinished turns it back.
                if (progressDrawable != null && progressDrawable instanceof Animatable) {
                    ((Animatable) progressDrawable).start();
                } else {
                    mProgressView.animate()
                            .rotation(3600)
                            .setDuration(10000).start();
                }
                break;
            case UIRefreshState.RefreshFinished:// 完成

                // Only the title changes here; the progress view stays visible until the state
                // returns to None.
                mTitleTextView.setText(textForRefreshState(state));
                break;
        }
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public TextView getSubtitleTextView() {
        return mSubtitleTextView;
    }

    public ImageView getLeftArrowView() {
        return mLeftArrowView;
    }

    public ImageView getProgressView() {
        return mProgressView;
    }

    public long getLastRefreshTime() {
        return mLastRefreshTime;
    }

    /**
     * Stores the time without touching the subtitle; updateRefreshTimeText has to be called to
     * show it.
     */
    public void setLastRefreshTime(long time) {
        mLastRefreshTime = time;
    }

    /**
     * 更新刷新时间显示文案
     *
     * @param time 更新刷新时间显示
     */
    public void updateRefreshTimeText(long time) {
        // Footers built in code skip the attribute block in init, so the default pattern is loaded
        // here on first use.
        if (textForRefreshTime == null) {
            textForRefreshTime = getResources().getText(R.string.uirefreshlayout_text_lastLoadDate);
        }
        // time is in milliseconds since the epoch and is rendered with DateFormat pattern
        // characters.
        mSubtitleTextView.setText(DateFormat.format(textForRefreshTime, time));
    }

    public void setArrowDrawable(@DrawableRes int resId) {
        // The resource is resolved with the view's context; a null result is ignored by the
        // Drawable overload.
        setArrowDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setArrowDrawable(Drawable drawable) {
        // Null keeps the current image.
        if (drawable != null) {
            mLeftArrowView.setImageDrawable(drawable);
        }
    }

    public void setProgressDrawable(@DrawableRes int resId) {
        setProgressDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setProgressDrawable(Drawable drawable) {
        if (drawable != null) {
            mProgressView.setImageDrawable(drawable);
        }
    }

    public void setSpinnerSpace(int space) {
        // Both views get the same right margin because onRefreshStateChanged shows them in turn.
        // Their layout params are cast to RelativeLayout.LayoutParams, so the views must sit in a
        // RelativeLayout. Values of zero or less are ignored, so this method cannot clear the
        // margin.
        if (space > 0) {
            ((RelativeLayout.LayoutParams) mLeftArrowView.getLayoutParams()).rightMargin = space;
            ((RelativeLayout.LayoutParams) mProgressView.getLayoutParams()).rightMargin = space;
            requestLayout();
        }
    }

    public void setTitleTextSize(int size) {
        if (size > 0) {
            // The size is in pixels, matching getDimensionPixelSize in init; zero or negative
            // sizes are ignored.
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setTitleTextColor(int color) {
        // 0 counts as unset, so fully transparent black (0x00000000) cannot be applied through
        // this method.
        if (color != 0) {
            mTitleTextView.setTextColor(color);
        }
    }

    public boolean isEnableRefreshTime() {
        return mEnableRefreshTime;
    }

    public void setEnableRefreshTime(boolean enable) {
        // Visibility changes only when the value changes. Because the field starts false, a first
        // call with false leaves the subtitle as the layout inflated it.
        if (mEnableRefreshTime != enable) {
            mEnableRefreshTime = enable;
            if (mEnableRefreshTime) {
                mSubtitleTextView.setVisibility(VISIBLE);
            } else {
                mSubtitleTextView.setVisibility(GONE);
            }
        }
    }

    public void setRefreshTimeMarginTop(int margin) {
        // The cast requires the subtitle to sit in a LinearLayout; margins of zero or less are
        // ignored.
        if (margin > 0) {
            ((LinearLayout.LayoutParams) mSubtitleTextView.getLayoutParams()).topMargin = margin;
            requestLayout();
        }
    }

    public void setRefreshTimeTextSize(int size) {
        if (size > 0) {
            mSubtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setRefreshTimeTextColor(int color) {
        if (color != 0) {
            mSubtitleTextView.setTextColor(color);
        }
    }

    public void setRefreshTimeTextFormat(CharSequence charSequence) {
        // Null or empty patterns are ignored and the previous pattern stays.
        if (!TextUtils.isEmpty(charSequence)) {
            textForRefreshTime = charSequence;
        }
    }

    @Nullable
    public IndicatorDrawable getIndicatorDrawable() {
        return mIndicatorDrawable;
    }

    // 设置进度条大小
    public void setIndicatorDrawableSize(int size) {
        // No effect when a custom progress drawable replaced the built-in one, because
        // mIndicatorDrawable is then null.
        if (size > 0 && mIndicatorDrawable != null) {
            mIndicatorDrawable.setIntrinsicSize(size);
        }
    }
}
