/*
 * Edits a drink reminder across two table sections: an on/off switch, then a start time, an end
 * time and an interval picker in minutes. The caller must assign drinkReminderCellModel before the
 * view is built. initViewModels copies the model's state into the row models. callback copies the
 * edited rows back, rebuilds the model's detail text and reports the result. The data source is
 * attached in onFragmentCreated and supplies the switch and picker cells plus the section header
 * titles.
 */
package com.zaltator.app.ui.fragments.settings;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.res.Units;
import com.zaltator.app.ui.fragments.edits.EditTableViewFragment;
import com.zaltator.app.ui.views.PickerCellModel;
import com.zaltator.app.ui.views.PickerTableViewCell;
import com.zaltator.app.ui.views.TimePickerCellModel;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.managers.PickerOptionsUtils;
import com.zaltator.wristbandhrpro.R;

public class DrinkReminderEditFragment extends EditTableViewFragment {

    public BHSettingsCellModels.DrinkReminderCellModel drinkReminderCellModel;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(drinkReminderCellModel.getTitleText());
    }

    private SwitchTableViewCellModel switchCellModel;
    private TimePickerCellModel startTimeCellModel;
    private TimePickerCellModel endTimeCellModel;
    private PickerCellModel mPickerCellModel;

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        sectionModel.setSectionHeaderTitle(getString(R.string.all_TurnOnOff));
        {
            switchCellModel = new SwitchTableViewCellModel();
            switchCellModel.setTitleText(getText(R.string.settings_Notification));
            switchCellModel.checked = drinkReminderCellModel.enabled;
            sectionModel.addCellModel(switchCellModel);
        }

        sectionModel = mTableViewModel.appendNewSectionModel();
        sectionModel.setSectionHeaderTitle(getString(R.string.settings_notification_period));
        {
            startTimeCellModel = new TimePickerCellModel();
            // The start picker gets minute 0 and the end picker minute 59, matching the minutes
            // DrinkReminderCellModel uses when it rebuilds its Dates from hours.
            startTimeCellModel.setBlockMinute(0);
            startTimeCellModel.setTitleText(getText(R.string.all_StartTime));
            startTimeCellModel.setDate(drinkReminderCellModel.startDate());
            // The 12-hour flag is only passed on from the model; this screen does not change it.
            startTimeCellModel.setIs12Hours(drinkReminderCellModel.isIs12Hours());
            sectionModel.addCellModel(startTimeCellModel);

            endTimeCellModel = new TimePickerCellModel();
            endTimeCellModel.setBlockMinute(59);
            endTimeCellModel.setTitleText(getText(R.string.all_EndTime));
            endTimeCellModel.setDate(drinkReminderCellModel.endDate());
            endTimeCellModel.setIs12Hours(drinkReminderCellModel.isIs12Hours());
            sectionModel.addCellModel(endTimeCellModel);

            mPickerCellModel = new PickerCellModel();
            mPickerCellModel.setTitleText(getString(R.string.settings_interval));
            mPickerCellModel.optionsArray = PickerOptionsUtils.createDrinkIntervalOptions();
            // The interval is matched to an option by its decimal string, e.g. 30 selects the
            // option titled "30".
            mPickerCellModel.setSelectedValues(new String[]{Integer.toString(drinkReminderCellModel.intervalMins)});

            // The minutes unit is looked up with the fragment's context whenever the detail text is
            // built.
            mPickerCellModel.detailValueCreator = cellModel -> {
                // E.g. a selected title of "30" is shown followed by the minutes unit text.
                return cellModel.getSelectedTitles()[0] + Units.Time.minutes(getContext());
            };
            sectionModel.addCellModel(mPickerCellModel);
        }

    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        drinkReminderCellModel.enabled = switchCellModel.checked;
        // Only the hour of each picked time is kept; the model adds minute 0 or 59 back when it
        // builds its Dates, so any other minute is lost.
        drinkReminderCellModel.startHour = CalendarUtils.hourFromDate(startTimeCellModel.getDate());
        drinkReminderCellModel.endHour = CalendarUtils.hourFromDate(endTimeCellModel.getDate());
        // Parses the first selected title back to a number, so the option titles must be plain
        // integers or Integer.valueOf throws NumberFormatException.
        drinkReminderCellModel.intervalMins = Integer.valueOf(mPickerCellModel.getSelectedTitles()[0]);

        // The model has no refreshing setters for these fields, so the text must be rebuilt once
        // all of them are written.
        drinkReminderCellModel.updateValueText();
        setResult(-1);
    }

    /**
     * Switch rows get a SwitchTableViewCell and the picker type gets a PickerTableViewCell, while
     * other types come from the base data source; header titles are the ones set on each section.
     */
    class MyDataSource extends MTableViewDataSource {
        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                return new SwitchTableViewCell(getContext(), viewType);
            }
            if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }
            return super.createTableViewCell(tableView, viewType);
        }
    }
}
