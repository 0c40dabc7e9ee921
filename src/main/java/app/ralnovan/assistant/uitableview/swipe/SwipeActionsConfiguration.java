package app.ralnovan.assistant.uitableview.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The action buttons of one swiped row. The first action added sits nearest the row's edge.
 */
public class SwipeActionsConfiguration {

    private final List<SwipeAction> mSwipeActions = new ArrayList<>();
    private boolean mPerformFirstActionWithFullSwipe = true;

    public void addSwipeAction(SwipeAction action) {
        mSwipeActions.add(action);
    }

    public List<SwipeAction> getSwipeActions() {
        return mSwipeActions;
    }

    /**
     * Whether swiping the row across most of its width runs the first action.
     */
    public void setPerformFirstActionWithFullSwipe(boolean perform) {
        mPerformFirstActionWithFullSwipe = perform;
    }

    public boolean isPerformFirstActionWithFullSwipe() {
        return mPerformFirstActionWithFullSwipe;
    }
}
