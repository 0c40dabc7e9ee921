/*
 * Shows the alarm clocks and schedule reminders in a two-section table, and lets the user add,
 * edit and delete them locally before sending the whole list at once on save. Stored alarm info
 * from the data manager, and later change notifications, rebuild both sections through
 * updateAlarmsModel. Row taps open an editing fragment for a result, and onFragmentResult merges
 * the returned Bundle back into the table model. Each section's trailing "add" row is kept in step
 * by onSectionModelChanged, which tracks its presence in the row model's tag. The right-title
 * button turns the visible rows into a fresh BHAlarmsInfo and hands it to AlarmsDataController,
 * whose save progress comes back as named notifications.
 */
package com.zaltator.app.features.alarms;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.managers.AlarmsDataController;
import com.zaltator.app.ui.fragments.BaseTabFragment;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.managers.BHAlarmSet;
import com.zaltator.protocol.models.BHAlarmsInfo;
import com.zaltator.wristbandhrpro.R;

import java.util.Calendar;
import java.util.Date;

public class BHAlarmsFragment extends BaseTabFragment implements JKVObserver {

    private static final String TAG = "BHAlarmsFragment";

    /**
     * Row-count threshold for both sections; onSectionModelChanged compares it against row counts
     * that may include the add row.
     */
    public static final int MAX_ALARM_CLOCK = 4;
    /**
     * These two codes identify the editor when it is presented, and onFragmentResult uses them to
     * choose the clock or schedule handler.
     */
    public static final int ALARM_TYPE_CLOCK = 0x1000;
    public static final int ALARM_TYPE_SCHEDULE = 0x1001;

    /**
     * Set on every row tap and read back when an editor returns in edit mode, so the edited model
     * can be found again.
     */
    private NSIndexPath mLastSelectedIndexPath;

    private UITableView mTableView;
    private UITableViewModel mTableViewModel;
    /**
     * Shared "add" row models: tag 1 means the row currently sits at the end of its section, and
     * tag 0 means it does not.
     */
    private UITableViewCellModel addClockCellModel;
    private UITableViewCellModel addScheduleCellModel;

    /**
     * Cleared by onFragmentResult so that the next resetAlarmsModelIfNeeds skips one rebuild and
     * keeps the unsaved edits.
     */
    private boolean needsResetAlarmsModel = true;

    private AlarmsDataController mAlarmsDataController;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // The models must exist before the data source and delegate are attached, because both
        // read mTableViewModel.
        mTableView = findViewById(R.id.fragment_alarms_tableView);

