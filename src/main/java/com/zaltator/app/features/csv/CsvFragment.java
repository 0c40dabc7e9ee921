/*
 * Screen that lists the entries of the export folder and lets the user start an export or delete
 * files. The navigation bar's Export button starts CsvService. While the fragment is resumed, a
 * local-broadcast receiver waits for the finish action, then re-reads the folder and refreshes the
 * table. mCsvFiles is the one list shared by the data source, the swipe delegate and the delete
 * handler: it is loaded in onActivityCreated, replaced by the receiver and shortened on each
 * successful delete. A null list counts as empty everywhere. Swiping a row asks for confirmation
 * in an action sheet before the file is removed from disk and from the list.
 */
package com.zaltator.app.features.csv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.features.base.BaseFragment;
import com.zaltator.wristbandhrpro.R;

import java.util.ArrayList;

public class CsvFragment extends BaseFragment {

    /**
     * Shows one subtitle row per entry of mCsvFiles. It is hidden whenever the list is null or
     * empty.
     */
    private UITableView mTableView;
    /**
     * Centered message shown in place of the table when there is nothing to list.
     */
    private TextView    mNoDataTv;

    /**
     * Row numbers are used directly as indexes into this list. It may be null when the folder is
     * missing or can't be listed.
     */
    ArrayList<CsvFileInfo> mCsvFiles;

