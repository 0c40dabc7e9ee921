/*
 * Shows every option of toEditCellModel as a row in one section, allows one selection and
 * preselects the model's current row. On finish, callback writes the last selected row back into
 * toEditCellModel itself and sets an OK result with no extras, so the caller reads the choice from
 * the model it passed in. toEditCellModel must be assigned before the view is created, since
 * initTitleBar and initViewModels both read it.
 */
package com.zaltator.app.ui.fragments.edits;

import android.util.Log;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.ui.views.SelectableCell;
import com.zaltator.app.ui.views.SingleSelectCellModel;
import com.zaltator.wristbandhrpro.R;

public class SingleSelectFragment extends EditTableViewFragment {
    public SingleSelectCellModel toEditCellModel;


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(toEditCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();
        // One row per option, in option order, so a row index equals the option index used by
        // getSelectedRow and setSelectedRow.
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        String[] stringOptions = toEditCellModel.getOptionsArray();
        for(String optionString : stringOptions) {
            UITableViewCellModel selectableCellModel = new UITableViewCellModel();
            selectableCellModel.viewType = R.id.cell_viewType_selectableCell;
            selectableCellModel.accessoryType = -7;
            selectableCellModel.selectionStyle = 0;
            selectableCellModel.setTitleText(optionString);
            sectionModel.addCellModel(selectableCellModel);
        }
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        mTableView.setTableViewDataSource(new MyDataSource());
        // single selection mode
        mTableView.setSelectionMode(1);
        // Section 0 holds all options; the stored row index is preselected there.
        mTableView.presetSelectedCell(new NSIndexPath(0, toEditCellModel.getSelectedRow()));
    }

    @Override
    protected void callback() {
        String TAG = "SingleSelectFragment";
        NSIndexPath selectedIndexPath = mTableView.getLastSelectedIndexPath();
        Log.d(TAG, "callback: "+selectedIndexPath);
        // Only the row is stored; the section is always 0 here.
        toEditCellModel.setSelectedRow(selectedIndexPath.row);
        // -1 is the "OK" result code
        setResult(-1);
    }

    class MyDataSource extends EditTableViewFragment.MTableViewDataSource {

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if(viewType == R.id.cell_viewType_selectableCell) {
                return new SelectableCell(getContext(),viewType);
            }
            return super.createTableViewCell(tableView, viewType);
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Binds each cell straight to its model at the index path.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }
}
