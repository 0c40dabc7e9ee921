/*
 * Holds one step of pull-to-refresh movement: an overscroll offset, an animating flag, and a flag
 * with a translation offset each for the content, the header spinner and the footer spinner. A
 * caller fills the fields, then startMove applies them in order: content, then header, then
 * footer. A positive offset reaches the header as a pull down and a negative one reaches the
 * footer as a pull up. While animating, both spinners get the release callback instead. reset
 * clears offsets and move flags but leaves the animating flag as it was.
 */
package app.ralnovan.assistant.refreshlayout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.ralnovan.assistant.refreshlayout.spinner.FooterSpinner;
import app.ralnovan.assistant.refreshlayout.spinner.HeaderSpinner;

public class MoveSpinnerOption {
    /**
     * Signed distance: above zero drives the header, below zero the footer.
     */
    private float mOverScrollOffset;
    private boolean mIsAnimating;

    private boolean mIsNeedMoveHeaderSpinner;
    private float mHeaderTranslationOffset;

    private boolean mIsNeedMoveFooterSpinner;
    private float mFooterTranslationOffset;

    private boolean isNeedMoveContent;
    private float mContentTranslationOffset;

    /**
     * Leaves mIsAnimating untouched, so callers set it separately.
     */
    public void reset() {
        this.mOverScrollOffset = 0;

        this.mIsNeedMoveHeaderSpinner = false;
        this.mHeaderTranslationOffset = 0;

        this.mIsNeedMoveFooterSpinner = false;
        this.mFooterTranslationOffset = 0;

        this.isNeedMoveContent = false;
        this.mContentTranslationOffset = 0;
    }

    public void startMove(@NonNull View contentView, @Nullable HeaderSpinner spinner, @Nullable FooterSpinner footerSpinner) {
        moveContentView(contentView);
        moveHeaderSpinner(spinner);
        moveFooterSpinner(footerSpinner);
    }

    /**
     * The translation applies only when its flag is set. While animating, the spinner gets
     * onReleaseAnimating whatever the offset's sign. Otherwise only a positive offset calls
     * onPullingDown, and zero or negative calls nothing.
     */
    public void moveHeaderSpinner(@Nullable HeaderSpinner spinner) {
        if (spinner != null) {
            if (mIsNeedMoveHeaderSpinner) {
                spinner.setTranslationY(mHeaderTranslationOffset);
            }
            if (isAnimating()) {
                spinner.onReleaseAnimating(mOverScrollOffset);
            } else if (mOverScrollOffset > 0) {
                spinner.onPullingDown(mOverScrollOffset);
            }
        }
    }

    /**
     * Mirror of moveHeaderSpinner: when not animating, only a negative offset calls onPullingUp.
     */
    public void moveFooterSpinner(@Nullable FooterSpinner spinner) {
        if (spinner != null) {
            if (mIsNeedMoveFooterSpinner) {
                spinner.setTranslationY(mFooterTranslationOffset);
            }
            if (isAnimating()) {
                spinner.onReleaseAnimating(mOverScrollOffset);
            } else if (mOverScrollOffset < 0) {
                spinner.onPullingUp(mOverScrollOffset);
            }
        }
    }

    /**
     * Without the flag the content keeps whatever translation it already had.
     */
    public void moveContentView(@NonNull View contentView) {
        if (isNeedMoveContent) {
            contentView.setTranslationY(mContentTranslationOffset);
        }
    }

    public float getOverScrollOffset() {
        return mOverScrollOffset;
    }

    public void setOverScrollOffset(float overScrollOffset) {
        this.mOverScrollOffset = overScrollOffset;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    public void setAnimating(boolean animating) {
        mIsAnimating = animating;
    }

    public boolean isNeedMoveHeaderSpinner() {
        return mIsNeedMoveHeaderSpinner;
    }

    public void setNeedMoveHeaderSpinner(boolean needMoveHeaderSpinner) {
        mIsNeedMoveHeaderSpinner = needMoveHeaderSpinner;
    }

    public float getHeaderTranslationOffset() {
        return mHeaderTranslationOffset;
    }

    public void setHeaderTranslationOffset(float headerTranslationOffset) {
        this.mHeaderTranslationOffset = headerTranslationOffset;
    }

    public boolean isNeedMoveFooterSpinner() {
        return mIsNeedMoveFooterSpinner;
    }

    public void setNeedMoveFooterSpinner(boolean needMoveFooterSpinner) {
        mIsNeedMoveFooterSpinner = needMoveFooterSpinner;
    }

    public float getFooterTranslationOffset() {
        return mFooterTranslationOffset;
    }

    public void setFooterTranslationOffset(float footerTranslationOffset) {
        this.mFooterTranslationOffset = footerTranslationOffset;
    }

    public boolean isNeedMoveContent() {
        return isNeedMoveContent;
    }

    public void setNeedMoveContent(boolean needMoveContent) {
        isNeedMoveContent = needMoveContent;
    }

    public float getContentTranslationOffset() {
        return mContentTranslationOffset;
    }

    public void setContentTranslationOffset(float contentTranslationOffset) {
        this.mContentTranslationOffset = contentTranslationOffset;
    }
}