    /**
     * Registered in onResume and unregistered in onPause, so it only hears export completions
     * while the fragment is resumed.
     */
    private final BroadcastReceiver mExportReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (CsvService.ACTION_EXPORT_FINISH.equals(action)) {
                // Re-listing picks up newly created files and the new sizes and times of
                // overwritten ones.
                mCsvFiles = CsvHelper.listAllCsvFiles(context);

                // updateDisplay touches views, so it is run on the UI thread.
                runOnUiThread(() -> updateDisplay());
            }
        }
    };

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
        navigationBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        navigationBar.setTitle(R.string.settings_export_personal_data);
        navigationBar.setFillStatusBar(true);
        navigationBar.setRightButtonTitle(getString(R.string.all_btn_export));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only starts the service. The list is refreshed later, when the finish broadcast
                // arrives.
                exportCsvFiles();
            }
        });
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container,
                                         @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(container.getContext());
        mTableView = new UITableView(getContext());
        mTableView.setTableViewDataSource(onCreateTableViewDataSource());
        mTableView.setTableViewDelegate(mTableViewDelegate);
        // Make left swipe to act.
        mTableView.setSwipeActionEnabled(true);
        // Supplies the delete action's title, its handler and which rows may be swiped.
        mTableView.setSwipeDelegate(mSwipeDelegate);
        mTableView.setDisallowParentInterceptWhenSwiping(true);

        // The table fills the whole frame.
        root.addView(mTableView, -1, -1);

        mNoDataTv = new TextView(getContext());
        mNoDataTv.setTextSize(20);
        mNoDataTv.setText(R.string.csv_no_csv_file);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER;
        // Added after the table, so the FrameLayout draws the message above it.
        root.addView(mNoDataTv, lp);
        // Starts hidden; updateDisplay decides between the message and the table.
        mNoDataTv.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads the first list. After this only the export receiver and successful deletes change
        // mCsvFiles.
        mCsvFiles = CsvHelper.listAllCsvFiles(getContext());
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver never stays registered past the
        // resumed state.
        CsvService.registerExportReceiver(getContext(), mExportReceiver);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        updateDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();
        CsvService.unregisterExportReceiver(getContext(), mExportReceiver);
    }

    /**
     * Chooses the message or the table from the list's size, then reloads the table so the rows
     * match mCsvFiles. For example, deleting the only file leaves size 0, so the message is shown
     * and the hidden table reloads with zero rows.
     */
    final void updateDisplay() {
        if (mCsvFiles == null || mCsvFiles.size() == 0) {
            showNoDataView();
        } else {
            hideNoDataView();
        }

        mTableView.reload();
    }

    private void showNoDataView() {
        // getView() must already exist, which holds once the view has been created. The empty
        // screen takes the table's background color, and hideNoDataView clears it again.
        getView().setBackgroundResource(app.ralnovan.assistant.R.color.uitableview_color_background);
        mNoDataTv.setVisibility(View.VISIBLE);
        mTableView.setVisibility(View.GONE);
    }

    private void hideNoDataView() {
        getView().setBackground(null);
        mNoDataTv.setVisibility(View.GONE);
        mTableView.setVisibility(View.VISIBLE);
    }

    private void exportCsvFiles() {
        CsvService.start(getContext());
    }

    /**
     * Overrides nothing, so the table keeps the delegate's own behavior.
     */
    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
    };

    protected UITableViewDataSource onCreateTableViewDataSource() {
        return new UITableViewDataSource() {
            @Override
            public int numberOfRowsInSection(UITableView tableView, int section) {
                // A null list gives zero rows, so the table can be reloaded before the first load.
                return mCsvFiles == null ? 0 : mCsvFiles.size();
            }

            @Override
            public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
                return UITableViewCell.VIEW_TYPE_SUBTITLE;
            }

            @Override
            public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
                return new UITableViewCell<>(getContext(), viewType);
            }

            @Override
            public void onBindTableViewCell(UITableView tableView,
                                            UITableViewCell cell,
                                            NSIndexPath indexPath) {
                // The section is ignored, so row N is list index N. The title is the file name
                // plus four spaces and the formatted time; the detail line is the full path.
                CsvFileInfo info = mCsvFiles.get(indexPath.row);
                cell.setTitleText(info.fileName + "    " + info.formattedTime());
                cell.setDetailText(info.absolutePath);
            }
        };
    }

    private UITableViewDelegate.SwipeDelegate mSwipeDelegate
            = new UITableViewDelegate.SwipeDelegate() {
        @Override
        public CharSequence titleForDeleteSwipeAction(UITableView view, NSIndexPath indexPath) {
            return getText(R.string.all_Delete);
        }

        @Override
        public void didSelectDeleteSwipeAction(UITableView view, NSIndexPath indexPath) {
            // The file name is inserted into the confirmation text so the user sees which file
            // will go.
            CsvFileInfo info = mCsvFiles.get(indexPath.row);
            String msg = getString(R.string.csv_confirm_to_delete, info.fileName);
            alertToDelete(msg, indexPath);
        }

        @Override
        public boolean canSwipeForCell(UITableView view, NSIndexPath indexPath) {
            // Every row may be swiped to offer the delete action.
            return true;
        }
    };

    /**
     * Builds an action sheet with Yes and Cancel actions; only Yes deletes. The index path
     * captured at swipe time is read again when Yes is tapped.
     */
    public void alertToDelete(String msg, final NSIndexPath indexPath) {
        ActionSheet actionSheet = new ActionSheet(requireContext());
        actionSheet.setMessage(msg);

        actionSheet.addAlertAction(new AlertAction(
                2,
                R.string.all_Yes,
                new ActionHandler() {
                    @Override
                    public void onActionClicked(@NonNull ActionSheet actionSheet,
                                                @NonNull AlertAction action) {
                        CsvFileInfo csvFileInfo = mCsvFiles.get(indexPath.row);
                        String path = csvFileInfo.absolutePath;
                        boolean deleted = CsvHelper.deleteCsvFile(path);
                        // The row is dropped from the list only after the file was actually
                        // deleted, so the list keeps matching the disk. On failure nothing changes
                        // and nothing is shown.
                        if (deleted) {
                            mCsvFiles.remove(indexPath.row);
                            updateDisplay();
                        }
                    }
                })
        );
        actionSheet.addAlertAction(new AlertAction(
                1,
                R.string.all_Cancel,
                null));
        actionSheet.show(true);
    }
}
