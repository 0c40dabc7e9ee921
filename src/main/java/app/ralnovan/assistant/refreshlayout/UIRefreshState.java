/*
 * IntDef constants for refresh states that lint checks at call sites. RefreshSpinner uses each
 * value as an index into its state text array.
 */
package app.ralnovan.assistant.refreshlayout;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * States a refresh runs through; DefaultRefreshHeader and DefaultRefreshFooter switch on them.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({UIRefreshState.None, UIRefreshState.PullingToRefresh, UIRefreshState.ReleaseToRefresh,
        UIRefreshState.Refreshing, UIRefreshState.RefreshFinished})
public @interface UIRefreshState {
    // The values run 0 to 4 without gaps, matching the positions of the texts in that array.
    int None = 0;
    int PullingToRefresh = 1;
    int ReleaseToRefresh = 2;
    int Refreshing = 3;
    int RefreshFinished = 4;
}
