/*
 * Connects a fragment to the data manager's alarm read and save operations and turns their
 * notifications into user feedback. start registers the controller for both notification groups,
 * and stop must follow to remove those registrations. readAlarmsData and saveAlarmsData start the
 * requests and report the immediate result code through ErrorUtility. The outcome then arrives in
 * receivedNotification, which shows a progress dialog while saving and a toast on success or
 * failure.
 */
package com.zaltator.app.managers;

import android.widget.Toast;

import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.app.utils.ErrorUtility;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.models.BHAlarmsInfo;
import com.zaltator.wristbandhrpro.R;

public class AlarmsDataController extends BaseController implements JKVObserver {
    private BaseFragment mParentFragment;

    /**
     * Every call goes through this fragment to reach its data manager, its context and its UI
     * thread.
     */
    public AlarmsDataController(BaseFragment parentFragment) {
        mParentFragment = parentFragment;
    }

    @Override
    public void start() {
        mParentFragment.getDataManager().registerNotificationForReadingAlarms(this);
        mParentFragment.getDataManager().registerNotificationForSavingAlarms(this);
    }

    @Override
    public void stop() {
        mParentFragment.getDataManager().unregisterNotificationForReadingAlarms(this);
        mParentFragment.getDataManager().unregisterNotificationForSavingAlarms(this);
    }

    public void readAlarmsData() {
        // The immediate return code is shown right away; the later outcome comes through
        // receivedNotification.
        int result = BHDataManager.getInstance(mParentFragment.getContext()).readAlarmsData();
        ErrorUtility.alertRequestResult(mParentFragment.getContext(), result);
    }

    public void saveAlarmsData(BHAlarmsInfo alarms) {
        int result = mParentFragment.getDataManager().saveAlarmsData(alarms);
        ErrorUtility.alertRequestResult(mParentFragment.getContext(), result);
    }


    /**
     * Value observation is not used here; only the alarm notifications matter.
     */
    @Override
    public void observeValue(Object value, String keyPath, String action) {
        // ignore
    }

    @Override
    public void receivedNotification(final String notificationName, Object info) {
        // Notifications are handled on the UI thread because the toasts and the progress dialog
        // are shown from there.
        mParentFragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // SAVING_ALARMS opens a progress dialog that only the save failure and save
                // success cases dismiss; READING_ALARMS and any unknown name do nothing.
                switch (notificationName) {
                    case "READING_ALARMS":
                        break;
                    case "READING_ALARMS_FAILED":
                        Toast.makeText(mParentFragment.getContext(), R.string.message_SyncingAlarms_Failed, Toast.LENGTH_SHORT).show();
                        break;
                    case "READING_ALARMS_SUCCESS":
                        Toast.makeText(mParentFragment.getContext(), R.string.message_SyncingAlarms_Success, Toast.LENGTH_SHORT).show();
                        break;

                    case "SAVING_ALARMS":
                        mParentFragment.showProgressWithMessage(R.string.message_SavingAlarms);
                        break;
                    case "SAVING_ALARMS_FAILED":
                        mParentFragment.dismissProgressDialog();
                        Toast.makeText(mParentFragment.getContext(), R.string.message_SavingAlarms_Failed, Toast.LENGTH_SHORT).show();
                        break;
                    case "SAVING_ALARMS_SUCCESS":
                        mParentFragment.dismissProgressDialog();
                        Toast.makeText(mParentFragment.getContext(), R.string.message_SavingAlarms_Success, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
}
