/*
 * Shows the stored AGPS track records in a table built in code, acting as the view for
 * AgpsRecordsPresenter, which supplies the row data, swipe actions and the responses to taps. The
 * presenter is created in onActivityCreated, after the table exists, so the row count and swipe
 * actions return empty results until it is set, while the bind, click and swipe-selection paths
 * expect it to be set. The presenter calls back through reload, alertToDelete, showTrackResult and
 * showRemarkEditor. When the remark editor is opened, its index path is remembered so that
 * onFragmentResult can write the new name into that record and redraw only that row.
 */
package com.zaltator.app.features.agps.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.extension.SportTypeExtension;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.presenters.AgpsRecordsPresenter;
import com.zaltator.app.features.base.BaseFragment;
import com.zaltator.wristbandhrpro.R;

public class AGpsRecordsFragment extends BaseFragment implements AgpsRecordsPresenter.AgpsRecordsView {
    private UITableView mTableView;
    private AgpsRecordsPresenter mRecordsPresenter;
    /**
     * Set only in showRemarkEditor and read only in onFragmentResult. While it is null, editor
     * results are ignored.
     */
    private NSIndexPath mLastSelectedIndexPath;

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.agps_track_history);
        navigationBar.setBackgroundColor(getColor(R.color.color_agps_result_header_bg));
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout parent = new LinearLayout(container.getContext());
        parent.setOrientation(LinearLayout.VERTICAL);
        mTableView = new UITableView(container.getContext());
        mTableView.setContentTopOffset(0);
        mTableView.setTableViewDataSource(onCreateTableViewDataSource());
        mTableView.setTableViewDelegate(onCreateTableViewDelegate());
        mTableView.setSwipeActionEnabled(true);
        mTableView.setSwipeDelegate(onCreateSwipeDelegate());
        mTableView.setDisallowParentInterceptWhenSwiping(true);
        // Both -1 values are ViewGroup.LayoutParams.MATCH_PARENT, so the table fills the whole
        // parent in width and height.
        parent.addView(mTableView, -1, -1);
        return parent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The guard keeps a single presenter if onActivityCreated runs again for this same
        // fragment instance.
        if (mRecordsPresenter == null) {
            mRecordsPresenter = new AgpsRecordsPresenter(getContext(), this);
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();

        // Not null-checked, so this relies on onActivityCreated having already created the
        // presenter.
        mRecordsPresenter.onViewAppeared();
    }

    private UITableViewDataSource onCreateTableViewDataSource() {
        return new UITableViewDataSource() {
            @Override
            public int numberOfRowsInSection(UITableView sender, final int section) {
                // The section argument is ignored. Before the presenter exists the count is 0, so
                // an early load draws an empty list instead of failing.
                return mRecordsPresenter == null ? 0 : mRecordsPresenter.recordsCount();
            }

            @Override
            public int viewTypeForCell(UITableView sender, NSIndexPath indexPath) {
                // Every row uses the subtitle style, which gives the cell the title and detail
                // text that onBindTableViewCell fills.
                return UITableViewCell.VIEW_TYPE_SUBTITLE;
            }

            @Override
            public UITableViewCell createTableViewCell(UITableView sender, int viewType) {
                return new UITableViewCell(getContext(), viewType);
            }

            @Override
            public void onBindTableViewCell(UITableView sender, UITableViewCell cell, NSIndexPath indexPath) {
                // The row index is used directly as the presenter's record position. The presenter
                // formats the title and subtitle, and the icon is picked from the track's sport
                // type.
                final AgpsTrack trackItem = mRecordsPresenter.recordItem(indexPath.row);
                cell.setTitleText(mRecordsPresenter.parseTitle(trackItem));
                cell.setDetailText(mRecordsPresenter.parseSubtitle(trackItem));
                cell.setImageDrawable(SportTypeExtension.getAgpsSportIcon(trackItem.sportType, getContext()));
            }
        };
    }

    private UITableViewDelegate onCreateTableViewDelegate() {
        return new UITableViewDelegate() {
            @Override
            public void onTableViewCellClicked(UITableView sender, UITableViewCell cell, NSIndexPath indexPath) {
                // A tap only forwards the index path. Any screen change happens later, when the
                // presenter calls back on this view.
                mRecordsPresenter.loadTrack(indexPath);
            }
        };
    }

    private UITableViewDelegate.SwipeDelegate onCreateSwipeDelegate() {
        return new UITableViewDelegate.SwipeDelegate() {
            @Override
            @Nullable
            public SwipeActionsConfiguration trailingSwipeActions(UITableView table, NSIndexPath indexPath) {
                // Every row gets the same actions. The result is null before the presenter exists,
                // which the @Nullable return allows.
                return mRecordsPresenter != null ? mRecordsPresenter.getTrailingSwipeActions() : null;
            }

            @Override
            public void didSelectSwipeAction(UITableView table, SwipeAction swipeAction, NSIndexPath indexPath) {
                mRecordsPresenter.performSwipeAction(swipeAction, indexPath);
            }

            @Override
            public boolean canSwipeForCell(UITableView table, NSIndexPath indexPath) {
                // All rows may be swiped; what a swipe offers is decided by trailingSwipeActions.
                return true;
            }
        };
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // All three conditions must hold. A result that is not RESULT_OK, no remembered row, or no
        // data leaves the record untouched.
        if (resultCode == Activity.RESULT_OK && mLastSelectedIndexPath != null && data != null) {
            final String new_mark_name = data.getString("ARGUMENT_MARK_NAME");
            final AgpsTrack item = mRecordsPresenter.recordItem(mLastSelectedIndexPath.row);
            // The in-memory record is changed first, then handed to the presenter. After that only
            // the edited row is redrawn, not the whole table.
            item.name = new_mark_name;
            mRecordsPresenter.onTrackNameUpdated(item);
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    @Override
    public void reload() {
        // A full reload makes the table query the row count again and rebind each cell through the
        // data source above.
        mTableView.reload();
    }

    @Override
    public void alertToDelete(final CharSequence message, final NSIndexPath indexPath) {
        final ActionSheet actionSheet = new ActionSheet(requireContext());
        actionSheet.setMessage(message);
        // Only the Yes action has a handler. It deletes the record at the index path captured when
        // this alert was built, not at whatever is selected later.
        actionSheet.addAlertAction(new AlertAction(2, R.string.all_Yes, new ActionHandler() {
            @Override
            public void onActionClicked(@NonNull ActionSheet actionSheet, @NonNull AlertAction action) {
                mRecordsPresenter.deleteTrackRecord(indexPath, false);
            }
        }));
        // Cancel has no handler, so choosing it never reaches the presenter.
        actionSheet.addAlertAction(new AlertAction(1, R.string.all_Cancel, null));
        actionSheet.show(true);
    }

    @Override
    public void showTrackResult(@NonNull AgpsResultData data) {
        // The result screen is pushed onto the enclosing navigation stack and is built only from
        // the data the presenter passes in.
        requireNavigationFragment().pushFragment(AGpsResultFragment.create(data), true);
    }

    @Override
    public void showRemarkEditor(NSIndexPath indexPath, AgpsTrack track) {
        // Remembered for onFragmentResult. The same row number is also used as the request code
        // for the editor.
        mLastSelectedIndexPath = indexPath;
        RemarkEditorFragment.create(track.startTime, track.name).showForResult(indexPath.row, this);
    }

    /**
     * Hides the support navigation bar; this fragment creates its own navigation bar.
     */
    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        // Asks the base class for a navigation bar, which onNavigationBarCreated then titles and
        // colours.
        return true;
    }
}
