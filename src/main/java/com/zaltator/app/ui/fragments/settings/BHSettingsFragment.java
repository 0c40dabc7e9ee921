/*
 * Builds and drives the wristband settings screen: a table of sections whose cell models mirror
 * the stored user info, a header that shows connection, device name, version and battery, and an
 * optional notification-access reminder. Taps go through MTableViewDelegate, which opens an edit
 * fragment on the same cell model object, runs an action, or asks for notification access. Edit
 * results come back through onFragmentResult and reload only the tapped row. Stored user info
 * flows into the cell models through updateUserModel, once after creation and again on each
 * UserInfo change, and flows back out through saveUserModel when the right title is clicked.
 * Observers and the two controllers are registered in onResume and released in onPause, and
 * needsResetUserModel keeps a returning edit from being overwritten by stored values.
 */
package com.zaltator.app.ui.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ralnovan.ancs.AncsHelper;
import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.features.csv.CsvFragment;
import com.zaltator.app.managers.FMUpgradeController;
import com.zaltator.app.managers.RemoveDeviceController;
import com.zaltator.app.managers.SaveSettingsController;
import com.zaltator.app.ui.fragments.AboutFragment;
import com.zaltator.app.ui.fragments.BaseTabFragment;
import com.zaltator.app.utils.NotificationUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.UartBinderHelper;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.models.BHDeviceInfo;
import com.zaltator.protocol.models.BHUserInfo;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;
import com.zaltator.wristbandhrpro.product.ProductConfig;

import java.util.Calendar;
import java.util.Date;

public class BHSettingsFragment extends BaseTabFragment implements JKVObserver {

    /**
     * Request code for the notification-access request, matched in onActivityResult to refresh the
     * authority row. Its value lies outside the cell tag range 0x1001 to 0x1014, and those tags
     * return through onFragmentResult instead.
     */
    private static final int REQUEST_CODE_AUTHORITY = 0x1507;

    /**
     * Restricts annotated ints to the tags listed here, so lint can flag an arbitrary int passed
     * where a cell tag is expected.
     */
    @IntDef(value = {
            CellTags.CellTagsBase,
            CellTags.CellTagsHoursSystem,
            CellTags.CellTagsUnit,
            CellTags.CellTagsWalkStride,
            CellTags.CellTagsRunStride,
            CellTags.CellTagsStepGoal,
            CellTags.CellTagsCallRemind,
            CellTags.CellTagsMessageRemind,
            CellTags.CellTagsSedentaryRemind,
            CellTags.CellTagsHighHeartRemind,
            CellTags.CellTagsLowHeartRemind,
            CellTags.CellTagsNotifyAuthority,
            CellTags.CellTagsRestingHeartMonitor,
            CellTags.CellTagsRollToLight,
            CellTags.CellTagsDrinkReminder,
            CellTags.CellTagsRemoveDevice,
            CellTags.CellTagsUpgradeFirmware,
            CellTags.CellTagsExportCsv,
            CellTags.CellTagsDeleteUserData,
            CellTags.CellTagsAbout,
            CellTags.CellTagsTempUnit,
    })
    public @interface CellTags {
        // Each tag is CellTagsBase plus a distinct offset from 1 to 20. The declaration order does
        // not follow the offsets, so a new tag needs an unused offset rather than the next one in
        // the list. Tags identify a cell in the click switch and also serve as request codes for
        // the edit fragments, so they must stay unique.
        int CellTagsBase = 0x1000;

        int CellTagsHoursSystem = CellTagsBase + 1;
        int CellTagsUnit = CellTagsBase + 2;
        // The temperature unit uses offset 18 although it is declared third. No case in the click
        // switch handles it, because saveUserModel reads its switch state directly.
        int CellTagsTempUnit = CellTagsBase + 18;
        int CellTagsWalkStride = CellTagsBase + 3;
        int CellTagsRunStride = CellTagsBase + 4;
        int CellTagsStepGoal = CellTagsBase + 5;

        int CellTagsCallRemind = CellTagsBase + 6;
        int CellTagsMessageRemind = CellTagsBase + 7;
        int CellTagsSedentaryRemind = CellTagsBase + 8;
        int CellTagsHighHeartRemind = CellTagsBase + 9;
        int CellTagsLowHeartRemind = CellTagsBase + 10;
        // Offset 16. This tag starts the notification-access request instead of opening an edit
        // fragment.
        int CellTagsNotifyAuthority = CellTagsBase + 16;
        int CellTagsRestingHeartMonitor = CellTagsBase + 11;
        int CellTagsRollToLight = CellTagsBase + 12;
        int CellTagsDrinkReminder = CellTagsBase + 17;
        int CellTagsRemoveDevice = CellTagsBase + 13;
        int CellTagsUpgradeFirmware = CellTagsBase + 14;
        int CellTagsAbout = CellTagsBase + 15;
        int CellTagsExportCsv = CellTagsBase + 19;
        int CellTagsDeleteUserData = CellTagsBase + 20;
    }

