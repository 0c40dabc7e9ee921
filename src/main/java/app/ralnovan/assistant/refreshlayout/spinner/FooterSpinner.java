package app.ralnovan.assistant.refreshlayout.spinner;

import android.content.Context;
import android.util.AttributeSet;

import app.ralnovan.assistant.refreshlayout.R;

/**
 * Spinner below the content, revealed by pulling up.
 */
public abstract class FooterSpinner extends RefreshSpinner {

    public FooterSpinner(Context context) {
        this(context, null);
    }

    public FooterSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.array.uirefreshlayout_footer_states);
    }

    @Override
    public int getSpinnerLocation() {
        return SpinnerLocation.BOTTOM;
    }

    /**
     * Negative: the content moves up by the footer's height to show it while loading.
     */
    @Override
    public float getTriggerOffset() {
        return -getMeasuredHeight();
    }

    public abstract void onPullingUp(float offset);
}
