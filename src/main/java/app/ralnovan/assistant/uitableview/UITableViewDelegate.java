package app.ralnovan.assistant.uitableview;

import android.support.annotation.Nullable;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

/**
 * Receives the taps on a {@link UITableView}'s rows.
 */
public abstract class UITableViewDelegate {

    public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
    }

    /**
     * Called in single selection mode when a tap selects the row.
     */
    public void onTableViewCellSelected(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
    }

    /**
     * Decides which rows can be swiped to the left and which action buttons that reveals.
     */
    public static abstract class SwipeDelegate {

        /**
         * Id of the delete action the table offers when {@link #trailingSwipeActions} gives none.
         */
        static final int DELETE_ACTION_ID = Integer.MIN_VALUE;

        public boolean canSwipeForCell(UITableView tableView, NSIndexPath indexPath) {
            return false;
        }

        public CharSequence titleForDeleteSwipeAction(UITableView tableView, NSIndexPath indexPath) {
            return tableView.getContext().getText(R.string.uitableview_delete);
        }

        public void didSelectDeleteSwipeAction(UITableView tableView, NSIndexPath indexPath) {
        }

        /**
         * Null offers the single delete action titled by {@link #titleForDeleteSwipeAction}.
         */
        @Nullable
        public SwipeActionsConfiguration trailingSwipeActions(UITableView tableView, NSIndexPath indexPath) {
            return null;
        }

        public void didSelectSwipeAction(UITableView tableView, SwipeAction action, NSIndexPath indexPath) {
            if (action.getActionId() == DELETE_ACTION_ID) {
                didSelectDeleteSwipeAction(tableView, indexPath);
            }
        }
    }
}