        initViewModels();

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());

        mTableView.setSwipeDelegate(mSwipeDelegate);
        mTableView.setSwipeActionEnabled(true);
    }

    private UITableViewDelegate.SwipeDelegate mSwipeDelegate = new UITableViewDelegate.SwipeDelegate() {
        @Override
        public boolean canSwipeForCell(UITableView tableView, NSIndexPath indexPath) {
            UITableViewCellModel model = mTableViewModel.cellModelAtIndexPath(indexPath);
            // Add rows cannot be swiped, so they are never deleted and their tag stays accurate.
            return model != addClockCellModel && model != addScheduleCellModel;
        }

        @Override
        public CharSequence titleForDeleteSwipeAction(UITableView tableView, NSIndexPath indexPath) {
            return getText(R.string.all_Delete);
        }

        @Override
        public void didSelectDeleteSwipeAction(UITableView tableView, final NSIndexPath indexPath) {
            new AlertDialog.Builder(BHAlarmsFragment.this.getContext())
                    .setMessage(R.string.alarm_ConfirmToDeleteClock)
                    .setPositiveButton(R.string.all_Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion changes only the local table; the device is updated only
                            // when the user saves.
                            deleteCell(indexPath);
                        }
                    })
                    .setNegativeButton(R.string.all_Cancel, null)
                    .create().show();
        }
    };

    /**
     * Builds the two empty sections, clocks at index 0 and schedules at index 1; the rest of the
     * class relies on these fixed indexes.
     */
    private void initViewModels() {
        mTableViewModel = new UITableViewModel();

        // Add rows start with tag 0 because neither is placed in a section here;
        // onSectionModelChanged inserts them later.
        addClockCellModel = new UITableViewCellModel();
        addClockCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        addClockCellModel.accessoryType = 3;
        addClockCellModel.setTitleText(getText(R.string.alarm_AddClockRemind));
        addClockCellModel.tag = 0;  // mögliche, diese Zeile bereits dem Abschnitt hinzugefügt wurde

        addScheduleCellModel = new UITableViewCellModel();
        addScheduleCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        addScheduleCellModel.accessoryType = 3;
        addScheduleCellModel.setTitleText(getText(R.string.alarm_AddScheduleRemind));
        addScheduleCellModel.tag = 0;  // mögliche, diese Zeile bereits dem Abschnitt hinzugefügt wurde

        UITableViewSectionModel sectionModel;

        sectionModel = mTableViewModel.appendNewSectionModel();
        sectionModel.setSectionHeaderTitle(getString(R.string.alarm_ClockRemind));
        sectionModel.setSectionFooterTitle(getString(R.string.alarm_ClickSaveTips));

        sectionModel = mTableViewModel.appendNewSectionModel();
        sectionModel.setSectionHeaderTitle(getString(R.string.alarm_ScheduleRemind));
        sectionModel.setSectionFooterTitle(getString(R.string.alarm_ClickSaveTips));
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        // The null check keeps a single controller if the fragment is created again with the field
        // still set.
        if (mAlarmsDataController == null) {
            mAlarmsDataController = new AlarmsDataController(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Observer and notification registration here is undone in onPause, so updates arrive only
        // while the fragment is resumed.
        mAlarmsDataController.start();

        getDataManager().addObserverForKey(this, "AlarmsInfo");

        getDataManager().registerNotificationForSavingAlarms(this);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();

        resetAlarmsModelIfNeeds();
    }

    @Override
    public void onPause() {
        super.onPause();

        mAlarmsDataController.stop();

        getDataManager().removeObserver(this, "AlarmsInfo");

        getDataManager().unregisterNotificationForSavingAlarms(this);
    }

    /**
     * With the flag set, the table is rebuilt from cached alarm info and a fresh read is requested
     * when connected; the result comes back through observeValue. With the flag cleared, one
     * rebuild is skipped and the flag is set back to true for the next appearance.
     */
    private void resetAlarmsModelIfNeeds() {
        if (needsResetAlarmsModel) {
            updateAlarmsModel(getDataManager().alarmsInfo);

            // Without a connection, only the cached data is shown.
            if (BHUartBinder.getInstance().isConnected()) {
                mAlarmsDataController.readAlarmsData();
            }
        } else {
            needsResetAlarmsModel = true;
        }
    }

    @Override
    public void observeValue(Object object, String keyPath, String type) {
        // Ignores callbacks that arrive while the fragment is being removed, so no table or dialog
        // is touched.
        if (isRemoving()) {
            return;
        }

        if (type.equals("com.davergame.util.jkvo.kvo.did.change")) {
            if (keyPath.equals("AlarmsInfo")) {
                BHAlarmsInfo alarmsInfo = (BHAlarmsInfo)object;
                // Observer callbacks may come from another thread, so the table rebuild is posted
                // to the UI thread.
                runOnUiThread(() -> updateAlarmsModel(alarmsInfo));
            }
        }
    }

    @Override
    public void receivedNotification(final String name, Object object) {
        if (isRemoving()) {
            return;
        }

        // Dialogs and toasts need the UI thread. Any name other than the three save states is
        // ignored.
        runOnUiThread(() -> {
            if (name.equals("SAVING_ALARMS")) {
                showProgressWithMessage(R.string.message_SavingSettings);
                return;
            }

            if (name.equals("SAVING_ALARMS_FAILED")) {
                dismissProgressDialog();
                Toast.makeText(mFragActivity, R.string.message_SavingSettingsFailed, Toast.LENGTH_SHORT).show();
                return;
            }

            if (name.equals("SAVING_ALARMS_SUCCESS")) {
                dismissProgressDialog();
                Toast.makeText(mFragActivity, R.string.message_SavingSettingsSuccess, Toast.LENGTH_SHORT).show();
                return;
            }
        });
    }

    /**
     * Rebuilds both sections from alarmsInfo and skips entries marked removed. A null argument
     * leaves the table as it is.
     */
    private void updateAlarmsModel(BHAlarmsInfo alarmsInfo) {
        if (alarmsInfo == null) {
            return;
        }

        UITableViewSectionModel sectionModel = mTableViewModel.getSectionModel(0);
        sectionModel.clear();
        // Clearing the section also drops the add row, so its tag is reset to keep
        // onSectionModelChanged from thinking the row is still there.
        addClockCellModel.tag = 0;

        int counts = alarmsInfo.alarmClocksArray.size();
        for (int i=0; i<counts; i++) {
            BHAlarmsInfo.BHAlarmClockModel clockModel = alarmsInfo.alarmClocksArray.get(i);
            if (clockModel.isRemoved()) {
                continue;
            }

            AlarmClockCellModel cellModel = new AlarmClockCellModel();
            cellModel.enabled = BHAlarmSet.isAlarmEnabled(clockModel.alarmSet);
            cellModel.alarmSet = clockModel.alarmSet;
            // Only hour and minute come from the device; the rest of the Date is today at the
            // current seconds.
            cellModel.date = dateFormHourMinute(clockModel.alarmHour, clockModel.alarmMinute);
            cellModel.alarmContent = clockModel.getAlarmContentString();
            cellModel.ringSet = clockModel.alarmRing;
            cellModel.updateValueText();

            mTableViewModel.getSectionModel(0).addCellModel(cellModel);
        }

        // Runs after the rows are filled, so the add row is appended last, and only when fewer
        // than four clock rows exist.
        onSectionModelChanged(0);

        sectionModel = mTableViewModel.getSectionModel(1);
        sectionModel.clear();
        addScheduleCellModel.tag = 0;

        counts = alarmsInfo.alarmSchedulesArray.size();
        for (int i=0; i<counts; i++) {
            BHAlarmsInfo.BHAlarmScheduleModel clockModel = alarmsInfo.alarmSchedulesArray.get(i);
            if (clockModel.isRemoved()) {
                continue;
            }

            AlarmScheduleCellModel cellModel = new AlarmScheduleCellModel();
            cellModel.ringSet = clockModel.scheduleRing;
            cellModel.scheduleContent = clockModel.getScheduleContentString();
            cellModel.date = clockModel.getDate();
            cellModel.updateValueText();

            mTableViewModel.getSectionModel(1).addCellModel(cellModel);
        }

        onSectionModelChanged(1);

        // A single reload after both sections are rebuilt.
        mTableView.reload();
    }

    /**
     * Copies the visible rows into a freshly constructed BHAlarmsInfo, whose arrays must already
     * hold an entry at each index written, then asks the controller to send it. Progress arrives
     * as SAVING_ALARMS notifications.
     */
    private void saveAlarms() {
        Log.d(TAG, "saveAlarms: startTime = " + System.currentTimeMillis());

        BHAlarmsInfo alarmsInfo = new BHAlarmsInfo();

        int counts = mTableViewModel.numberOfRowsInSection(0);
        // The add row is always the last row when present, so leaving it out of the count keeps
        // the cast below on real alarm rows. For example, 2 clocks plus the add row give 3 rows,
        // and 2 are copied.
        if (addClockCellModel.tag == 1) {
            counts -= 1;
        }
        for (int i=0; i<counts; i++) {
            AlarmClockCellModel cellModel = (AlarmClockCellModel)mTableViewModel.getSectionModel(0).getCellModel(i);
            int[] hourMinute = hourMinuteFromDate(cellModel.date);
            BHAlarmsInfo.BHAlarmClockModel clockModel = alarmsInfo.alarmClocksArray.get(i);
            clockModel.alarmSet = cellModel.alarmSet;
            // HOUR_OF_DAY is 0 to 23 and MINUTE is 0 to 59, so both fit in a byte.
            clockModel.alarmHour = (byte)hourMinute[0];
            clockModel.alarmMinute = (byte)hourMinute[1];
            clockModel.alarmRing = cellModel.ringSet;
            clockModel.setAlarmContents(cellModel.alarmContent);
        }

        counts = mTableViewModel.numberOfRowsInSection(1);
        if (addScheduleCellModel.tag == 1) {
            counts -= 1;
        }
        for (int i=0; i<counts; i++) {
            AlarmScheduleCellModel cellModel = (AlarmScheduleCellModel)mTableViewModel.getSectionModel(1).getCellModel(i);
            BHAlarmsInfo.BHAlarmScheduleModel clockModel = alarmsInfo.alarmSchedulesArray.get(i);
            // Every schedule row is written with scheduleSet = 1.
            clockModel.scheduleSet = 1;
            clockModel.setDate(cellModel.date);
            clockModel.scheduleRing = cellModel.ringSet;
            clockModel.setScheduleContentString(cellModel.scheduleContent);
        }

        Log.d(TAG, "saveAlarms: endTime = " + System.currentTimeMillis());

        // The timestamps around the copy loop are logged only for timing.
        mAlarmsDataController.saveAlarmsData(alarmsInfo);
    }

    /**
     * Removes a row locally, then lets onSectionModelChanged bring back the add row. For example,
     * deleting one of four clocks leaves 3 rows, fewer than four, so the add row is appended.
     */
    private void deleteCell(NSIndexPath indexPath) {
        if (indexPath != null) {
            mTableViewModel.removeCellModel(indexPath);
            onSectionModelChanged(indexPath.section);
            mTableView.reload();
        }
    }

    /**
     * The right-title button is the only path here to saveAlarms.
     */
    @Override
    protected void onRightTitleClicked() {
        saveAlarms();
    }

    // region Edit Alarms

    private void onSectionModelChanged(int section) {
        // Keeps one add row at the end of a section. With tag 0 and fewer than four rows, it is
        // appended. With tag 1 and more than four rows, meaning four alarms plus the add row, it
        // is removed. For example, 3 alarms plus the add row is 4 rows and stays as it is, and
        // adding one more makes 5, which removes the add row.
        if (section == 0) {
            int count = mTableViewModel.numberOfRowsInSection(section);
            if (count < MAX_ALARM_CLOCK && addClockCellModel.tag == 0) {
                mTableViewModel.getSectionModel(section).addCellModel(addClockCellModel);
                addClockCellModel.tag = 1; // Status setzen, Indikator einfügen
                return;
            } else if (count > MAX_ALARM_CLOCK && addClockCellModel.tag == 1) {
                mTableViewModel.getSectionModel(section).removeCellModel(addClockCellModel);
                addClockCellModel.tag = 0; // Status zurücksetzen, kein Indikator mehr einfügen
            }
        } else {
            int count = mTableViewModel.numberOfRowsInSection(section);
            if (count < MAX_ALARM_CLOCK && addScheduleCellModel.tag == 0) {
                mTableViewModel.getSectionModel(section).addCellModel(addScheduleCellModel);
                addScheduleCellModel.tag = 1;
                return;
            } else if (count > MAX_ALARM_CLOCK && addScheduleCellModel.tag == 1) {
                mTableViewModel.getSectionModel(section).removeCellModel(addScheduleCellModel);
                addScheduleCellModel.tag = 0;
            }
        }
    }

    /**
     * Add mode passes no values; the editor result is appended by onClockCallback.
     */
    private void gotoAddAlarmClock() {
        BHClockEditingFragment fragment = new BHClockEditingFragment();
        fragment.requestCode = ALARM_TYPE_CLOCK;
        fragment.editMode = BHClockEditingFragment.EditModeAdd;
        presentFragmentForResult(ALARM_TYPE_CLOCK, fragment);
    }

    /**
     * Edit mode pre-fills the editor from the tapped row, which mLastSelectedIndexPath still
     * points to when the result comes back.
     */
    private void gotoEditAlarmClock(AlarmClockCellModel cellModel) {
        BHClockEditingFragment fragment = new BHClockEditingFragment();
        fragment.requestCode = ALARM_TYPE_CLOCK;
        fragment.editMode = BHClockEditingFragment.EditModeEdit;
        fragment.alarmSet = cellModel.alarmSet;
        fragment.ringSet = cellModel.ringSet;
        fragment.date = cellModel.date;
        fragment.alarmContent = cellModel.alarmContent;
        presentFragmentForResult(ALARM_TYPE_CLOCK, fragment);
    }

    private void gotoAddAlarmSchedule() {
        BHScheduleEditingFragment fragment = new BHScheduleEditingFragment();
        fragment.requestCode = ALARM_TYPE_SCHEDULE;
        fragment.editMode = BHScheduleEditingFragment.EditMode.Add;
        presentFragmentForResult(ALARM_TYPE_SCHEDULE, fragment);
    }

    /**
     * The schedule's content travels in the editor's alarmContent field and comes back under
     * KeyAlarmContent.
     */
    private void gotoEditAlarmSchedule(AlarmScheduleCellModel cellModel) {
        BHScheduleEditingFragment fragment = new BHScheduleEditingFragment();
        fragment.requestCode = ALARM_TYPE_SCHEDULE;
        fragment.editMode = BHScheduleEditingFragment.EditMode.Edit;
        fragment.ringSet = cellModel.ringSet;
        fragment.date = cellModel.date;
        fragment.alarmContent = cellModel.scheduleContent;
        presentFragmentForResult(ALARM_TYPE_SCHEDULE, fragment);
    }

    /**
     * Any editor result, canceled ones included, suppresses the next automatic rebuild, so rows
     * edited but not yet saved survive the return.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        needsResetAlarmsModel = false;
        // A canceled result or a missing Bundle leaves the table unchanged.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            return;
        } else if (requestCode == ALARM_TYPE_CLOCK) {
            onClockCallback(data);
        } else if (requestCode == ALARM_TYPE_SCHEDULE) {
            onScheduleCallback(data);
        }
    }

    /**
     * In edit mode, the returned values overwrite the selected row's model in place and only that
     * row is redrawn. In add mode, a new model goes just before the add row.
     */
    private void onClockCallback(Bundle data) {
        int editMode = data.getInt(BHClockEditingFragment.KeyEditMode);
        byte alarmSet = data.getByte(BHClockEditingFragment.KeyAlarmSet);
        AppUtils.printHexString(alarmSet);
        byte ringSet = data.getByte(BHClockEditingFragment.KeyRingSet);
        long time = data.getLong(BHClockEditingFragment.KeyDate);
        String alarmContent = data.getString(BHClockEditingFragment.KeyAlarmContent);

        AlarmClockCellModel model;

        if (editMode == BHClockEditingFragment.EditModeEdit) {
            // Relies on mLastSelectedIndexPath from the tap that opened this editor.
            model = (AlarmClockCellModel)mTableViewModel.cellModelAtIndexPath(mLastSelectedIndexPath);
        } else {
            model = new AlarmClockCellModel();
        }

        model.alarmSet = alarmSet;
        model.ringSet = ringSet;
        model.date = dateFromLongTime(time);
        model.alarmContent = alarmContent;
        model.updateValueText();

        if (editMode == BHClockEditingFragment.EditModeEdit) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        } else {
            int count = mTableViewModel.numberOfRowsInSection(0);
            // Inserting at count - 1 places the new clock before the trailing add row, which is
            // present because the add row could be tapped.
            mTableViewModel.getSectionModel(0).addCellModel(count - 1, model);
            onSectionModelChanged(0);
            mTableView.reload();
        }
    }

    private void onScheduleCallback(Bundle data) {
        int editMode = data.getInt(BHScheduleEditingFragment.KeyEditMode);
        byte ringSet = data.getByte(BHScheduleEditingFragment.KeyRingSet);
        long time = data.getLong(BHScheduleEditingFragment.KeyDate);
        String alarmContent = data.getString(BHScheduleEditingFragment.KeyAlarmContent);

        AlarmScheduleCellModel model;

        // Unlike the clock path, a missing model in edit mode ends the update without changes.
        if (editMode == BHScheduleEditingFragment.EditMode.Edit) {
            model = (AlarmScheduleCellModel)mTableViewModel.cellModelAtIndexPath(mLastSelectedIndexPath);
            if (model == null) {
                return;
            }
        } else {
            model = new AlarmScheduleCellModel();
        }

        model.date = dateFromLongTime(time);
        model.ringSet = ringSet;
        model.scheduleContent = alarmContent;
        model.updateValueText();

        if (editMode == BHScheduleEditingFragment.EditMode.Edit) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        } else {
            // Same placement as for clocks: the new schedule goes just before the add row, then
            // the add row may be dropped once four schedules exist.
            int count = mTableViewModel.numberOfRowsInSection(1);
            mTableViewModel.getSectionModel(1).addCellModel(count - 1, model);
            onSectionModelChanged(1);
            mTableView.reload();
        }
    }

    /**
     * Turns the epoch milliseconds from the result Bundle back into a Date for the row model.
     */
    private Date dateFromLongTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.getTime();
    }

    /**
     * Sets only hour and minute on the current time, so seconds and milliseconds stay as they are
     * now.
     */
    private Date dateFormHourMinute(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * Reads hour and minute in the default time zone, matching dateFormHourMinute, so the two
     * round-trip.
     */
    private int[] hourMinuteFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        return new int[] {hour, minute};
    }

    // endregion

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_alarms;
    }

    /**
     * Answers every table query from mTableViewModel, so changes to the model take effect on the
     * next reload.
     */
    class MyDataSource extends UITableViewDataSource {

        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
        }

        /**
         * View types are layout resource ids. The two alarm layouts get custom cells, and any
         * other type, such as the add rows' value-1 type, gets a plain cell with a tinted title.
         */
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == R.layout.tableviewcell_alarm_clock) {
                return AlarmClockCell.newInstance(getContext());
            } else if (viewType == R.layout.tableviewcell_alarm_schedule) {
                return AlarmScheduleCell.newInstance(getContext());
            } else {
                UITableViewCell cell = new UITableViewCell(getContext(), viewType);
                // Some plain cell types may have no title view, so it is null-checked before
                // tinting.
                if (cell.getTitleTextView() != null) {
                    cell.getTitleTextView().setTextColor(getColor(R.color.color_titlebar_bg));
                }
                return cell;
            }
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }

    /**
     * Sends a tap to add or edit by section and by whether the tapped model is that section's add
     * row.
     */
    class MyDelegate extends UITableViewDelegate {

        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Stored before the null check, so even an empty tap replaces the previous selection.
            mLastSelectedIndexPath = indexPath;

            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            if (cellModel == null) {
                return;
            }

            // Any section other than 0 is treated as the schedule section, which matches the two
            // sections built in initViewModels.
            if (indexPath.section == 0) {
                if (cellModel == addClockCellModel) {
                    gotoAddAlarmClock();
                } else {
                    gotoEditAlarmClock((AlarmClockCellModel)cellModel);
                }
            } else {
                if (cellModel == addScheduleCellModel) {
                    gotoAddAlarmSchedule();
                } else {
                    gotoEditAlarmSchedule((AlarmScheduleCellModel)cellModel);
                }
            }
        }
    }
}
