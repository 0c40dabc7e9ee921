/*
 * Decides whether the device's firmware needs upgrading and, if so, opens UpgradeFragment with the
 * newer release. Both entry points derive a device type from the device name and ask
 * VersionCheckUtils for the latest release. The delegate passed to that call drives the progress
 * dialog and receives the result. checkNewVersionAndUpgrade records the installed build and, while
 * data is syncing, first asks whether to stop the sync. upgradeDfuTarget skips both steps and
 * remembers the DFU device so the fragment receives it.
 */
package com.zaltator.app.managers;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.zaltator.app.features.device.UpgradeFragment;
import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.managers.VersionCheckUtils;
import com.zaltator.protocol.models.BHUpgrateInfo;
import com.zaltator.wristbandhrpro.R;

public class FMUpgradeController {

  @NonNull
  BaseFragment mParentFragment;

  // dfu target to upgrade, if any
  private BluetoothDevice mDfuTarg;

  public FMUpgradeController(@NonNull BaseFragment fragment) {
    mParentFragment = fragment;
  }

  //region FM Upgrade
  public void checkNewVersionAndUpgrade(String deviceName, int fm) {
    String deviceType = BHFilterManager.getInstance().getDeviceType(deviceName);

    // Stored before any dialog, so the asynchronous result is compared against this build.
    mLastFMVersion = fm;

    boolean isSyncing = BHUartBinder.getInstance().isSyncingData();
    if(isSyncing) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(mParentFragment.getContext());
      dialog.setMessage(R.string.message_UpgradeFM_Syncing);
      dialog.setPositiveButton(R.string.all_Continue, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Continuing stops the sync before the version check is requested; Cancel drops the
          // check entirely.
          BHUartBinder.getInstance().stopSynchronizeData();
          internalUpgrade(deviceType);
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
    } else {
      internalUpgrade(deviceType);
    }
  }

  public void upgradeDfuTarget(BluetoothDevice dfuTarg) {
    // Nothing here clears this field, so later upgrades started from this controller still pass
    // this device to UpgradeFragment.
    mDfuTarg = dfuTarg;
    String deviceType = BHFilterManager.getInstance().getDeviceType(dfuTarg.getName());
    internalUpgrade(deviceType);
  }

  /**
   * Installed build used for the comparison. upgradeDfuTarget leaves it unchanged, so on a fresh
   * controller it is 0 and any positive Build counts as newer.
   */
  int mLastFMVersion = 0;
  private void internalUpgrade(String deviceType) {
    VersionCheckUtils.getInstance().checkingFMUpgrade(mParentFragment.getContext(), "http://vendor.example/uploads/firmware/bh_firmware_upgrade.json", deviceType, versionCheckDelegate);
  }

  final void goToUpgrade(BHUpgrateInfo.BHUpgradeItem upgradeItem) {
    Bundle bundle = new Bundle();
    bundle.putString("FileName", upgradeItem.FileName);
    bundle.putString("Version", upgradeItem.Version);
    bundle.putString("UpdateDate", upgradeItem.UpdateDate);
    bundle.putString("UpdateContent", upgradeItem.UpdateContent);
    // The download URL is stored under "UpdateUrl", not under the name of its field.
    bundle.putString("UpdateUrl", upgradeItem.FileURL);

    UpgradeFragment upgradeFragment = new UpgradeFragment();
    upgradeFragment.setArguments(bundle);
    // This is null unless upgradeDfuTarget has run on this controller.
    upgradeFragment.setToUpgradeDfuTarg(mDfuTarg);
    mParentFragment.presentFragment(upgradeFragment, true);
  }
  //endregion

  //region check delegate
  private VersionCheckUtils.IVersionCheckDelegate versionCheckDelegate = new VersionCheckUtils.IVersionCheckDelegate() {
    @Override
    public void onChecking() {
      mParentFragment.showProgressWithMessage(R.string.message_CheckingFmVersion);
    }

    @Override
    public void onFailed(int error) {
      mParentFragment.dismissProgressDialog();
      Toast.makeText(mParentFragment.getContext(), R.string.message_fm_check_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(int type, Object object) {
      mParentFragment.dismissProgressDialog();
      // The type argument is ignored and the object is taken as the release item; a null item
      // falls through to the newest-version toast.
      BHUpgrateInfo.BHUpgradeItem upgradeItem = (BHUpgrateInfo.BHUpgradeItem) object;

      boolean needUpdate = false;
      if(upgradeItem != null) {
        // Build is parsed as a decimal integer. Build "42" against a recorded 41 shows the upgrade
        // dialog, while 42 against 42 shows the newest-version toast.
        int fmVersion = Integer.valueOf(upgradeItem.Build);
        if(fmVersion > mLastFMVersion) // build check
          needUpdate = true;
      }

      if(needUpdate) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mParentFragment.getActivity());
        dialog.setTitle(R.string.device_upgrade_dialog_title);
        dialog.setMessage(R.string.device_upgrade_new_version_found);
        dialog.setPositiveButton(R.string.all_Continue, (mDialog, which) -> {
          mDialog.dismiss();
          goToUpgrade(upgradeItem);
        });
        dialog.setNegativeButton(R.string.all_Cancel, (mDialog, which) -> {
          mDialog.dismiss();
        });
        dialog.create().show();
      } else {
        Toast.makeText(mParentFragment.getContext(), R.string.message_NewestFmVersion, Toast.LENGTH_SHORT).show();
      }
    }
  };
  //endregion
}
