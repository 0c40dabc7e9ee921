/*
 * Pull-to-refresh container that holds one content view and optional header and footer spinner
 * children, and moves them by a signed over-scroll offset driven by vertical drags. Touch handling
 * turns per-event finger deltas into an offset, and moveSpinner sends that offset through one
 * shared MoveSpinnerOption to the content and spinners. During a drag, checkRefreshState compares
 * the offset with the spinner's trigger offset to choose the state. On release, releaseDragging
 * either calls startRefreshing, which animates to the trigger offset and then calls the listener,
 * or animates back to zero. The caller must then call setRefreshingFinished or stopRefreshing,
 * which animates back to zero and calls resetRefreshState.
 */
package app.ralnovan.assistant.refreshlayout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.ListViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import app.ralnovan.assistant.refreshlayout.spinner.FooterSpinner;
import app.ralnovan.assistant.refreshlayout.spinner.HeaderSpinner;
import app.ralnovan.assistant.refreshlayout.spinner.IRefreshSpinner;
import app.ralnovan.assistant.refreshlayout.spinner.SpinnerLocation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Refresh state moves from None to PullingToRefresh or ReleaseToRefresh while dragging, then to
 * Refreshing, then to RefreshFinished, and back to None when the closing animation ends.
 * mCurrentSpinnerLocation records which spinner owns the current cycle.
 */
public class UIRefreshLayout extends ViewGroup {
    /**
     * Only the logs guarded by this flag depend on it; the warnings and the animation-start logs
     * are written whatever its value.
     */
    private static final boolean DEBUG = true;
    /**
     * Result codes are passed unchanged by setRefreshingFinished to the spinner's
     * onRefreshFinished, and stopRefreshing always sends RESULT_SUCCESSFULLY.
     */
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_SUCCESSFULLY = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_NO_MORE = 3;
    /**
     * These are lower bounds, not fixed durations, because each animation uses Math.max with the
     * spinner's duration. A spinner asking for 250 ms still gets 400 ms, and one asking for 600 ms
     * gets 600 ms.
     */
    private static final int ANIMATE_TO_TRIGGER_DURATION = 400;
    private static final int ANIMATE_TO_START_DURATION = 400;
    /**
     * One instance is reused and reset on every moveSpinner call, so animation frames and drag
     * events do not allocate a new option each time.
     */
    private final MoveSpinnerOption mMoveSpinnerOption = new MoveSpinnerOption();
    /**
     * Holds the most recently started animator so that onDetachedFromWindow can stop it.
     */
    private ValueAnimator mAnimator;

    /**
     * Marker for the result parameter of setRefreshingFinished; it declares no members and is kept
     * only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RefreshResult {

    }

    /**
     * Content view, found by ensureTarget as a child that is neither a HeaderSpinner nor a
     * FooterSpinner. If several such children exist, the last one scanned wins.
     */
    protected View mTarget;
    private HeaderSpinner mHeaderSpinner;
    private FooterSpinner mFooterSpinner;

    // 0：未指定位置
    private int mCurrentSpinnerLocation = 0;
    /**
     * Y of the previous touch event. Each ACTION_MOVE measures its delta from here and then
     * overwrites it, so the offset builds up from per-event deltas rather than from the
     * ACTION_DOWN point.
     */
    private float mLastTouchY = 0.0F;
    /**
     * Set only by startDragging once a move passes the touch slop, and cleared on down, up and
     * cancel. While it is true, onInterceptTouchEvent steals the gesture from the content.
     */
    private boolean mIsBeingDragged;
    /**
     * Layout rectangles are created once and reused on every layout pass.
     */
    private Rect mTargetRect;
    private Rect mHeaderSpinnerRect;
    private Rect mFooterSpinnerRect;
    /**
     * Scaled system touch slop in pixels; a single move delta must exceed it before a drag begins.
     */
    private int mTouchSlop;
    protected OnRefreshListener mOnRefreshListener;
    private DecelerateInterpolator mDecelerateInterpolator;
    private ViscousFluidInterpolator mViscousFluidInterpolator;
    /**
     * Whether the listener's onRefresh runs when the trigger animation ends. startRefreshing sets
     * it from its notify argument, and resetRefreshState clears it.
     */
    private boolean mNotifyRefreshListener;
    @UIRefreshState
    private int mRefreshState = UIRefreshState.None;
    /**
     * Signed distance the content is pulled. It is positive when pulled down toward the header,
     * negative when pulled up toward the footer, and 0 at rest.
     */
    private float mOverScrollOffset;
    private boolean mIsHeaderSpinnerEnabled = true;
    private boolean mIsFooterSpinnerEnabled = true;
    /**
     * When false, both touch handlers ignore all events while the state is Refreshing, so the
     * spinner cannot be dragged during a refresh.
     */
    private boolean mIsEnableBounceWhenRefreshing;
    private static final String TAG = "UIRefreshLayout";
    /**
     * When true, startRefreshing sets the Refreshing state as the trigger animation starts. When
     * false, the state changes only in mReleaseToRefreshAnimListener after the animation ends.
     */
    private boolean mAllowImmediateRefreshing = true;

