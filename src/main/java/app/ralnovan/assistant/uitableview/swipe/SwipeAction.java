package app.ralnovan.assistant.uitableview.swipe;

/**
 * A button revealed by swiping a table row to the left.
 */
public class SwipeAction {

    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_DESTRUCTIVE = 1;

    private final int mActionId;
    private int mActionStyle = STYLE_NORMAL;
    private CharSequence mTitle;

    public SwipeAction(int actionId) {
        mActionId = actionId;
    }

    public int getActionId() {
        return mActionId;
    }

    /**
     * {@link #STYLE_DESTRUCTIVE} (red) or {@link #STYLE_NORMAL} (grey).
     */
    public void setActionStyle(int actionStyle) {
        mActionStyle = actionStyle;
    }

    public int getActionStyle() {
        return mActionStyle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }
}
