package app.ralnovan.assistant.refreshlayout.spinner;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import app.ralnovan.assistant.refreshlayout.R;
import app.ralnovan.assistant.refreshlayout.UIRefreshLayout;

/**
 * Spinner above the content, revealed by pulling down.
 */
public abstract class HeaderSpinner extends RefreshSpinner {

    public HeaderSpinner(Context context) {
        this(context, null);
    }

    public HeaderSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.array.uirefreshlayout_header_states);
    }

    /**
     * @return true if the spinner set spinnerRect itself; false lets the layout place it above
     * the content
     */
    public boolean layout(@NonNull UIRefreshLayout layout, @NonNull Rect targetRect, @NonNull Rect spinnerRect) {
        return false;
    }

    @Override
    public int getSpinnerLocation() {
        return SpinnerLocation.TOP;
    }

    /**
     * Pulled down past its height, the header is fully shown.
     */
    @Override
    public float getTriggerOffset() {
        return getMeasuredHeight();
    }

    public abstract void onPullingDown(float offset);
}