    /**
     * 动画移到触发位置结束后的回调
     */
    private Animator.AnimatorListener mReleaseToRefreshAnimListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // notifyRefreshStateChanged ignores a repeated Refreshing, so when immediate
            // refreshing already set the state, this branch is skipped anyway.
            if (!mAllowImmediateRefreshing) {
                //刷新图标已经释放，改变刷新状态与通知刷新图标状态刷新
                notifyRefreshStateChanged(UIRefreshState.Refreshing, mCurrentSpinnerLocation);
            }

            // onRefresh fires only if the cycle actually reached Refreshing; an animation started
            // by releaseDragging with no listener never reaches here.
            if (isRefreshing() && mNotifyRefreshListener && mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh(mCurrentSpinnerLocation);
            }
        }
    };
    /**
     * Used when a drag is released or cancelled without a refresh; it clears state once the offset
     * has returned to 0.
     */
    private SimpleAnimatorListener mAnimateToStartListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            resetRefreshState();
        }
    };
    /**
     * 动画关闭刷新图标
     */
    private Animator.AnimatorListener mCloseSpinnerAnimatorListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            resetRefreshState();
        }
    };

    /**
     * 刷新图标显示当拖拉至可释放状态是否允许立刻开始刷新
     *
     * @param allow 允许立刻刷新
     */
    public void setAllowImmediateRefreshing(boolean allow) {
        mAllowImmediateRefreshing = allow;
    }

    /**
     * 刷新图标显示当拖拉至可释放状态是否允许立刻开始刷新
     *
     * @return 立刻开始刷新
     */
    public boolean isAllowImmediateRefreshing() {
        return mAllowImmediateRefreshing;
    }

    /**
     * Three rules apply before anything changes. A state equal to the current one is ignored, even
     * if the location differs. A location with no spinner only logs a warning. While Refreshing,
     * only RefreshFinished is accepted, so a drag during a refresh that reports PullingToRefresh
     * leaves the state at Refreshing. When a change is accepted, the field is set first and the
     * spinner is told afterward.
     */
    protected void notifyRefreshStateChanged(@UIRefreshState int refreshState, @SpinnerLocation int location) {
        if (mRefreshState == refreshState) {
            return;
        }
        if (DEBUG)
            Log.d(TAG, "notifyRefreshStateChanged: location = " + getLocationName(location) + ", refreshState = "
                    + stateToString(refreshState));
        IRefreshSpinner refreshSpinner = getRefreshSpinner(location);
        if (refreshSpinner == null) {
            Log.w(TAG, "notifyRefreshStateChanged: The spinner is null!->" + getLocationName(location));
            return;
        }
        if (!isRefreshing()) {
            setRefreshState(refreshState);
            refreshSpinner.onRefreshStateChanged(refreshState);
        } else if (refreshState == UIRefreshState.RefreshFinished) {
            //刷新完成
            setRefreshState(refreshState);
            refreshSpinner.onRefreshStateChanged(refreshState);
        }
    }

    /**
     * 是否正在刷新
     *
     * @return true为正在刷新
     */
    public boolean isRefreshing() {
        return mRefreshState == UIRefreshState.Refreshing;
    }

    /**
     * 当前刷新是否已完成
     *
     * @return true为刷新完成状态
     */
    private boolean isRefreshFinished() {
        return mRefreshState == UIRefreshState.RefreshFinished;
    }

    /**
     * 得到当前刷新状态
     *
     * @return 刷新状态
     */
    public int getRefreshState() {
        return mRefreshState;
    }

    /**
     * 设置图标刷新状态
     *
     * @param refreshState 刷新状态
     */
    protected void setRefreshState(@UIRefreshState int refreshState) {
        // Changes only the field and does not notify any spinner; callers that need the spinner
        // updated go through notifyRefreshStateChanged.
        if (mRefreshState != refreshState) {
            mRefreshState = refreshState;
        }
    }

    /**
     * 得到状态识别的状态名
     *
     * @param refreshState 状态
     * @return 状态名
     */
    static String stateToString(@UIRefreshState int refreshState) {
        String stateString;
        switch (refreshState) {
            case UIRefreshState.None:
                stateString = "None";
                break;
            case UIRefreshState.PullingToRefresh:
                stateString = "PULLING_TO_REFRESH";
                break;
            case UIRefreshState.ReleaseToRefresh:
                stateString = "RELEASE_TO_REFRESH";
                break;
            case UIRefreshState.Refreshing:
                stateString = "REFRESHING";
                break;
            case UIRefreshState.RefreshFinished:
                stateString = "REFRESH_FINISHED";
                break;
            default:
                stateString = "Unknown refresh state + " + refreshState;
        }
        return stateString;
    }

    /**
     * 将DIP转换为PIX
     *
     * @param Dp DIP
     * @return PIX
     */
    public static int dp2px(Context context, int Dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * Dp + 0.5f);
    }

    /**
     * Log-only helper; any value other than the four named locations gives the undefined text.
     */
    static String getLocationName(@SpinnerLocation int location) {
        String name;
        switch (location) {
            case SpinnerLocation.LEFT:
                name = "Left";
                break;
            case SpinnerLocation.TOP:
                name = "Top";
                break;
            case SpinnerLocation.RIGHT:
                name = "Right";
                break;
            case SpinnerLocation.BOTTOM:
                name = "Bottom";
                break;
            default:
                name = "Undefined Location!";
        }
        return name;
    }

    /**
     * Every constructor ends in init so that the slop and interpolators are ready before any touch
     * or animation.
     */
    public UIRefreshLayout(Context context) {
        super(context);
        init();
    }

    public UIRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UIRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UIRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 初始化背景、触摸阈值与动画插值器
     */
    private void init() {
        mIsEnableBounceWhenRefreshing = true;
        setBackgroundColor(0xFFCCCCCC);
        ViewConfiguration config = ViewConfiguration.get(getContext());
        mTouchSlop = config.getScaledTouchSlop();
        mDecelerateInterpolator = new DecelerateInterpolator(2);
        mViscousFluidInterpolator = new ViscousFluidInterpolator();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureTarget();
    }

    /**
     * Scans children only while no content view is known. Spinners are picked out by class, and
     * everything else becomes the content. Once mTarget is set, later calls return at once without
     * rescanning, so children added afterward are not sorted into the fields here. Measure,
     * layout, touch handling and startRefreshing all return early when this reports false.
     */
    private boolean ensureTarget() {
        if (mTarget == null) {
            int childCount = getChildCount();

            for (int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                if (child instanceof HeaderSpinner) {
                    mHeaderSpinner = (HeaderSpinner) child;
                } else if (child instanceof FooterSpinner) {
                    mFooterSpinner = (FooterSpinner) child;
                } else {
                    mTarget = child;
                }
            }
        }

        return mTarget != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A running animation is cancelled so its update listener stops moving views after detach.
        // Its end listeners are removed first so none of them runs. The refresh state is then
        // cleared.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        // resetRefreshState also tells the current spinner about None when a refresh or drag was
        // under way, and zeroes the offset.
        resetRefreshState();
    }

    /**
     * 设置刷新监听器
     * @param l 刷新监听器
     */
    public void setOnRefreshListener(OnRefreshListener l) {
        this.mOnRefreshListener = l;
    }



    /**
     * 设置头部刷新图标
     *
     * @param spinner 头部刷新图标
     */
    public void setHeaderSpinner(HeaderSpinner spinner) {
        if (spinner == null || mHeaderSpinner == spinner) {
            return;
        }
        if (mHeaderSpinner != null && mHeaderSpinner.getParent() == this) {
            this.removeView(mHeaderSpinner);
        }
        mHeaderSpinner = spinner;
        if (mHeaderSpinner.getLayoutParams() == null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mHeaderSpinner.setLayoutParams(lp);
        }
        this.addView(mHeaderSpinner);
    }

    /**
     * 设置底部刷新图标
     *
     * @param spinner 底部刷新图标
     */
    public void setFooterSpinner(FooterSpinner spinner) {
        if (spinner == null || mFooterSpinner == spinner) {
            return;
        }
        if (mFooterSpinner != null && mFooterSpinner.getParent() == this) {
            this.removeView(mFooterSpinner);
        }
        mFooterSpinner = spinner;
        if (mFooterSpinner.getLayoutParams() == null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mFooterSpinner.setLayoutParams(lp);
        }
        this.addView(mFooterSpinner);
    }

    /**
     * 是否存在头部刷新图标并允许使用
     * @return true允许使用，false禁用
     */
    private boolean hasHeaderSpinner() {
        return mHeaderSpinner != null && mIsHeaderSpinnerEnabled;
    }

    /**
     * 是否存在底部刷新图标并允许使用
     * @return true允许使用，false禁用
     */
    private boolean hasFooterSpinner() {
        return mFooterSpinner != null && mIsFooterSpinnerEnabled;
    }

    /**
     * 根据位置得到刷新图标
     * 注：不存在或未配置返回null
     *
     * @param location 位置
     * @return 刷新图标, 无对应位置刷新图标返回null
     * @see SpinnerLocation
     */
    @Nullable
    public IRefreshSpinner getRefreshSpinner(@SpinnerLocation int location) {
        if (location == SpinnerLocation.TOP) {
            return mHeaderSpinner;
        } else if (location == SpinnerLocation.BOTTOM) {
            return mFooterSpinner;
        }
        return null;
    }

    /**
     * 重置刷新状态
     */
    protected void resetRefreshState() {
        if (DEBUG) Log.d(TAG, "resetRefreshState: None");
        if (mRefreshState != UIRefreshState.None) {
            setRefreshState(UIRefreshState.None);
            IRefreshSpinner refreshSpinner = getRefreshSpinner(mCurrentSpinnerLocation);
            if (refreshSpinner != null) {
                refreshSpinner.onRefreshStateChanged(UIRefreshState.None);
            }
            mCurrentSpinnerLocation = 0;
        }

        mOverScrollOffset = 0;
        mNotifyRefreshListener = false;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(this.getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!ensureTarget()) {
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int headerSpinnerHeight = 0;

        if (hasHeaderSpinner()) {
            LayoutParams lp = (LayoutParams) mHeaderSpinner.getLayoutParams();
            final int childWidthMeasureSpec = getChildMeasureSpec(
                    widthMeasureSpec,
                    lp.leftMargin + lp.rightMargin,
                    lp.width);
            final int childHeightMeasureSpec = getChildMeasureSpec(
                    heightMeasureSpec,
                    lp.topMargin + lp.bottomMargin,
                    lp.height);
            mHeaderSpinner.measure(this, childWidthMeasureSpec, childHeightMeasureSpec);
            if (isInEditMode()) {
                headerSpinnerHeight += mHeaderSpinner.getMeasuredHeight();
            }
        }

        if (hasFooterSpinner()) {
            LayoutParams lp = (LayoutParams) mFooterSpinner.getLayoutParams();
            final int childWidthMeasureSpec = getChildMeasureSpec(
                    widthMeasureSpec,
                    lp.leftMargin + lp.rightMargin,
                    lp.width);
            final int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                    lp.topMargin + lp.bottomMargin,
                    lp.height);
            mFooterSpinner.measure(this, childWidthMeasureSpec, childHeightMeasureSpec);
            if (isInEditMode()) {
                headerSpinnerHeight += mFooterSpinner.getMeasuredHeight();
            }
        }

        if (mTarget != null) {
            LayoutParams lp = (LayoutParams) mTarget.getLayoutParams();
            final int childHorizontalPadding = paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin;
            final int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                    childHorizontalPadding, lp.width);
            final int childVerticalPadding = paddingTop + paddingBottom
                    + lp.topMargin + lp.bottomMargin
                    + headerSpinnerHeight;
            final int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, childVerticalPadding, lp.height);
            mTarget.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!ensureTarget()) {
            return;
        }

        int maxHeight = getMeasuredHeight();
        if (mTargetRect == null) {
            mTargetRect = new Rect();
        }
        LayoutParams lp = (LayoutParams) mTarget.getLayoutParams();
        mTargetRect.left = getPaddingLeft() + lp.leftMargin;
        mTargetRect.right = mTargetRect.left + mTarget.getMeasuredWidth();
        mTargetRect.top = getPaddingTop() + lp.topMargin;

        if (hasHeaderSpinner()) {
            if (mHeaderSpinnerRect == null) {
                mHeaderSpinnerRect = new Rect();
            }
            LayoutParams headerLp = (LayoutParams) mHeaderSpinner.getLayoutParams();
            final int headerHeight = mHeaderSpinner.getMeasuredHeight();
            mHeaderSpinnerRect.left = headerLp.leftMargin;
            mHeaderSpinnerRect.right = mHeaderSpinnerRect.left + mHeaderSpinner.getMeasuredWidth();
            mHeaderSpinnerRect.top = headerLp.topMargin;
            mHeaderSpinnerRect.bottom = mHeaderSpinnerRect.top + headerHeight;
            if (!mHeaderSpinner.layout(this, mTargetRect, mHeaderSpinnerRect)) {
                //未自行布局且样式为1的图标默认放在内容上方
                if (!isInEditMode() && mHeaderSpinner.getSpinnerStyle() == 1) {
                    mHeaderSpinnerRect.top -= headerHeight;
                    mHeaderSpinnerRect.bottom = mHeaderSpinnerRect.top + headerHeight;
                }
            }
            layoutChild(mHeaderSpinner, mHeaderSpinnerRect);
        }

        if (hasFooterSpinner()) {
            if (mFooterSpinnerRect == null) {
                mFooterSpinnerRect = new Rect();
            }
            LayoutParams footerLp = (LayoutParams) mFooterSpinner.getLayoutParams();
            mFooterSpinnerRect.left = footerLp.leftMargin;
            mFooterSpinnerRect.right = mFooterSpinnerRect.left + mFooterSpinner.getMeasuredWidth();
            // The footer starts at this view's measured height, just below the visible area. For
            // example, height 1000, top margin 0 and a 100 px footer give 1000 to 1100, so it
            // shows only when the offset pulls the content up.
            mFooterSpinnerRect.top = maxHeight + footerLp.topMargin;
            mFooterSpinnerRect.bottom = mFooterSpinnerRect.top + mFooterSpinner.getMeasuredHeight();
            layoutChild(mFooterSpinner, mFooterSpinnerRect);
        }

        mTargetRect.bottom = mTargetRect.top + mTarget.getMeasuredHeight();
        layoutChild(mTarget, mTargetRect);
    }

    /**
     * 布局子元素（包括刷新图标）
     * @param child 子元素
     * @param rect 布局矩形
     */
    private void layoutChild(@NonNull View child, @NonNull Rect rect) {
        child.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 是否允许使用、刷新时是否可拖动，以及内容是否已滚到边界
        if (!isEnabled()
                || (isRefreshing() && !mIsEnableBounceWhenRefreshing)
                || (canTargetScrollUp() && canTargetScrollDown())) {
            return false;
        }

        if (!ensureTarget()) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = ev.getY();
                mIsBeingDragged = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                final float y = ev.getY();
                final float yDiff = (y - mLastTouchY);
                startDragging(yDiff);
                mLastTouchY = y;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                break;
        }

        return mIsBeingDragged;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()
                || (isRefreshing() && !mIsEnableBounceWhenRefreshing)
                || isRefreshFinished()) {
            if (DEBUG)
                Log.w(TAG, "onTouchEvent: mRefreshing = " + isRefreshing() + ", mClosingRefresh = " + isRefreshFinished());
            return false;
        }

        if (!ensureTarget()) {
            Log.w(TAG, "onTouchEvent: mTarget == null .");
            return false;
        }
        // The new offset is the previous offset plus this event's delta. For example, offset 100
        // and a move of +12 px give 112.
        float startOffset = mOverScrollOffset;

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mLastTouchY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();

                final float yDiff = y - mLastTouchY;
                mLastTouchY = y;

                // A drag can also begin here, when a child did not consume the down event and
                // intercept was not used.
                startDragging(yDiff);
                final float distance = startOffset + yDiff;
                if (mIsBeingDragged) {
                    //target滚到边界时不允许越界
                    if ((canTargetScrollDown() && distance < 0) || (canTargetScrollUp() && distance > 0)) {
                        if (distance != 0) {
                            moveSpinner(0, false);
                            return true;
                        }
                    }
                    moveSpinner(distance, false);

                    // 样式为5的图标拖动即开始刷新
                    if (!isRefreshing() && hasHeaderSpinner() && distance > 0
                            && mHeaderSpinner.getSpinnerStyle() == 5) {
                        // With immediate refreshing allowed, the state becomes Refreshing right
                        // away, which stops the footer check below from also starting a refresh on
                        // the same event.
                        startRefreshing(SpinnerLocation.TOP, true);
                    }

                    if (!isRefreshing() && hasFooterSpinner() && distance < 0
                            && mFooterSpinner.getSpinnerStyle() == 5) {
                        startRefreshing(SpinnerLocation.BOTTOM, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP: {
                // The release offset adds the delta since the last move, in the same way that
                // ACTION_MOVE computes it.
                final float yInitialUp = event.getY();
                final float yDiffUp = yInitialUp - mLastTouchY;
                if (mIsBeingDragged) {
                    final float newTop = startOffset + yDiffUp;
                    releaseDragging(newTop);
                    mIsBeingDragged = false;
                }
                break;
            }

            // A cancelled gesture during a refresh snaps back to the trigger offset. Otherwise the
            // offset returns to 0, and the state is reset at the end.
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                if (isRefreshing()) {
                    releaseDragging(startOffset);
                    break;
                }
                animateOffsetToStartPosition(ANIMATE_TO_START_DURATION, mAnimateToStartListener);
                break;
        }

        return true;
    }

    /**
     * Direction -1 asks whether the content can scroll toward its top, that is, whether it is not
     * yet at the top. ListView uses ListViewCompat instead of canScrollVertically.
     */
    private boolean canTargetScrollUp() {
        if (mTarget instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) mTarget, -1);
        }
        return mTarget.canScrollVertically(-1);
    }

    private boolean canTargetScrollDown() {
        if (mTarget instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) mTarget, 1);
        }
        return mTarget.canScrollVertically(1);
    }

    /**
     * Positive yDiff means the finger moved down. A drag starts only if this single event's delta
     * is larger than the slop and the content cannot scroll further toward that edge. Once
     * started, it stays started until the gesture ends.
     */
    private void startDragging(float yDiff) {
        if (mIsBeingDragged) {
            return;
        }
        boolean isPullingDownToRefresh = yDiff > 0;
        if (isPullingDownToRefresh) {
            if (yDiff > mTouchSlop && !canTargetScrollUp()) {
                mIsBeingDragged = true;
            }
        } else {
            if (Math.abs(yDiff) > mTouchSlop && !canTargetScrollDown()) {
                mIsBeingDragged = true;
            }
        }
    }

    /**
     * The header compares the raw offset, and the footer compares absolute values, so the sign of
     * the footer's trigger offset does not matter. For example, with a trigger of 150, an offset
     * of 160 gives ReleaseToRefresh and 120 gives PullingToRefresh. Pulling back under the trigger
     * moves the state back to pulling.
     */
    private void checkRefreshState(float offset) {
        if (offset > 0 && hasHeaderSpinner()) {
            if (offset > mHeaderSpinner.getTriggerOffset()) {
                notifyRefreshStateChanged(UIRefreshState.ReleaseToRefresh, SpinnerLocation.TOP);
            } else {
                notifyRefreshStateChanged(UIRefreshState.PullingToRefresh, SpinnerLocation.TOP);
            }
        }

        if (offset < 0 && hasFooterSpinner()) {
            if (Math.abs(offset) > Math.abs(mFooterSpinner.getTriggerOffset())) {
                notifyRefreshStateChanged(UIRefreshState.ReleaseToRefresh, SpinnerLocation.BOTTOM);
            } else {
                notifyRefreshStateChanged(UIRefreshState.PullingToRefresh, SpinnerLocation.BOTTOM);
            }
        }
    }

    /**
     * State is recomputed only for user drags, not for animation frames, so animations never
     * change the refresh state by themselves. Each spinner's onMoveSpinner reports whether it
     * handled its own movement. If it did not, the header moves with the content only when its
     * style value is 1, but the footer always moves. startMove then applies the collected offsets
     * to the three views.
     */
    protected void moveSpinner(float offset, boolean isAnimating) {
        mOverScrollOffset = offset;
        if (!isAnimating) {
            if (mIsBeingDragged) {
                //标记刷新图标是否处于刷新的状态（与图标状态相互对应通知图标更新视觉（或视图行为））
                checkRefreshState(offset);
            }
        }

        mMoveSpinnerOption.reset();
        mMoveSpinnerOption.setOverScrollOffset(mOverScrollOffset);
        mMoveSpinnerOption.setAnimating(isAnimating);
        mMoveSpinnerOption.setNeedMoveContent(true);
        mMoveSpinnerOption.setContentTranslationOffset(mOverScrollOffset);

        if (hasHeaderSpinner()) {
            mMoveSpinnerOption.setHeaderTranslationOffset(offset);

            // 图标未自行处理移动且样式为1时，随内容一起移动
            if (!mHeaderSpinner.onMoveSpinner(this, mMoveSpinnerOption)
                    && mHeaderSpinner.getSpinnerStyle() == 1) {
                mMoveSpinnerOption.setNeedMoveHeaderSpinner(true);
                mMoveSpinnerOption.setHeaderTranslationOffset(offset);
            }
        }

        if (hasFooterSpinner()) {
            mMoveSpinnerOption.setFooterTranslationOffset(offset);

            if (!mFooterSpinner.onMoveSpinner(this, mMoveSpinnerOption)) {
                mMoveSpinnerOption.setNeedMoveFooterSpinner(true);
                mMoveSpinnerOption.setFooterTranslationOffset(offset);
            }
        }

        mMoveSpinnerOption.startMove(mTarget, mHeaderSpinner, mFooterSpinner);
    }

    /**
     * While refreshing, a release only animates back to the spinner's trigger offset, with no
     * listener, so onRefresh is not called again. Only a release in ReleaseToRefresh starts a
     * refresh, using the spinner on the side the offset points to; refreshingMode stays 0 if
     * neither side matches. Any other state animates back to 0.
     */
    private void releaseDragging(float ofs) {
        mOverScrollOffset = ofs;
        if (isRefreshing()) {
            //刷新状态时
            IRefreshSpinner refreshSpinner = getRefreshSpinner(mCurrentSpinnerLocation);
            if (refreshSpinner != null) {
                animateOffsetToTriggerPosition(refreshSpinner.getTriggerOffset(),
                        refreshSpinner.getAnimateToTriggerDuration(), null);
            }

        } else {
            //拉到释放刷新状态的时候
            if (mRefreshState == UIRefreshState.ReleaseToRefresh) {
                int refreshingMode = 0;
                if (ofs > 0 && hasHeaderSpinner()) {
                    refreshingMode = mHeaderSpinner.getSpinnerLocation();
                    mHeaderSpinner.onPullingReleased(ofs);
                    // The state is already ReleaseToRefresh at this point, so this call is ignored
                    // by the equality check in notifyRefreshStateChanged.
                    notifyRefreshStateChanged(UIRefreshState.ReleaseToRefresh, refreshingMode);
                }

                if (ofs < 0 && hasFooterSpinner()) {
                    refreshingMode = mFooterSpinner.getSpinnerLocation();
                    mFooterSpinner.onPullingReleased(ofs);
                    notifyRefreshStateChanged(UIRefreshState.ReleaseToRefresh, refreshingMode);
                }
                startRefreshing(refreshingMode, true);
            } else {
                //都未触发时，直接滑动到初始位置
                animateOffsetToStartPosition(ANIMATE_TO_START_DURATION, mAnimateToStartListener);
            }
        }
    }

    /**
     * 开始刷新
     *
     * @param refreshSpinnerLocation 刷新图标位置
     * @see SpinnerLocation
     */
    public void startRefreshing(@SpinnerLocation int refreshSpinnerLocation) {
        startRefreshing(refreshSpinnerLocation, true);
    }

    /**
     * 开始刷新
     *
     * @param refreshSpinnerLocation 刷新图标位置
     * @param notify 是否通知刷新监听器
     * @see SpinnerLocation
     */
    public void startRefreshing(@SpinnerLocation int refreshSpinnerLocation, boolean notify) {
        if (!ensureTarget()) {
            return;
        }
        IRefreshSpinner refreshSpinner = getRefreshSpinner(refreshSpinnerLocation);
        if (isRefreshing() || refreshSpinner == null) {
            return;
        }
        mNotifyRefreshListener = notify;
        mCurrentSpinnerLocation = refreshSpinnerLocation;

        float offsetToKeepTriggerPosition = refreshSpinner.getTriggerOffset();
        long animateToTriggerDuration = refreshSpinner.getAnimateToTriggerDuration();
        animateOffsetToTriggerPosition(offsetToKeepTriggerPosition,
                animateToTriggerDuration,
                mReleaseToRefreshAnimListener);
        if (mAllowImmediateRefreshing) {
            //刷新图标显示当拖拉至可释放状态是否允许立刻开始刷新，图标释放后标记为刷新状态时
            notifyRefreshStateChanged(UIRefreshState.Refreshing, refreshSpinnerLocation);
        }
    }

    /**
     * 刷新完成：以成功结果结束刷新，不延迟
     */
    public void stopRefreshing() {
        setRefreshingFinished(RESULT_SUCCESSFULLY, 0);
    }

    /**
     * Frames go through moveSpinner with isAnimating true, so the state is not recomputed. Unlike
     * the return-to-start animation, this one starts even when the offset already equals the
     * target.
     */
    private void animateOffsetToTriggerPosition(float newPos, long duration, Animator.AnimatorListener listener) {
        float oldPos = mOverScrollOffset;
        Log.d(TAG, "animateOffsetToTriggerPosition: [" + oldPos + ", " + newPos + "]");
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(oldPos, newPos);
        valueAnimator.setInterpolator(mDecelerateInterpolator);
        valueAnimator.setDuration(Math.max(ANIMATE_TO_TRIGGER_DURATION, duration));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((float) animation.getAnimatedValue(), true);
            }
        });
        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.start();
        mAnimator = valueAnimator;
    }

    /**
     * 动画回到初始位置
     *
     * @param duration 动画时长
     * @param listener 监听器
     */
    private void animateOffsetToStartPosition(long duration, Animator.AnimatorListener listener) {
        float oldPos = mOverScrollOffset;
        float newPos = 0;
        Log.d(TAG, "animateOffsetToStartPosition: [" + oldPos + ", 0]");
        if (oldPos == 0) {
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(oldPos, newPos);
        valueAnimator.setDuration(Math.max(ANIMATE_TO_START_DURATION, duration));
        valueAnimator.setInterpolator(mViscousFluidInterpolator);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((float) animation.getAnimatedValue(), true);
            }
        });

        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.start();
        mAnimator = valueAnimator;
    }

    /**
     * 结束刷新，并在指定延迟后动画回到初始位置
     *
     * @param refreshResult 刷新结果
     * @param delayMillis 延迟毫秒数
     */
    public void setRefreshingFinished(@RefreshResult int refreshResult, int delayMillis) {
        if (!isRefreshing()) {
            Log.w(TAG, "setRefreshingFinished: isRefreshing() return false!");
            return;
        }
        notifyRefreshStateChanged(UIRefreshState.RefreshFinished, mCurrentSpinnerLocation);
        IRefreshSpinner refreshSpinner = getRefreshSpinner(mCurrentSpinnerLocation);
        if (refreshSpinner != null) {
            // If a drag during the refresh moved the offset away from the trigger offset and the
            // close is delayed, the spinner is animated back to it first.
            if (delayMillis > 0 && mOverScrollOffset != refreshSpinner.getTriggerOffset()) {
                animateOffsetToTriggerPosition(refreshSpinner.getTriggerOffset(), 0,
                        null);
            }
            refreshSpinner.onRefreshFinished(refreshResult);
            // Read before posting so the delayed runnable uses the duration of the spinner that
            // was current at finish time.
            final long animateToStartDuration = refreshSpinner.getAnimateToStartDuration();
            if (delayMillis > 0) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateOffsetToStartPosition(animateToStartDuration, mCloseSpinnerAnimatorListener);
                    }
                }, delayMillis);
            } else {
                animateOffsetToStartPosition(animateToStartDuration, mCloseSpinnerAnimatorListener);
            }
        } else {
            Log.w(TAG, "setRefreshingFinished: Not spinner found at location " + getLocationName(mCurrentSpinnerLocation));
        }
    }

    /**
     * 是否启用头部刷新图标
     *
     * @return true允许使用，false禁用
     */
    public boolean isHeaderSpinnerEnabled() {
        return mIsHeaderSpinnerEnabled;
    }

    /**
     * 设置是否启用头部刷新图标
     *
     * @param headerSpinnerEnabled true允许使用，false禁用
     */
    public void setHeaderSpinnerEnabled(boolean headerSpinnerEnabled) {
        this.mIsHeaderSpinnerEnabled = headerSpinnerEnabled;
    }

    /**
     * 是否启用底部刷新图标
     *
     * @return true允许使用，false禁用
     */
    public boolean isFooterSpinnerEnabled() {
        return mIsFooterSpinnerEnabled;
    }

    /**
     * 设置是否启用底部刷新图标
     *
     * @param footerSpinnerEnabled true允许使用，false禁用
     */
    public void setFooterSpinnerEnabled(boolean footerSpinnerEnabled) {
        this.mIsFooterSpinnerEnabled = footerSpinnerEnabled;
    }

    /**
     * 刷新时处于可下拉的状态
     *
     * @return false不可下拉，true可以下拉
     */
    public boolean isEnableBounceWhenRefreshing() {
        return mIsEnableBounceWhenRefreshing;
    }

    /**
     * 设置刷新时处于可下拉的状态
     *
     * @param enableBounceWhenRefreshing false不可下拉，true可以下拉
     */
    public void setEnableBounceWhenRefreshing(boolean enableBounceWhenRefreshing) {
        this.mIsEnableBounceWhenRefreshing = enableBounceWhenRefreshing;
    }

    /**
     * 刷新监听接口
     */
    public interface OnRefreshListener {
        /**
         * 刷新事件
         *
         * @param location 刷新图标位置
         */
        void onRefresh(@SpinnerLocation int location);
    }

    /**
     * Adds only margin handling; it exists so that every child's params can be cast to this type
     * in measure and layout.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(android.view.ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
