package app.ralnovan.assistant.refreshlayout.spinner;

/**
 * What UIRefreshLayout asks of the spinner at a location.
 */
public interface IRefreshSpinner {

    /**
     * @param state a UIRefreshState value
     */
    void onRefreshStateChanged(int state);

    /**
     * Offset of the content at which a release starts refreshing, and where it is held while
     * refreshing.
     */
    float getTriggerOffset();

    long getAnimateToTriggerDuration();

    long getAnimateToStartDuration();

    /**
     * @param result a UIRefreshLayout.RESULT_* value
     */
    void onRefreshFinished(int result);
}
