/*
 * Hooks a ViewDragHelper into the FrameLayout's touch handling, or hands touches to FrameLayout
 * when swiping is disabled. A child is captured only in onEdgeDragStarted, and while dragged it
 * moves only horizontally, between 0 and its own width. On release, mFinishing records whether the
 * child settles at its width or back at 0, mSettleRunnable advances the settle one animation frame
 * at a time, and the drag state's return to idle reports finished or reset to every listener.
 * onLayout keeps the dragged child's offset across layout passes.
 */
package app.ralnovan.assistant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A FrameLayout whose topmost visible child can be dragged sideways from a tracked edge. Released
 * past half its width (or flung), the child settles off-screen and the listeners hear
 * onSwipeFinished; otherwise it settles back and they hear onSwipeReset.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        /**
         * A drag from a tracked edge began; the dragged child is already captured.
         */
        void onSwipeStarted(int edgeFlags);

        /**
         * @param fractionShown left / width of the dragged child: 0 in place, 1 swiped away
         */
        void onSwipePositionChanged(@NonNull View capturedView, int left, int top, float fractionShown);

        void onSwipeReset();

        void onSwipeFinished();
    }

    /**
     * Empty implementations, so a listener overrides only the callbacks it needs.
     */
    public static class SimpleSwipeBackListener implements SwipeBackListener {
        @Override
        public void onSwipeStarted(int edgeFlags) {
        }

        @Override
        public void onSwipePositionChanged(@NonNull View capturedView, int left, int top, float fractionShown) {
        }

        @Override
        public void onSwipeReset() {
        }

        @Override
        public void onSwipeFinished() {
        }
    }

    /**
     * A child 1080 px wide released with its left above 540 finishes.
     */
    private static final float FINISH_FRACTION = 0.5f;

    private final ViewDragHelper mDragHelper;
    private final ArrayList<SwipeBackListener> mListeners = new ArrayList<>();
    private boolean mSwipeEnable = true;
    /**
     * Set on each release and read when the drag goes idle; cleared at each new capture so an
     * earlier finished swipe does not carry over.
     */
    private boolean mFinishing;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setSwipeEnable(boolean enable) {
        mSwipeEnable = enable;
    }

    /**
     * @param edgeFlags ViewDragHelper.EDGE_* flags; 1 is the left edge
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        // onEdgeDragStarted fires only for tracked edges and is the only capture path here, so
        // with no flags set nothing can be swiped.
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void addSwipeListener(SwipeBackListener listener) {
        // Duplicates are kept: a listener added twice is called twice.
        mListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        // The helper intercepts only once a drag has captured a child, so taps still reach the
        // children.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipeEnable) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, which the helper needs to
        // follow the drag.
        return true;
    }

    /**
     * Moves the released child one animation frame on, until it has settled.
     */
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            // true means the child is still moving, so the next frame is scheduled. deferCallbacks
            // posts the idle state change instead of delivering it inside this call.
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
            }
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A layout pass during a swipe would put the dragged child back at 0.
        View captured = mDragHelper.getCapturedView();
        // Read before super.onLayout moves the child back to its laid-out position.
        int capturedLeft = captured != null ? captured.getLeft() : 0;
        super.onLayout(changed, left, top, right, bottom);
        if (captured != null) {
            // A child at 300 before layout and 0 after is shifted right by 300.
            captured.offsetLeftAndRight(capturedLeft - captured.getLeft());
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only drags from a tracked edge capture, in onEdgeDragStarted.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // The last child in order draws on top in a FrameLayout, so the topmost visible child
            // is dragged; if no child is visible nothing is captured and no listener is called.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getVisibility() == VISIBLE) {
                    mFinishing = false;
                    mDragHelper.captureChildView(child, pointerId);
                    for (SwipeBackListener listener : mListeners) {
                        listener.onSwipeStarted(edgeFlags);
                    }
                    return;
                }
            }
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A range above 0 lets the helper treat horizontal movement as a drag, and it scales
            // the settle duration.
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Only rightward movement within the width: for width 1080, -20 gives 0 and 1200 gives
            // 1080.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Keeping the current top blocks any vertical movement.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // The width check avoids dividing by 0; left 270 of 1080 gives 0.25.
            float fraction = changedView.getWidth() > 0 ? (float) left / changedView.getWidth() : 0;
            for (SwipeBackListener listener : mListeners) {
                listener.onSwipePositionChanged(changedView, left, top, fraction);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // Any rightward fling faster than the minimum finishes even a short drag; a leftward
            // fling is negative, so position alone decides: left 600 of 1080 finishes, 400
            // returns.
            mFinishing = xvel > mDragHelper.getMinVelocity() || releasedChild.getLeft() > width * FINISH_FRACTION;
            mDragHelper.settleCapturedViewAt(mFinishing ? width : 0, releasedChild.getTop());
            // Starts the frame-by-frame settle driven by mSettleRunnable.
            ViewCompat.postOnAnimation(SwipeBackLayout.this, mSettleRunnable);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // The helper lets go of the captured view only after this call.
            if (state != ViewDragHelper.STATE_IDLE || mDragHelper.getCapturedView() == null) {
                return;
            }
            // Each listener hears exactly one of the two callbacks, chosen by the mFinishing value
            // set at release.
            for (SwipeBackListener listener : mListeners) {
                if (mFinishing) {
                    listener.onSwipeFinished();
                } else {
                    listener.onSwipeReset();
                }
            }
        }
    }
}
