/*
 * UITableView passes its touch events to onInterceptTouchEvent and onTouchEvent, and onDraw, as an
 * item decoration, paints the buttons in the gap the shifted row leaves. On DOWN, the swiper
 * either claims the gesture because a row is open or notes the cell under the finger. A leftward
 * move past the touch slop calls begin, which asks the delegate for actions and measures the
 * buttons. Later moves shift the row, and release performs, snaps open or closes it. While a row
 * closes, mRow is already null but mShownRow keeps its buttons drawn until the animation ends. A
 * new animation cancels the running one through stopAnimator.
 */
package app.ralnovan.assistant.uitableview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

/**
 * Swipe-to-reveal for the rows of a {@link UITableView}: a row dragged to the left slides over
 * its action buttons, drawn underneath it. One row is open at a time; a touch anywhere else
 * closes it. Tapping a button, or a full swipe when the configuration allows it, closes the row
 * and hands the action to the swipe delegate.
 */
class RowSwiper extends RecyclerView.ItemDecoration {

    /**
     * These two fields are checked only when a new swipe starts; a row already open still takes
     * touches after they change.
     */
    boolean mEnabled;
    /**
     * When set, a drag asks the table's parent not to intercept, so the enclosing view does not
     * take the rest of the gesture.
     */
    boolean mDisallowParentIntercept;
    UITableViewDelegate.SwipeDelegate mDelegate;

    private final UITableView mTable;
    /**
     * Distance the finger must move before a move counts as a swipe or a drag.
     */
    private final int mTouchSlop;
    /**
     * Each button is at least 74 dp wide, or as wide as its title plus 15 dp on each side if that
     * is more.
     */
    private final int mButtonMinWidth;
    private final int mButtonPadding;
    private final Paint mButtonPaint = new Paint();
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The row being dragged or standing open; null while none is.
     */
    private View mRow;
    /**
     * Set in begin and passed to the delegate by perform.
     */
    private NSIndexPath mIndexPath;
    /**
     * The row whose buttons are drawn: also a row still sliding shut.
     */
    private View mShownRow;
    private List<SwipeAction> mActions;
    /**
     * One width for each action, in order, summing to mActionsWidth; index 0 is drawn rightmost,
     * at the row's edge.
     */
    private float[] mWidths;
    private float mActionsWidth;
    /**
     * Taken from the configuration. It lets a drag go to the full row width and lets a long swipe
     * perform action 0.
     */
    private boolean mFullSwipe;
    private ValueAnimator mAnimator;

    /**
     * Gesture state: the gesture belongs to the swiper; a row is being dragged; the row that may
     * start a swipe.
     */
    private boolean mOwning;
    private boolean mDragging;
    /**
     * Set on DOWN over a UITableViewCell and dropped once the move turns out vertical or
     * rightward.
     */
    private View mCandidate;
    private float mDownX;
    private float mDownY;
    /**
     * Translation the drag is measured from: the row's current offset when an open row is grabbed,
     * or 0 for a new swipe.
     */
    private float mStartX;

