/*
 * Lets the user switch each weekday on or off and returns the choice as a bit mask. Row i of the
 * single section is paired with BHCommands.weekFlags[i], so the order of MDateUtils.getWeekDays
 * must match that array. When the fragment is created, updateShowing copies weekSet into the
 * switches. When it finishes, callback runs computeWeekSet to copy the switches back into weekSet
 * and returns it in a Bundle under KeyWeekdayRepeat.
 */
package com.zaltator.app.ui.fragments.edits;

import android.os.Bundle;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.utils.MDateUtils;
import com.zaltator.protocol.core.BHCommands;
import com.zaltator.wristbandhrpro.R;

public class BHWeekRepetionFragment extends EditTableViewFragment {

    public static final String KeyWeekdayRepeat = "KeyWeekdatRepeat";

    /**
     * Must hold the starting mask when onFragmentCreated runs, since updateShowing reads it there.
     */
    public byte weekSet = 0x00;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(getText(R.string.alarm_Repeat));
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();
        // All weekday switches go into section 0, the only section, which computeWeekSet and
        // updateShowing index.
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        for(String weekName : MDateUtils.getWeekDays()) {
            SwitchTableViewCellModel cellModel = new SwitchTableViewCellModel();
            cellModel.setTitleText(weekName);
            cellModel.checked = false;
            sectionModel.addCellModel(cellModel);
        }
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        // Keeps an existing data source instead of replacing it if this runs again.
        if(mTableView.getTableViewDataSource() == null) {
            mTableView.setTableViewDataSource(new MyDataSource());
        }
        updateShowing();
    }

    @Override
    protected void callback() {
        computeWeekSet();
        Bundle bundle = new Bundle();
        bundle.putByte(KeyWeekdayRepeat, weekSet);
        // -1 is the "OK" result code
        setResult(-1, bundle);
    }

    private void computeWeekSet() {
        int numberOfRows = mTableViewModel.numberOfRowsInSection(0);
        for(int i=0;i<numberOfRows;i++) {
            SwitchTableViewCellModel cellModel = (SwitchTableViewCellModel)mTableViewModel.getSectionModel(0).getCellModel(i);
            // Each row sets or clears only its own flag, so bits not covered by any row keep their
            // old value; e.g. unchecking row 2 clears weekFlags[2] whatever weekSet held before.
            if(cellModel.checked) {
                weekSet |= BHCommands.weekFlags[i];
            } else {
                weekSet &= ~BHCommands.weekFlags[i];
            }
        }
    }

    private void updateShowing() {
        int numberOfRows = mTableViewModel.numberOfRowsInSection(0);
        for(int i=0;i<numberOfRows;i++) {
            SwitchTableViewCellModel cellModel = (SwitchTableViewCellModel)mTableViewModel.getSectionModel(0).getCellModel(i);
            // Switch states are rebuilt from weekSet, and the reload below makes the cells show
            // them.
            cellModel.checked = checkWeek(BHCommands.weekFlags[i]);
        }
        mTableView.reload(false, false);
    }

    private boolean checkWeek(byte week) {
        // True only when every bit of week is set in weekSet; for a one-bit flag this is a plain
        // bit test.
        return (weekSet&week) == week;
    }

    class MyDataSource extends EditTableViewFragment.MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if(viewType == SwitchTableViewCell.VIEW_TYPE) {
                return new SwitchTableViewCell(getContext(),viewType);
            }
            return super.createTableViewCell(tableView, viewType);
        }
    }
}
