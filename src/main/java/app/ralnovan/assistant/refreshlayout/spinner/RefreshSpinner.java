package app.ralnovan.assistant.refreshlayout.spinner;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ralnovan.assistant.refreshlayout.MoveSpinnerOption;
import app.ralnovan.assistant.refreshlayout.R;
import app.ralnovan.assistant.refreshlayout.UIRefreshLayout;
import app.ralnovan.assistant.refreshlayout.UIRefreshState;

/**
 * What HeaderSpinner and FooterSpinner share: the state field, the defaults UIRefreshLayout asks
 * for and the texts for states and results.
 */
abstract class RefreshSpinner extends FrameLayout implements IRefreshSpinner {

    private static final long ANIMATE_DURATION = 300;

    @UIRefreshState
    protected int mRefreshState = UIRefreshState.None;

    @ArrayRes
    private final int mStateTexts;

    RefreshSpinner(Context context, AttributeSet attrs, int defStyleAttr, @ArrayRes int stateTexts) {
        super(context, attrs, defStyleAttr);
        mStateTexts = stateTexts;
    }

    public void measure(@NonNull UIRefreshLayout layout, int widthMeasureSpec, int heightMeasureSpec) {
        measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 1: the spinner slides with the content; 5: dragging starts refreshing at once.
     */
    public int getSpinnerStyle() {
        return 1;
    }

    @SpinnerLocation
    public abstract int getSpinnerLocation();

    /**
     * @return true if the spinner moved itself; false lets the layout translate it
     */
    public boolean onMoveSpinner(@NonNull UIRefreshLayout layout, @NonNull MoveSpinnerOption option) {
        return false;
    }

    public void onReleaseAnimating(float offset) {
    }

    public abstract void onPullingReleased(float offset);

    @Override
    public long getAnimateToTriggerDuration() {
        return ANIMATE_DURATION;
    }

    @Override
    public long getAnimateToStartDuration() {
        return ANIMATE_DURATION;
    }

    protected CharSequence textForRefreshState(@UIRefreshState int state) {
        return getResources().getTextArray(mStateTexts)[state];
    }

    protected CharSequence textForRefreshResult(@UIRefreshLayout.RefreshResult int result) {
        return getResources().getTextArray(R.array.uirefreshlayout_results)[result];
    }
}