    RowSwiper(UITableView table) {
        mTable = table;
        mTouchSlop = ViewConfiguration.get(table.getContext()).getScaledTouchSlop();
        mButtonMinWidth = DimensionUtils.dp2px(table.getContext(), 74);
        mButtonPadding = DimensionUtils.dp2px(table.getContext(), 15);
        mTextPaint.setColor(ContextCompat.getColor(table.getContext(), R.color.uitableview_color_action_text));
        // Converts sp to pixels with the display metrics, so the button text follows the user's
        // font scale.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                table.getResources().getDisplayMetrics()));
        // Centre alignment lets onDraw pass the button's midpoint as x.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDragging = false;
                mCandidate = null;
                // With a row open, every DOWN is claimed. A DOWN outside the row closes it and is
                // consumed; a DOWN inside stops any animation and resumes from the row's current
                // offset.
                if (mRow != null) {
                    mOwning = true;
                    // Top is inclusive and bottom exclusive, matching the view's bounds.
                    if (y < mRow.getTop() || y >= mRow.getBottom()) {
                        close();
                    } else {
                        stopAnimator();
                        mStartX = mRow.getTranslationX();
                    }
                    return true;
                }
                // New swipes start only while the list is idle, so a touch that stops a fling does
                // not become a swipe.
                if (mEnabled && mDelegate != null && mTable.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    View child = mTable.findChildViewUnder(x, y);
                    if (child instanceof UITableViewCell) {
                        mCandidate = child;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCandidate == null) {
                    break;
                }
                float dx = x - mDownX;
                float dy = y - mDownY;
                // && binds tighter, so this means a vertical move past slop that is larger than
                // the horizontal one, or any rightward move past slop. With a slop of 8, dx -5 and
                // dy 20 drop the candidate, and so does dx +10.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx) || dx > mTouchSlop) {
                    mCandidate = null;
                } else if (-dx > mTouchSlop) {
                    View row = mCandidate;
                    mCandidate = null;
                    if (begin(row)) {
                        mOwning = true;
                        mDragging = true;
                        mStartX = 0;
                        // Measures from here on, so the row does not jump by the slop distance
                        // already moved.
                        mDownX = x;
                        disallowParentIntercept();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCandidate = null;
                break;
        }
        return false;
    }

    boolean onTouchEvent(MotionEvent e) {
        // Without a claimed gesture, events first go through the intercept logic, so a touch that
        // reaches the table directly can still start or close a swipe.
        if (!mOwning && !onInterceptTouchEvent(e)) {
            return false;
        }
        float x = e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mRow == null) {
                    break;
                }
                // Grabbing an open row is not a drag at first; only a move past slop makes it one,
                // and otherwise it stays a tap on the buttons.
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mDownX = x;
                    disallowParentIntercept();
                }
                if (mDragging) {
                    // Clamps the offset between -max and 0. For buttons of 74 and 90 px (164),
                    // without full swipe, a start of -164 plus a further 50 px left gives -214,
                    // clamped to -164. With full swipe, the limit is the row's width.
                    float max = mFullSwipe ? mRow.getWidth() : mActionsWidth;
                    setRowX(mRow, Math.max(-max, Math.min(0, mStartX + x - mDownX)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture ends here whatever follows, so the next DOWN is judged afresh.
                mOwning = false;
                if (mRow == null) {
                    break;
                }
                float shift = -mRow.getTranslationX();
                if (mDragging) {
                    mDragging = false;
                    // Past 60% of the row performs the first action; for a 1080 px row, that means
                    // a shift over 648 px.
                    if (mFullSwipe && shift > mRow.getWidth() * 0.6f) {
                        perform(mActions.get(0));
                    } else if (shift > mActionsWidth / 2) {
                        animateTo(mRow, -mActionsWidth);
                    } else {
                        close();
                    }
                } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                    int index = actionIndexAt(x, shift);
                    if (index >= 0) {
                        perform(mActions.get(index));
                    } else {
                        close();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Makes the row the swiped one if the delegate lets it be swiped and gives it actions.
     */
    private boolean begin(View row) {
        // A null index path refuses the swipe, as does a delegate that says no.
        NSIndexPath indexPath = mTable.indexPathAt(mTable.getChildAdapterPosition(row));
        if (indexPath == null || !mDelegate.canSwipeForCell(mTable, indexPath)) {
            return false;
        }
        SwipeActionsConfiguration configuration = mDelegate.trailingSwipeActions(mTable, indexPath);
        // With no configuration from the delegate, the row gets one destructive delete action,
        // titled by the delegate.
        if (configuration == null) {
            SwipeAction delete = new SwipeAction(UITableViewDelegate.SwipeDelegate.DELETE_ACTION_ID);
            delete.setActionStyle(SwipeAction.STYLE_DESTRUCTIVE);
            delete.setTitle(mDelegate.titleForDeleteSwipeAction(mTable, indexPath));
            configuration = new SwipeActionsConfiguration();
            configuration.addSwipeAction(delete);
        }
        // An empty list of actions refuses the swipe, and the row stays where it is.
        if (configuration.getSwipeActions().isEmpty()) {
            return false;
        }
        // Snaps any row still sliding shut back to 0 before this row takes over.
        reset();
        mRow = row;
        mShownRow = row;
        mIndexPath = indexPath;
        mActions = new ArrayList<>(configuration.getSwipeActions());
        mFullSwipe = configuration.isPerformFirstActionWithFullSwipe();
        mWidths = new float[mActions.size()];
        mActionsWidth = 0;
        for (int i = 0; i < mWidths.length; i++) {
            // At a density of 2, padding is 30 px and the minimum is 148 px. A 60 px title gives
            // max(148, 120) = 148, and a 100 px title gives 160.
            mWidths[i] = Math.max(mButtonMinWidth, mTextPaint.measureText(title(i)) + 2 * mButtonPadding);
            mActionsWidth += mWidths[i];
        }
        return true;
    }

    private String title(int index) {
        CharSequence title = mActions.get(index).getTitle();
        // A null title draws no text and measures 0, so its button gets the minimum width.
        return title == null ? "" : title.toString();
    }

    private void perform(SwipeAction action) {
        NSIndexPath indexPath = mIndexPath;
        // The row starts closing before the delegate is called.
        close();
        mDelegate.didSelectSwipeAction(mTable, action, indexPath);
    }

    private void close() {
        if (mRow != null) {
            View row = mRow;
            // Clearing mRow first marks the row as no longer open, while mShownRow keeps its
            // buttons drawn as it slides back.
            mRow = null;
            animateTo(row, 0);
        }
    }

    /**
     * Closes the open row at once and drops the swipe state.
     */
    void reset() {
        stopAnimator();
        if (mShownRow != null) {
            mShownRow.setTranslationX(0);
        }
        mRow = null;
        mShownRow = null;
        mCandidate = null;
        mDragging = false;
        // Redraws the table, so onDraw stops painting buttons.
        mTable.invalidate();
    }

    /**
     * A row being bound may hold other data now: it closes.
     */
    void onBindRow(View row) {
        // Rows are recycled, so a view bound to new data would otherwise keep the old offset and
        // the old buttons.
        if (row == mShownRow) {
            reset();
        }
    }

    private void animateTo(final View row, final float x) {
        stopAnimator();
        // Starts from the current translation, so an interrupted drag or animation goes on from
        // where the row is.
        mAnimator = ValueAnimator.ofFloat(row.getTranslationX(), x);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRowX(row, (Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when the animation is cancelled. It clears mShownRow only after a
                // close of that same row with no row open since then; an opening animation (x not
                // 0) keeps it.
                if (x == 0 && row == mShownRow && mRow == null) {
                    row.setTranslationX(0);
                    mShownRow = null;
                }
            }
        });
        mAnimator.start();
    }

    private void stopAnimator() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    private void setRowX(View row, float x) {
        row.setTranslationX(x);
        // Decorations are drawn with the table, not the row, so the table must redraw for the
        // buttons to follow the row.
        mTable.invalidate();
    }

    private void disallowParentIntercept() {
        if (mDisallowParentIntercept && mTable.getParent() != null) {
            mTable.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Right edge of button i when the row is shifted left by shift: the first action sits at
     * the row's edge, the buttons share the width shown, and a swipe past them widens the first.
     */
    private float buttonRight(int index, float shift) {
        // While partly revealed, the buttons shrink in proportion. For widths 100 and 60 (160) and
        // a shift of 80, the scale is 0.5: button 0 spans from right to right-50, and button 1
        // from right-50 to right-80.
        float scale = Math.min(1, shift / mActionsWidth);
        float right = mShownRow.getRight();
        for (int i = 0; i < index; i++) {
            // Only button 0 takes the overflow past mActionsWidth. For a shift of 200 with the
            // widths above, button 0 spans from right to right-140.
            right -= mWidths[i] * scale + (i == 0 ? Math.max(0, shift - mActionsWidth) : 0);
        }
        return right;
    }

    private int actionIndexAt(float x, float shift) {
        for (int i = 0; i < mWidths.length; i++) {
            // The right edge is exclusive and the left inclusive; x on the row's content, left of
            // every button, returns -1.
            if (x < buttonRight(i, shift) && x >= buttonRight(i + 1, shift)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Draws nothing when no row is shown, when the shown view is no longer a child of the
        // table, or when it is not shifted left.
        if (mShownRow == null || mShownRow.getParent() != mTable || mShownRow.getTranslationX() >= 0) {
            return;
        }
        float shift = -mShownRow.getTranslationX();
        // Adds translationY, so buttons stay aligned with a row that is moving vertically.
        float top = mShownRow.getTop() + mShownRow.getTranslationY();
        float bottom = mShownRow.getBottom() + mShownRow.getTranslationY();
        // Ascent is negative, so this baseline puts the middle of the text on the middle of the
        // button.
        float textY = (top + bottom - mTextPaint.ascent() - mTextPaint.descent()) / 2;
        for (int i = 0; i < mWidths.length; i++) {
            float right = buttonRight(i, shift);
            float left = buttonRight(i + 1, shift);
            mButtonPaint.setColor(ContextCompat.getColor(mTable.getContext(),
                    mActions.get(i).getActionStyle() == SwipeAction.STYLE_DESTRUCTIVE
                            ? R.color.uitableview_color_action_destructive : R.color.uitableview_color_action_normal));
            canvas.drawRect(left, top, right, bottom, mButtonPaint);
            canvas.save();
            // Clips so a long title does not spill onto the next button while the buttons are
            // squeezed.
            canvas.clipRect(left, top, right, bottom);
            canvas.drawText(title(i), (left + right) / 2, textY, mTextPaint);
            canvas.restore();
        }
    }
}