    /**
     * Turns a tap into an action based on the tapped cell's tag. The index path is stored first so
     * that onFragmentResult can reload exactly this row later. Each cast assumes initViewModels
     * paired the tag with that model class. Pairing a tag with a different model type would throw
     * ClassCastException here.
     */
    class MTableViewDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            final @CellTags int tag = cellModel.tag;
            switch (tag) {
                // Both stride tags share one editor. The cell's own tag becomes the request code,
                // so the running stride returns under CellTagsRunStride.
                case CellTags.CellTagsWalkStride:
                case CellTags.CellTagsRunStride: {
                    gotoStrideEditFragment((BHSettingsCellModels.StrideCellModel) cellModel);
                } break;
                case CellTags.CellTagsStepGoal: {
                    gotoGoalEditFragment((BHSettingsCellModels.GoalCellModel) cellModel);
                } break;

                // The three plain reminders share RemindEditFragment. The heart alerts below use
                // their own editor because their model class differs.
                case CellTags.CellTagsCallRemind:
                case CellTags.CellTagsMessageRemind:
                case CellTags.CellTagsSedentaryRemind: {
                    gotoRemindEditFragment((BHSettingsCellModels.RemindCellModel) cellModel);
                } break;

                case CellTags.CellTagsHighHeartRemind:
                case CellTags.CellTagsLowHeartRemind: {
                    gotoHeartRemindEdit((BHSettingsCellModels.HeartRemindCellModel) cellModel);
                } break;

                // Opens the system request for notification access. The answer arrives in
                // onActivityResult, not onFragmentResult.
                case CellTags.CellTagsNotifyAuthority:
                    BHSettingsFragment.this.requestAncsPermission();
                    break;
                case CellTags.CellTagsRestingHeartMonitor:
                case CellTags.CellTagsRollToLight: {
                    gotoFuncEditFragment((BHSettingsCellModels.FunctionSwitchCellModel) cellModel);
                } break;

                case CellTags.CellTagsDrinkReminder:
                    gotoDrinkReminderEdit((BHSettingsCellModels.DrinkReminderCellModel) cellModel);
                    break;
                // Removal is handled by the controller created in onFragmentCreated, so this
                // relies on that method having run.
                case CellTags.CellTagsRemoveDevice: {
                    mRemoveDeviceController.tryingRemoveDevice();
                } break;

                // Needs a live connection. checkFMVersion shows a toast and returns when there is
                // none.
                case CellTags.CellTagsUpgradeFirmware: {
                    checkFMVersion();
                } break;

                case CellTags.CellTagsAbout: {
                    // About and CSV export are pushed without a request code, so their return
                    // never reaches the reload switch in onFragmentResult.
                    presentFragment(new AboutFragment());
                } break;

                case CellTags.CellTagsExportCsv: {
                    presentFragment(new CsvFragment());
                } break;

                // Deletion goes through a confirmation sheet first and never deletes on the tap
                // itself.
                case CellTags.CellTagsDeleteUserData:
                    alertToDeleteUserData();
                    break;
                // The hour, metric and temperature switches land here. Their state changes are
                // taken from the switch models, not from row taps.
                default:
                    break;
            }
        }
    }

    /**
     * Answers every layout question straight from mTableViewModel, so the table shows whatever
     * initViewModels built. There are no separate row lists to keep in step.
     */
    class MTableViewDataSource extends UITableViewDataSource {
        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        /**
         * Only two cell classes are created: a switch cell for SwitchTableViewCell.VIEW_TYPE, and
         * the plain cell for any other view type, including the value1 type used by the
         * notification row.
         */
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int cellViewType) {
            if (cellViewType == SwitchTableViewCell.VIEW_TYPE) {
                return new SwitchTableViewCell(getContext(), cellViewType);
            }
            return new UITableViewCell(getContext(), cellViewType);
        }

        /**
         * Binding hands the cell the current model object. A model field changed elsewhere
         * therefore appears once its row is reloaded.
         */
        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }

    private UITableView mTableView;
    /**
     * Sections in build order: 0 personal, 1 sport, 2 reminders, 3 switches, 4 device operation, 5
     * about. The fixed index paths in onHoursSystemChanged and onUnitChanged depend on this order.
     */
    private UITableViewModel mTableViewModel;

    /**
     * Starts true so the first delayed check loads the stored user info. onFragmentResult sets it
     * false to skip exactly one reload, and resetUserModelIfNeeds then sets it back to true.
     */
    private boolean needsResetUserModel = true;

    /**
     * Last result of the notification-authority check. updateAncsReminderVisibility reads it to
     * hide the reminder once access is granted.
     */
    private boolean isAncsEnabled = false;
    /**
     * Kept so its row can be found with indexPathForCellModel after the permission screen returns.
     */
    private UITableViewCellModel mMonitoringNotificationCellModel;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_settings;
    }

    /**
     * Looks up the header views, builds the table models and installs the click delegate.
     * onFragmentCreated reads mTableView and the header views, so it relies on this method having
     * run first.
     */
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mScanButton = findViewById(R.id.fragment_settings_scanButton);
        // A tap opens ScanningFragment. updateConnectState shows this button only on disconnect.
        mScanButton.setOnClickListener(view -> searchDevice());

        mDeviceInfoView = findViewById(R.id.fragment_settings_deviceInfoView);
        mDeviceNameTV = findViewById(R.id.fragment_settings_deviceNameTV);
        mDeviceVersionTV = findViewById(R.id.fragment_settings_deviceVersionTV);
        mBatterLevelImageView = findViewById(R.id.fragment_settings_batteryLevelImageView);
        mTableView = findViewById(R.id.fragment_settings_tableview);
        // The reminder layout stays a stub until updateAncsReminderVisibility first needs to show
        // it.
        mAncsReminderStub = findViewById(R.id.viewStub_ancs_reminder);
        // Models are built before the delegate is set, because the delegate reads mTableViewModel
        // on every tap.
        initViewModels();
        mTableView.setTableViewDelegate(new MTableViewDelegate());
    }

    /**
     * Creates the six sections and their cell models with default values. These defaults show
     * until resetUserModelIfNeeds or a UserInfo notification runs updateUserModel. Two groups of
     * cells exist only when ProductConfig.isAbyxFlavor() is true. Both are appended at the end of
     * their section, so no earlier row moves, but the switches and device-operation sections grow.
     */
    private void initViewModels() {
        mTableViewModel = new UITableViewModel();
        // UITableViewSectionModel
        UITableViewSectionModel sectionModel1 = mTableViewModel.appendNewSectionModel();
        sectionModel1.setSectionHeaderTitle(getText(R.string.settings_PersonalSetting));
        {
            // UITableViewCellModel
            hoursCellModel = new SwitchTableViewCellModel();
            hoursCellModel.tag = CellTags.CellTagsHoursSystem;
            hoursCellModel.setTitleText(getText(R.string.settings_24HourTime));
            // The switch and its mirror flag start equal, so the listener below calls
            // onHoursSystemChanged only on a real change.
            hoursCellModel.checked = true;
            is24HoursSystem = true;
            hoursCellModel.onCheckedValueChangedListener = new SwitchTableViewCellModel.OnCheckedValueChangedListener() {
                @Override
                public void onCheckedValueChanged(SwitchTableViewCellModel model) {
                    // Compares against the mirrored flag, so a call that leaves the value
                    // unchanged does nothing. updateUserModel sets flag and switch together, which
                    // keeps this guard accurate.
                    if (is24HoursSystem != model.checked) {
                        is24HoursSystem = model.checked;
                        onHoursSystemChanged();
                    }
                }
            };
            sectionModel1.addCellModel(hoursCellModel);
        }

        {
            // UITableViewCellModel
            unitCellModel = new SwitchTableViewCellModel();
            unitCellModel.tag = CellTags.CellTagsUnit;
            unitCellModel.setTitleText(getText(R.string.settings_MetricUnits));
            unitCellModel.checked = true;
            isMetric = true;
            unitCellModel.onCheckedValueChangedListener = new SwitchTableViewCellModel.OnCheckedValueChangedListener() {
                @Override
                public void onCheckedValueChanged(SwitchTableViewCellModel model) {
                    // Same guard as the hour switch. onUnitChanged runs only when metric actually
                    // flips, for example from true to false, which puts both strides into imperial
                    // display.
                    if (isMetric != model.checked) {
                        isMetric = model.checked;
                        onUnitChanged();
                    }
                }
            };
            sectionModel1.addCellModel(unitCellModel);
        }
        {
            // The temperature switch has no listener. Its checked state is read only at save time,
            // where checked means Celsius and unchecked becomes setFahrenheitEnabled(true).
            tempCellModel = new SwitchTableViewCellModel();
            tempCellModel.tag = CellTags.CellTagsTempUnit;
            tempCellModel.setTitleText(getString(R.string.settings_celsius));
            tempCellModel.checked = true;
            sectionModel1.addCellModel(tempCellModel);
        }


        // UITableViewSectionModel
        UITableViewSectionModel sectionModel2 = mTableViewModel.appendNewSectionModel();
        sectionModel2.setSectionHeaderTitle(getString(R.string.settings_Sport));
      {
            // Walking stride defaults to 55 and running stride to 90, in the metric unit. The
            // three unit strings let the model show either centimetres or feet and inches.
            walkStrideCellModel = new BHSettingsCellModels.StrideCellModel();
            walkStrideCellModel.tag = CellTags.CellTagsWalkStride;
            walkStrideCellModel.setTitleText(getText(R.string.settings_WalkingStride));
            walkStrideCellModel.strideMetric = 55;
            walkStrideCellModel.metricUnit = getString(R.string.unit_length_cm);
            walkStrideCellModel.footUnit = getString(R.string.unit_length_ft);
            walkStrideCellModel.inchUnit = getString(R.string.unit_length_in);
            sectionModel2.addCellModel(walkStrideCellModel);
        }

        {
            runStrideCellModel = new BHSettingsCellModels.StrideCellModel();
            runStrideCellModel.tag = CellTags.CellTagsRunStride;
            runStrideCellModel.setTitleText(getText(R.string.settings_RunningStride));
            runStrideCellModel.strideMetric = 90;
            runStrideCellModel.metricUnit = getString(R.string.unit_length_cm);
            runStrideCellModel.footUnit = getString(R.string.unit_length_ft);
            runStrideCellModel.inchUnit = getString(R.string.unit_length_in);

            sectionModel2.addCellModel(runStrideCellModel);
        }

        {
            // Step goal defaults to 8000 steps. The ring setting 0x21 is replaced by the stored
            // stepsReachRing in updateUserModel.
            stepGoalCellModel = new BHSettingsCellModels.GoalCellModel();
            stepGoalCellModel.tag = CellTags.CellTagsStepGoal;
            stepGoalCellModel.setTitleText(getText(R.string.settings_StepsGoal));
            stepGoalCellModel.goalValue = 8000;
            stepGoalCellModel.goalUnit = getString(R.string.unit_steps);
            stepGoalCellModel.goalRingSet = 0x21;
            sectionModel2.addCellModel(stepGoalCellModel);
        }


        // UITableViewSectionModel
        UITableViewSectionModel sectionModel3 = mTableViewModel.appendNewSectionModel();
        sectionModel3.setSectionHeaderTitle(getString(R.string.settings_Reminders));
      {
            // The three reminders share one model class and one editor. Each starts enabled with
            // ring setting 0x21 until stored values are loaded.
            callRemindCellModel = new BHSettingsCellModels.RemindCellModel();
            callRemindCellModel.tag = CellTags.CellTagsCallRemind;
            callRemindCellModel.setTitleText(getText(R.string.settings_PhoneCall));
            callRemindCellModel.disableText = getString(R.string.settings_disabled);
            callRemindCellModel.enabled = true;
            callRemindCellModel.ringSet = 0x21;

            sectionModel3.addCellModel(callRemindCellModel);
        }

        {
            messageRemindCellModel = new BHSettingsCellModels.RemindCellModel();
            messageRemindCellModel.tag = CellTags.CellTagsMessageRemind;
            messageRemindCellModel.setTitleText(getText(R.string.settings_Message));
            messageRemindCellModel.disableText = getString(R.string.settings_disabled);
            messageRemindCellModel.enabled = true;
            messageRemindCellModel.ringSet = 0x21;
            sectionModel3.addCellModel(messageRemindCellModel);
        }

        {
            sedentaryRemindCellModel = new BHSettingsCellModels.RemindCellModel();
            sedentaryRemindCellModel.tag = CellTags.CellTagsSedentaryRemind;
            sedentaryRemindCellModel.setTitleText(getText(R.string.settings_Sedentary));
            sedentaryRemindCellModel.disableText = getString(R.string.settings_disabled);
            sedentaryRemindCellModel.enabled = true;
            sedentaryRemindCellModel.ringSet = 0x21;
            sectionModel3.addCellModel(sedentaryRemindCellModel);
        }

        {
            // Only the high-heart cell sets hasRingSet. Both heart cells later take their ring
            // value from the single shared heartRemindRing field. The high alert defaults to 160
            // bpm.
            highHeartRemindCellModel = new BHSettingsCellModels.HeartRemindCellModel();
            highHeartRemindCellModel.tag = CellTags.CellTagsHighHeartRemind;
            highHeartRemindCellModel.setTitleText(getText(R.string.settings_HeartRateAlert));
            highHeartRemindCellModel.heartRate = 160;
            highHeartRemindCellModel.heartUnit = getString(R.string.unit_bpm);
            highHeartRemindCellModel.disableText = getString(R.string.settings_disabled);
            highHeartRemindCellModel.ringSet = 0x21;
            highHeartRemindCellModel.hasRingSet = true;
            sectionModel3.addCellModel(highHeartRemindCellModel);
        }

        {
          // The low alert defaults to 95 bpm. Its enable flag is saved together with the high
          // alert's through one setHeartRemindEnabled call.
          lowHeartRemindCellModel = new BHSettingsCellModels.HeartRemindCellModel();
          lowHeartRemindCellModel.tag = CellTags.CellTagsLowHeartRemind;
          lowHeartRemindCellModel.setTitleText(getText(R.string.settings_HeartRateLowerAlert));
          lowHeartRemindCellModel.heartRate = 95;
          lowHeartRemindCellModel.heartUnit = getString(R.string.unit_bpm);
          lowHeartRemindCellModel.disableText = getString(R.string.settings_disabled);
          sectionModel3.addCellModel(lowHeartRemindCellModel);
        }

        {
            // Shows whether notification access is granted. updateNotificationMonitoringAuthority
            // has to run after the model exists, because it writes the detail text into it. The
            // same call also sets isAncsEnabled and the reminder's visibility.
            mMonitoringNotificationCellModel = new UITableViewCellModel();
            mMonitoringNotificationCellModel.tag = CellTags.CellTagsNotifyAuthority;
            mMonitoringNotificationCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            mMonitoringNotificationCellModel.accessoryType = 3;
            mMonitoringNotificationCellModel.setTitleText(getText(R.string.settings_NotificationAccess));
            updateNotificationMonitoringAuthority();
            sectionModel3.addCellModel(mMonitoringNotificationCellModel);
        }

        // UITableViewSectionModel
        UITableViewSectionModel sectionModel4 = mTableViewModel.appendNewSectionModel();
        sectionModel4.setSectionHeaderTitle(getString(R.string.settings_Switches));
        {
            // Resting heart and roll-to-light each hold an on/off flag plus an hour window, and
            // both open FuncSwitchEditFragment.
            restingHeartCellModel = new BHSettingsCellModels.FunctionSwitchCellModel();
            restingHeartCellModel.tag = CellTags.CellTagsRestingHeartMonitor;
            restingHeartCellModel.setTitleText(getText(R.string.settings_RestingHeartRateMonitor));
            restingHeartCellModel.enabled = true;
            restingHeartCellModel.disableText = getString(R.string.settings_disabled);
            sectionModel4.addCellModel(restingHeartCellModel);
        }

      {
            rollToLightCellModel = new BHSettingsCellModels.FunctionSwitchCellModel();
            rollToLightCellModel.tag = CellTags.CellTagsRollToLight;
            rollToLightCellModel.setTitleText(getText(R.string.settings_RollToLight));
            rollToLightCellModel.enabled = true;
            rollToLightCellModel.disableText = getString(R.string.settings_disabled);
            sectionModel4.addCellModel(rollToLightCellModel);
        }

        // The drink reminder exists only in this flavor. Otherwise mDrinkReminderCellModel stays
        // null, so every other use of it is wrapped in the same isAbyxFlavor check.
        if (ProductConfig.isAbyxFlavor()) {
            mDrinkReminderCellModel = new BHSettingsCellModels.DrinkReminderCellModel();
            mDrinkReminderCellModel.tag = CellTags.CellTagsDrinkReminder;
            mDrinkReminderCellModel.setTitleText(getString(R.string.settings_drink_reminder));
            mDrinkReminderCellModel.disableText = getString(R.string.settings_disabled);

            sectionModel4.addCellModel(mDrinkReminderCellModel);
        }
        // UITableViewSectionModel
        UITableViewSectionModel sectionModel5 = mTableViewModel.appendNewSectionModel();
        sectionModel5.setSectionHeaderTitle(getText(R.string.settings_DeviceOperation));
        {
            // Remove-device and firmware rows carry no state. A tap calls the remove controller or
            // checkFMVersion.
            UITableViewCellModel removeDeviceCellModel = new UITableViewCellModel();
            removeDeviceCellModel.tag = CellTags.CellTagsRemoveDevice;
            removeDeviceCellModel.setTitleText(getText(R.string.settings_RemoveDevice));
            sectionModel5.addCellModel(removeDeviceCellModel);
        }
        {
            UITableViewCellModel firmwareCellModel = new UITableViewCellModel();
            firmwareCellModel.tag = CellTags.CellTagsUpgradeFirmware;
            firmwareCellModel.setTitleText(getText(R.string.settings_FirmwareUpgrade));
            sectionModel5.addCellModel(firmwareCellModel);
        }

        // Export and delete-data rows follow firmware upgrade in the same section, so the earlier
        // rows keep their indices.
        if (ProductConfig.isAbyxFlavor()) {
            // export csv data
            {
                UITableViewCellModel exportCellModel = new UITableViewCellModel();
                exportCellModel.tag = CellTags.CellTagsExportCsv;
                exportCellModel.setTitleText(getString(R.string.settings_export_personal_data));
                sectionModel5.addCellModel(exportCellModel);

                UITableViewCellModel clearDataCellModel = new UITableViewCellModel();
                clearDataCellModel.tag = CellTags.CellTagsDeleteUserData;
                clearDataCellModel.setTitleText(getString(R.string.settings_remove_user_data));
                sectionModel5.addCellModel(clearDataCellModel);
            }
        }

        // The last section has no header title and holds only the About row.
        UITableViewSectionModel sectionModel6 = mTableViewModel.appendNewSectionModel();
        UITableViewCellModel aboutCellModel = new UITableViewCellModel();
        aboutCellModel.tag = CellTags.CellTagsAbout;
        aboutCellModel.setTitleText(getText(R.string.about_About));
        sectionModel6.addCellModel(aboutCellModel);
    }

    /**
     * Creates the controllers and the data source only when they are missing, so a repeat call
     * keeps the same instances. It then shows the current connection and device state right away
     * instead of waiting for the first notification.
     */
    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        if (mSaveSettingsController == null) {
            mSaveSettingsController = new SaveSettingsController(this);
        }
        if (mRemoveDeviceController == null) {
            mRemoveDeviceController = new RemoveDeviceController(this);
        }

        if (mTableView.getTableViewDataSource() == null) {
            mTableView.setTableViewDataSource(new MTableViewDataSource());
        }
        updateConnectState(BHUartBinder.getInstance().getUartConnectionState());
        updateDeviceModel(getDataManager().getDeviceInfo());

        // Stored user info is applied 200 ms later through resetUserModelIfNeeds. If
        // onFragmentResult has cleared needsResetUserModel by then, that reload is skipped.
        mTableView.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        resetUserModelIfNeeds();
                    }
                },
                200
        );
    }

    /**
     * Starts the controllers and subscribes to connection state and to the UserInfo and DeviceInfo
     * keys. onPause undoes each of these, so any new subscription here needs a matching removal
     * there.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSaveSettingsController.start();
        mRemoveDeviceController.start();
        BHUartBinder.getInstance().observeConnectionState(this);
        // These key strings must match the ones compared in observeValue and removed in onPause
        // exactly.
        getDataManager().addObserverForKey(this, "UserInfo");
        getDataManager().addObserverForKey(this, "DeviceInfo");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here pairs with start in onResume. Both controllers come from onFragmentCreated
        // and are reused across pause and resume.
        mSaveSettingsController.stop();
        mRemoveDeviceController.stop();
        BHUartBinder.getInstance().cancelObserveConnectionState(this);
        getDataManager().removeObserver(this, "UserInfo");
        getDataManager().removeObserver(this, "DeviceInfo");
    }

    /**
     * Applies the stored user info unless a fragment result arrived since the last check. In that
     * case the cell models keep their current, possibly unsaved, values and the flag is set back
     * to true, so only one reload is skipped.
     */
    private void resetUserModelIfNeeds() {
        if (needsResetUserModel) {
            // updateUserModel writes cell model fields on the UI thread, where the table and the
            // switch listeners read them.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Reads userInfo at run time, so the latest value held by the data
                            // manager is used, not the value at the moment of posting.
                            updateUserModel(getDataManager().userInfo);
                        }
                    }
            );
        } else {
            needsResetUserModel = true;
        }
    }

    /**
     * Plain notifications are ignored. This screen reacts only to key-value changes, in
     * observeValue.
     */
    @Override
    public void receivedNotification(String name, Object data) {

    }

    /**
     * Handles only notifications whose virtual key path equals the literal did-change string.
     * Connection changes go to updateConnectState, which posts to the UI thread itself. User and
     * device info are posted here because updateUserModel and updateDeviceModel touch models and
     * views directly. Each cast assumes its key path delivers that type.
     */
    @Override
    public void observeValue(final Object value, String keyPath, String virtualKeyPaht) {
        if (virtualKeyPaht.equals("com.davergame.util.jkvo.kvo.did.change")) {
            if (keyPath.equals(UartBinderHelper.VARNAME_CONNECTIONSTATE)) {
                final int connectState = (Integer) value;
                updateConnectState(connectState);
            } else if (keyPath.equals("UserInfo")) {
                final BHUserInfo userInfo = (BHUserInfo) value;
                BHSettingsFragment.this.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                updateUserModel(userInfo);
                            }
                        }
                );
            }
            // Not chained with else. The key paths differ, so at most one branch runs per call.
            if (keyPath.equals("DeviceInfo")) {
                final BHDeviceInfo deviceInfo = (BHDeviceInfo) value;
                BHSettingsFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDeviceModel(deviceInfo);
                    }
                });
            }
        }
    }

    // check FM Version
    private void checkFMVersion() {
        // Without a connection nothing can be upgraded, so the user gets a toast and no controller
        // is created.
        if (!BHUartBinder.getInstance().isConnected()) {
            ToastUtils.toast(getContext(), R.string.message_NoConnection);
            return;
        }

        // Name and version come from the data manager's deviceInfo field at tap time, so they
        // reflect the last device info received.
        String deviceName = getDataManager().deviceInfo.getDeviceName();
        int deviceVersion = getDataManager().deviceInfo.dev_version;

        // A fresh controller is created per tap. Checking and upgrading are left entirely to it.
        FMUpgradeController fmUpgradeController = new FMUpgradeController(this);
        fmUpgradeController.checkNewVersionAndUpgrade(deviceName, deviceVersion);
    }

    /**
     * Created once in onFragmentCreated, then started in onResume and stopped in onPause.
     */
    private SaveSettingsController mSaveSettingsController;
    private RemoveDeviceController mRemoveDeviceController;

    // 相对应的界面数据
    private SwitchTableViewCellModel hoursCellModel;
    /**
     * Mirror of hoursCellModel.checked. True means 24-hour time, the inverse of the flag the user
     * info stores.
     */
    private boolean is24HoursSystem;
    private SwitchTableViewCellModel unitCellModel;
    /**
     * Mirror of unitCellModel.checked. True means metric, the inverse of the user info's imperial
     * flag.
     */
    private boolean isMetric;
    private SwitchTableViewCellModel tempCellModel;
    private BHSettingsCellModels.StrideCellModel walkStrideCellModel;
    private BHSettingsCellModels.StrideCellModel runStrideCellModel;
    private BHSettingsCellModels.GoalCellModel stepGoalCellModel;
    private BHSettingsCellModels.RemindCellModel callRemindCellModel;
    private BHSettingsCellModels.RemindCellModel messageRemindCellModel;
    private BHSettingsCellModels.RemindCellModel sedentaryRemindCellModel;
    private BHSettingsCellModels.HeartRemindCellModel highHeartRemindCellModel;
    private BHSettingsCellModels.HeartRemindCellModel lowHeartRemindCellModel;
    private BHSettingsCellModels.FunctionSwitchCellModel restingHeartCellModel;
    private BHSettingsCellModels.FunctionSwitchCellModel rollToLightCellModel;
    private BHSettingsCellModels.DrinkReminderCellModel mDrinkReminderCellModel;

    /**
     * Builds the user info to save from the cell models. It starts from the clone() of the current
     * user info, so fields that no cell edits are carried over. Switch flags are inverted on the
     * way out: a checked 24-hour switch, for example, becomes set12HourSystemEnabled(false). The
     * static calorie flag is always written as false. SaveSettingsController decides whether and
     * how the result is saved.
     */
    private void saveUserModel() {
        BHUserInfo userInfo = getDataManager().userInfo.clone();
        userInfo.set12HourSystemEnabled(!is24HoursSystem);
        userInfo.setImperialEnabled(!isMetric);
        userInfo.setStaticCalorieEnabled(false);
        userInfo.setFahrenheitEnabled(!tempCellModel.checked);
        userInfo.stepsGoal = stepGoalCellModel.goalValue;
        // getStrideMetric is read here instead of the raw field, so an imperial display still
        // saves a metric stride.
        userInfo.walkStride = walkStrideCellModel.getStrideMetric();
        userInfo.runStride = runStrideCellModel.getStrideMetric();
        userInfo.setCallRemindEnabled(callRemindCellModel.enabled);
        userInfo.callRemindRing = callRemindCellModel.ringSet;
        // Only the hour is kept. A window of 08:00 to 22:59 is stored as start 8 and end 22. Hours
        // 0 to 23 pass the byte cast unchanged.
        userInfo.callRemindStartHour = (byte) hourFromDate(callRemindCellModel.startDate);
        userInfo.callRemindEndHour = (byte) hourFromDate(callRemindCellModel.endDate);
        userInfo.setMessageRemindEnabled(messageRemindCellModel.enabled);
        userInfo.messageRemindRing = messageRemindCellModel.ringSet;
        userInfo.messageRemindStartHour = (byte) hourFromDate(messageRemindCellModel.startDate);
        userInfo.messageRemindEndHour = (byte) hourFromDate(messageRemindCellModel.endDate);
        userInfo.setSedentaryRemindEnabled(sedentaryRemindCellModel.enabled);
        userInfo.sedentaryRemindRing = sedentaryRemindCellModel.ringSet;
        userInfo.sedentaryRemindStartHour = (byte) hourFromDate(sedentaryRemindCellModel.startDate);
        userInfo.sedentaryRemindEndHour = (byte) hourFromDate(sedentaryRemindCellModel.endDate);
        // High and low heart alerts are enabled through one call that takes both flags.
        userInfo.setHeartRemindEnabled(highHeartRemindCellModel.enabled, lowHeartRemindCellModel.enabled);
      userInfo.highHeartAlarm = highHeartRemindCellModel.heartRate;
      userInfo.lowHeartAlarm = lowHeartRemindCellModel.heartRate;
      userInfo.setRestingHeartMonitorEnabled(restingHeartCellModel.enabled);
      userInfo.restingHeartStartHour = (byte) hourFromDate(restingHeartCellModel.startDate);
      userInfo.restingHeartEndHour = (byte) hourFromDate(restingHeartCellModel.endDate);
      userInfo.setRollToLightEnabled(rollToLightCellModel.enabled);
      userInfo.rollToLightStartHour = (byte) hourFromDate(rollToLightCellModel.startDate);
      userInfo.rollToLightEndHour = (byte) hourFromDate(rollToLightCellModel.endDate);

      // Drink reminder values are written only in this flavor, matching where the model exists.
      // That model holds plain start and end hours and an interval in minutes rather than dates.
      if (ProductConfig.isAbyxFlavor()) {
        userInfo.setDrinkRemindEnable(mDrinkReminderCellModel.enabled);
        userInfo.setDrinkStartHour(mDrinkReminderCellModel.startHour);
        userInfo.setDrinkEndHour(mDrinkReminderCellModel.endHour);
        userInfo.setDrinkInterval(mDrinkReminderCellModel.intervalMins);
      }

      mSaveSettingsController.trySaveSettings(userInfo);
    }

    /**
     * Opens the scanning screen from the scan button.
     */
    private void searchDevice() {
        presentFragment(new ScanningFragment(), true);
    }

    /**
     * The right title action saves, collecting every cell's current value through saveUserModel.
     */
    @Override
    protected void onRightTitleClicked() {
        saveUserModel();
    }

    /**
     * Picks one of three states. Granted access hides the reminder. Missing access, with the
     * reminder still wanted, shows it and inflates the stub on first use. Otherwise the reminder
     * stays hidden. The null check on mAncsReminderView matters because a ViewStub can be inflated
     * only once, and a second inflate throws.
     */
    private void updateAncsReminderVisibility() {
        if(isAncsEnabled){
            if(mAncsReminderView != null)
                mAncsReminderView.setVisibility(View.GONE);
        }else if(AncsHelper.needsShowAncsReminder(requireContext())){
            if (mAncsReminderView != null) {
                if(mAncsReminderView.getVisibility() == View.GONE)
                    mAncsReminderView.setVisibility(View.VISIBLE);
            }else{
                // Inflated once and kept. The config button requests access. The hide button hides
                // the view and stores that the reminder is no longer wanted, so later calls take
                // the last branch while that stored flag stays false.
                mAncsReminderView = mAncsReminderStub.inflate();
                mAncsReminderView.findViewById(R.id.layout_ancs_reminder_btn_config).setOnClickListener(
                        view -> requestAncsPermission());
                mAncsReminderView.findViewById(R.id.layout_ancs_reminder_btn_hide).setOnClickListener(
                        view -> {
                            mAncsReminderView.setVisibility(View.GONE);
                            AncsHelper.setNeedsShowAncsReminder(requireContext(),false);
                        }
                );
            }
        }else{
            if(mAncsReminderView != null && mAncsReminderView.getVisibility() == View.VISIBLE)
                mAncsReminderView.setVisibility(View.GONE);
        }
    }

    private Button mScanButton;
    private RelativeLayout mDeviceInfoView;
    private TextView mDeviceNameTV;
    private TextView mDeviceVersionTV;
    private ImageView mBatterLevelImageView;
    private ViewStub mAncsReminderStub;
    private View mAncsReminderView;

    /**
     * Posts to the UI thread because it is called both from lifecycle code and from observeValue.
     * Only connected and disconnected change the header. Any other state leaves it as it was.
     */
    private void updateConnectState(final int connectState) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (connectState) {
                    // connected
                    case UartBinderHelper.STATE_CONNECTED: {
                        mDeviceInfoView.setVisibility(View.VISIBLE);
                        mScanButton.setVisibility(View.GONE);
                    } break;
                    // disconnected
                    case UartBinderHelper.STATE_DISCONNECTED: {
                        mDeviceInfoView.setVisibility(View.GONE);
                        mScanButton.setVisibility(View.VISIBLE);
                    } break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Does nothing before the fragment has a context. Otherwise it rechecks the system authority,
     * sets isAncsEnabled and the row's detail text, and then updates the reminder. The reminder
     * reads isAncsEnabled, so this order must be kept. The row is not reloaded here;
     * onActivityResult reloads it itself.
     */
    private void updateNotificationMonitoringAuthority() {
        if (getContext() != null) {
            if (NotificationUtils.checkNotificationAuthority(getContext())) {
                isAncsEnabled = true;
                mMonitoringNotificationCellModel.setDetailText(getText(R.string.settings_Authorized));
            } else {
                isAncsEnabled = false;
                mMonitoringNotificationCellModel.setDetailText(getText(R.string.settings_Unauthorized));
            }
            updateAncsReminderVisibility();
        }
    }

    /**
     * Writes views directly, so callers off the UI thread must post it, as observeValue does. In
     * this flavor the device name is replaced by the app_name string right after being set. The
     * integer version is formatted with the pattern v%d.
     */
    private void updateDeviceModel(final @NonNull BHDeviceInfo deviceInfo) {
        String deviceName = deviceInfo.getDeviceName();
        int version = deviceInfo.dev_version;

        mDeviceNameTV.setText(deviceName);
        if (ProductConfig.isAbyxFlavor()) {
          mDeviceNameTV.setText(app.ralnovan.ancs.R.string.app_name);
        }
        mDeviceVersionTV.setText(StringUtils.format("v%d", version));
    }

    /**
     * Builds a time on the current day with the given hour and minute and zero seconds. Only its
     * hour and minute matter to the cell models. Calendar is lenient by default, so an hour
     * outside 0 to 23 rolls into a neighbouring day instead of failing.
     */
    private Date dateFromHour(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    /**
     * Reads the hour of day in the default time zone, the same zone dateFromHour uses, so a stored
     * hour round-trips: dateFromHour(22, 59) gives back 22.
     */
    private int hourFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Runs on the UI thread. It copies the stored user info into every cell model, turning the
     * inverted flags back into switch states, then reloads the whole table on the UI thread.
     */
    private void updateUserModel(final @NonNull BHUserInfo userInfo) {
        // Battery level arrives with the user info, not the device info. The icon therefore
        // changes only when user info is applied.
        updateBatteryImage(userInfo.batterLevel);

        // Flag and switch are set together so they stay equal. The listener's guard then sees no
        // change until the user flips the switch.
        is24HoursSystem = !userInfo.is12HourSystem();
        hoursCellModel.checked = is24HoursSystem;

        isMetric = ! userInfo.isImperial();
        unitCellModel.checked = isMetric;

        tempCellModel.checked = !userInfo.isFahrenheit();

        // Metric first, then centimetres, so that setImperial converts the new stride in any case.
        walkStrideCellModel.isImperial = false;
        walkStrideCellModel.strideMetric = userInfo.walkStride;
        walkStrideCellModel.setImperial(!isMetric);
        walkStrideCellModel.updateValueText();

        runStrideCellModel.isImperial = false;
        runStrideCellModel.strideMetric = userInfo.runStride;
        runStrideCellModel.setImperial(!isMetric);
        runStrideCellModel.updateValueText();

        // The goal cell's ring setting comes from stepsReachRing.
        stepGoalCellModel.goalValue = userInfo.stepsGoal;
        stepGoalCellModel.goalRingSet = userInfo.stepsReachRing;
        stepGoalCellModel.updateValueText();

        callRemindCellModel.enabled = userInfo.isCallRemindEnabled();
        // Start hours become HH:00 and end hours HH:59. A stored window of 8 to 22 thus reads as
        // 08:00 to 22:59 and covers the whole final hour.
        callRemindCellModel.startDate = dateFromHour(userInfo.callRemindStartHour, 0);
        callRemindCellModel.endDate = dateFromHour(userInfo.callRemindEndHour, 59);
        // The clock format is set before updateValueText, so the refreshed text uses the current
        // 12- or 24-hour choice.
        callRemindCellModel.setIs12Hours(!is24HoursSystem);
        callRemindCellModel.ringSet = userInfo.callRemindRing;
        callRemindCellModel.updateValueText();

        messageRemindCellModel.enabled = userInfo.isMessageRemindEnabled();
        messageRemindCellModel.startDate = dateFromHour(userInfo.messageRemindStartHour, 0);
        messageRemindCellModel.endDate = dateFromHour(userInfo.messageRemindEndHour, 59);
        messageRemindCellModel.setIs12Hours(!is24HoursSystem);
      messageRemindCellModel.ringSet = userInfo.messageRemindRing;
      messageRemindCellModel.updateValueText();

        sedentaryRemindCellModel.enabled = userInfo.isSedentaryRemindEnabled();
        sedentaryRemindCellModel.startDate = dateFromHour(userInfo.sedentaryRemindStartHour, 0);
        sedentaryRemindCellModel.endDate = dateFromHour(userInfo.sedentaryRemindEndHour, 59);
        sedentaryRemindCellModel.setIs12Hours(!is24HoursSystem);
      sedentaryRemindCellModel.ringSet = userInfo.sedentaryRemindRing;
      sedentaryRemindCellModel.updateValueText();

        // High and low enable flags are read separately, but both cells take the one shared
        // heartRemindRing value.
        highHeartRemindCellModel.enabled = userInfo.isHighHeartRemindEnabled();
        highHeartRemindCellModel.ringSet = userInfo.heartRemindRing;
        highHeartRemindCellModel.heartRate = userInfo.highHeartAlarm;
        highHeartRemindCellModel.updateValueText();

        lowHeartRemindCellModel.enabled = userInfo.isLowHeartRemindEnabled();
        lowHeartRemindCellModel.heartRate = userInfo.lowHeartAlarm;
        lowHeartRemindCellModel.ringSet = userInfo.heartRemindRing;
        lowHeartRemindCellModel.updateValueText();

        restingHeartCellModel.enabled = userInfo.isRestingHeartMonitorEnabled();
        restingHeartCellModel.startDate = dateFromHour(userInfo.restingHeartStartHour, 0);
        restingHeartCellModel.endDate = dateFromHour(userInfo.restingHeartEndHour, 59);
        restingHeartCellModel.setIs12Hours(!is24HoursSystem);
        restingHeartCellModel.updateValueText();

        rollToLightCellModel.enabled = userInfo.isRollToLightEnabled();
        rollToLightCellModel.startDate = dateFromHour(userInfo.rollToLightStartHour, 0);
        rollToLightCellModel.endDate = dateFromHour(userInfo.rollToLightEndHour, 59);
        rollToLightCellModel.setIs12Hours(!is24HoursSystem);
        rollToLightCellModel.updateValueText();

        // Same flavor guard as in initViewModels, because the model is null otherwise.
        if (ProductConfig.isAbyxFlavor()) {
            mDrinkReminderCellModel.enabled = userInfo.isDrinkRemindEnable();
            mDrinkReminderCellModel.startHour = userInfo.drinkStartHour();
            mDrinkReminderCellModel.endHour = userInfo.drinkEndHour();
            mDrinkReminderCellModel.intervalMins = userInfo.drinkInterval();
            mDrinkReminderCellModel.setIs12Hours(!is24HoursSystem);
            mDrinkReminderCellModel.updateValueText();
        }

        // One full reload after every model is updated, so the table rebinds from final values
        // instead of row by row.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTableView.reload(false);
            }
        });
    }

    /**
     * Maps a level to five icons in steps of 25. For example, 0 to 24 shows the empty icon, 30
     * shows the 25 icon, 99 shows the 75 icon, and 100 or more shows the full icon. A negative
     * level falls into the lowest band.
     */
    private void updateBatteryImage(final int batteryVolume) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (batteryVolume < 25) {
                    mBatterLevelImageView.setImageResource(R.drawable.ic_battery_0);
                } else if (batteryVolume < 50) {
                    mBatterLevelImageView.setImageResource(R.drawable.ic_battery_25);
                } else if (batteryVolume < 75) {
                    mBatterLevelImageView.setImageResource(R.drawable.ic_battery_50);
                } else if (batteryVolume < 100) {
                    mBatterLevelImageView.setImageResource(R.drawable.ic_battery_75);
                } else {
                    mBatterLevelImageView.setImageResource(R.drawable.ic_battery_100);
                }
            }
        });
    }

    /**
     * Set on every tap before dispatch and reused by onFragmentResult to reload the row that
     * opened the editor.
     */
    private NSIndexPath mLastSelectedIndexPath;

    /**
     * Passes the new clock format to the three reminders and the two switch cells. It then reloads
     * them by fixed position: section 2 rows 0 to 2 are call, message and sedentary, and section 3
     * rows 0 and 1 are resting heart and roll-to-light. These positions follow the build order in
     * initViewModels, so inserting a row before them there means updating them here.
     */
    private void onHoursSystemChanged() {
        callRemindCellModel.setIs12Hours(!is24HoursSystem);
        messageRemindCellModel.setIs12Hours(!is24HoursSystem);
        sedentaryRemindCellModel.setIs12Hours(!is24HoursSystem);
        restingHeartCellModel.setIs12Hours(!is24HoursSystem);
        rollToLightCellModel.setIs12Hours(!is24HoursSystem);
        restingHeartCellModel.updateValueText();
        rollToLightCellModel.updateValueText();

        mTableView.reloadRowAtIndexPath(new NSIndexPath(2, 0));
        mTableView.reloadRowAtIndexPath(new NSIndexPath(2, 1));
        mTableView.reloadRowAtIndexPath(new NSIndexPath(2, 2));
        mTableView.reloadRowAtIndexPath(new NSIndexPath(3, 0));
        mTableView.reloadRowAtIndexPath(new NSIndexPath(3, 1));
    }

    /**
     * Switches both stride models between metric and imperial display. It then reloads section 1
     * rows 0 and 1, the walking and running strides.
     */
    private void onUnitChanged() {
        walkStrideCellModel.setImperial(!isMetric);
        runStrideCellModel.setImperial(!isMetric);

        mTableView.reloadRowAtIndexPath(new NSIndexPath(1, 0));
        mTableView.reloadRowAtIndexPath(new NSIndexPath(1, 1));
    }

    /**
     * Each editor gets the live cell model, and the cell tag is used as the request code. The
     * result therefore comes back to onFragmentResult under that tag, for example
     * CellTagsWalkStride for the walking stride.
     */
    private void gotoStrideEditFragment(final BHSettingsCellModels.StrideCellModel strideCellModel) {
        StrideEditFragment strideEditFragment = new StrideEditFragment();
        strideEditFragment.strideCellModel = strideCellModel;
        strideEditFragment.requestCode = strideCellModel.tag;
        presentFragmentForResult(strideCellModel.tag, strideEditFragment);
    }

    /**
     * Same pattern for the step goal. The editor works on the model the table shows.
     */
    private void gotoGoalEditFragment(final BHSettingsCellModels.GoalCellModel goalCellModel) {
        GoalEditFragment goalEditFragment = new GoalEditFragment();
        goalEditFragment.requestCode = goalCellModel.tag;
        goalEditFragment.goalCellModel = goalCellModel;
        presentFragmentForResult(goalCellModel.tag, goalEditFragment);
    }

    /**
     * Both heart alerts open this editor with their own model and tag.
     */
    private void gotoHeartRemindEdit(final BHSettingsCellModels.HeartRemindCellModel heartRemindCellModel) {
        HeartRemindEditFragment heartRemindEditFragment = new HeartRemindEditFragment();
        heartRemindEditFragment.requestCode = heartRemindCellModel.tag;
        heartRemindEditFragment.heartRemindCellModel = heartRemindCellModel;
        presentFragmentForResult(heartRemindCellModel.tag, heartRemindEditFragment);
    }

    private void gotoRemindEditFragment(final BHSettingsCellModels.RemindCellModel remindCellModel) {
        RemindEditFragment remindEditFragment = new RemindEditFragment();
        remindEditFragment.requestCode = remindCellModel.tag;
        remindEditFragment.remindCellModel = remindCellModel;
        presentFragmentForResult(remindCellModel.tag, remindEditFragment);
    }

    /**
     * Resting heart and roll-to-light share this editor, told apart by the tag passed as request
     * code.
     */
    private void gotoFuncEditFragment(final BHSettingsCellModels.FunctionSwitchCellModel functionSwitchCellModel) {
        FuncSwitchEditFragment funcSwitchEditFragment = new FuncSwitchEditFragment();
        funcSwitchEditFragment.requestCode = functionSwitchCellModel.tag;
        funcSwitchEditFragment.functionSwitchCellModel = functionSwitchCellModel;
        presentFragmentForResult(functionSwitchCellModel.tag, funcSwitchEditFragment);
    }

    /**
     * The drink reminder editor receives its model and is presented under the model's tag, which
     * onFragmentResult lists among the rows to reload.
     */
    private void gotoDrinkReminderEdit(final BHSettingsCellModels.DrinkReminderCellModel drinkReminderCellModel) {
        DrinkReminderEditFragment editFragment = new DrinkReminderEditFragment();
        editFragment.drinkReminderCellModel = drinkReminderCellModel;
        presentFragmentForResult(drinkReminderCellModel.tag, editFragment);
    }

    /**
     * Asks for confirmation before deleting. Confirming wipes all user data through BHDataManager,
     * empties the AGps table and shows a success toast. Cancel carries a null handler.
     */
    private void alertToDeleteUserData() {
        ActionSheet actionSheet = new ActionSheet(getContext());
        actionSheet.setMessage(R.string.settings_msg_confirm_to_delete_userdata);
        actionSheet.addAlertAction(new AlertAction(2, R.string.all_Delete,
                new ActionHandler() {
                    @Override
                    public void onActionClicked(@NonNull ActionSheet actionSheet, @NonNull AlertAction action) {
                        BHDataManager.getInstance(getContext()).deleteAllUserData();
                        // delete the AGps table data
                        new AGpsSqlHelper(getContext()).clearTable();
                        ToastUtils.toast(getContext(), R.string.settings_msg_remove_userdata_success);
                }
            }));
        actionSheet.addAlertAction(new AlertAction(1, R.string.all_Cancel, null));
        actionSheet.show(true);
    }

    /**
     * The result comes back through onActivityResult under REQUEST_CODE_AUTHORITY.
     */
    private void requestAncsPermission(){
        NotificationUtils.requestAuthorityForMonitoringNotifications(this, REQUEST_CODE_AUTHORITY);
    }

    /**
     * Any returning result, even a cancelled one, clears needsResetUserModel, so the next delayed
     * reset keeps the current cell models. On RESULT_OK from an editor the last tapped row is
     * reloaded. A step goal edit that returns OK, for example, redraws section 1 row 2.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle resultArguments) {
        needsResetUserModel = false;

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CellTags.CellTagsSedentaryRemind:
                case CellTags.CellTagsWalkStride:
                case CellTags.CellTagsRunStride:
                case CellTags.CellTagsStepGoal:
                case CellTags.CellTagsCallRemind:
                case CellTags.CellTagsMessageRemind:
                case CellTags.CellTagsHighHeartRemind:
                case CellTags.CellTagsLowHeartRemind:
                case CellTags.CellTagsRestingHeartMonitor:
                case CellTags.CellTagsRollToLight:
                case CellTags.CellTagsDrinkReminder:
                    mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the authority request is handled here. The authority is checked again, and the
     * notification row is reloaded at the position looked up from its model, so no fixed index is
     * needed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_CODE_AUTHORITY) {
            updateNotificationMonitoringAuthority();
            mTableView.reloadRowAtIndexPath(mTableViewModel.indexPathForCellModel(mMonitoringNotificationCellModel));
        }
    }
}
