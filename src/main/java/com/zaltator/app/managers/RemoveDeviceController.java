/*
 * Unbinds the connected device after the user confirms, and shows the progress of the removal in
 * the host fragment. Between start and stop the controller is subscribed to BHDataManager's
 * removal notifications. "REMOVING_DEVICE" shows a progress dialog, and failure or success
 * dismisses it with a toast. tryingRemoveDevice only asks for confirmation; removeDevice starts
 * the actual work.
 */
package com.zaltator.app.managers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.wristbandhrpro.R;

public class RemoveDeviceController implements JKVObserver {

  private BaseFragment mParentFragment;

  public RemoveDeviceController(BaseFragment fragment) {
    mParentFragment = fragment;
  }

  public void start() {
    BHDataManager.getInstance(mParentFragment.getContext()).registerNotificationForRemovingDevice(this);
  }

  public void stop() {
    BHDataManager.getInstance(mParentFragment.getContext()).unregisterNotificationForRemovingDevice(this);
  }

  // region API used by Fragment
  public void tryingRemoveDevice() {
    // Without a connection the only effect is the toast; no dialog appears and nothing is removed.
    if(!BHUartBinder.getInstance().isConnected()) {
      ToastUtils.toast(mParentFragment.requireContext(), R.string.message_NoConnection);
      return;
    }

    boolean isSyncing = BHUartBinder.getInstance().isSyncingData();
    // Only the dialog text changes while syncing; Continue still removes the device without
    // stopping the sync.
    int toastId = isSyncing ? R.string.message_RemoveDevice_Syncing : R.string.message_RemoveDevice_Confirm;

    // show confirm dialog
    AlertDialog.Builder dialog = new AlertDialog.Builder(mParentFragment.getContext());
    dialog.setMessage(toastId);
    dialog.setPositiveButton(R.string.all_Continue, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        removeDevice();
        dialog.dismiss();
      }
    });
    dialog.setNegativeButton(R.string.all_Cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    dialog.create().show();
  }

  private void removeDevice() {
    BHDataManager.getInstance(mParentFragment.getContext()).removeDevice();
  }
  // endregion

  @Override
  public void receivedNotification(String notificationName, Object object) {
    // Dialogs and toasts are touched only on the UI thread, whichever thread delivered the
    // notification.
    mParentFragment.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Names other than these three match no case and are ignored.
        switch (notificationName) {
          case "REMOVING_DEVICE":
            mParentFragment.showProgressWithMessage(R.string.message_Unbinding);
            break;
          case "REMOVING_DEVICE_FAILED":
            mParentFragment.dismissProgressDialog();
            Toast.makeText(mParentFragment.getContext(), R.string.message_UnbindFailed, Toast.LENGTH_SHORT).show();
            break;
          case "REMOVING_DEVICE_SUCCESS":
            mParentFragment.dismissProgressDialog();
            Toast.makeText(mParentFragment.getContext(), R.string.message_UnbindSuccess, Toast.LENGTH_SHORT).show();
            break;
        }
      }
    });
  }

	/**
	 * Property changes are not used; only named notifications matter to this controller.
	 */
	@Override
	public void observeValue(Object instance, String property, String value) {

	}

}
