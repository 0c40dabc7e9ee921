/*
 * Watches the Bluetooth adapter for a host Activity or Fragment and keeps asking the user to turn
 * it on. The host must call onStart and onStop so that the state receiver is registered only
 * between them. It must also forward onActivityResult so the answer to the system enable request
 * reaches this class. While Bluetooth is off, one non-cancelable dialog at a time offers two
 * choices: launch the system enable prompt, or report an exit through BluetoothStateCallback.
 * Bluetooth turning on dismisses the dialog if it is showing.
 */
package com.zaltator.app.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.wristbandhrpro.R;

public class BluetoothDelegate {

  /**
   * Request code for the system enable prompt; onActivityResult ignores results carrying any other
   * code.
   */
  public static final int REQUEST_CODE_ENABLE_BLE = 0x7652;

	private static final String TAG = "BluetoothDelegate";

  /**
   * Each constructor sets only one of mActivity and mFragment; wherever both are checked, the
   * Activity wins.
   */
  private Activity mActivity;
  private Fragment mFragment;
  private BluetoothStateCallback mBluetoothStateCallback;

  /**
   * Built lazily and reused while the reference is kept, so repeated off events never stack
   * dialogs.
   */
  private AlertDialog bltWarningDialog;

  //region Constructor
  public BluetoothDelegate(Activity activity, BluetoothStateCallback bluetoothStateCallback) {
    mActivity = activity;
    mBluetoothStateCallback = bluetoothStateCallback;
  }

  public BluetoothDelegate(Fragment fragment, BluetoothStateCallback bluetoothStateCallback) {
    mFragment = fragment;
    mBluetoothStateCallback = bluetoothStateCallback;
  }

  /**
   * A Fragment yields its context only while attached, so this can return null, which the
   * lifecycle methods check for.
   */
  private Context getContext() {
    if(mActivity != null)
      return mActivity;
    if(mFragment != null)
      return mFragment.getContext();
    return null;
  }
  //endregion

  //region Life Cycle
  public void onStart() {
    if(getContext() != null) {
      // The receiver is registered on every start and unregistered in onStop, so state changes
      // only arrive while the host is started. The check that follows may show the warning at
      // once.
      getContext().registerReceiver(bltStateChangedReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
      if(checkBluetoothEnabled())
        Log.i(TAG, "onStart: bluetooth has been enabled.");
      else
        Log.i(TAG, "onStart: bluetooth has been disabled.");
    }
  }

  public void onStop() {
    if(getContext() != null)
      getContext().unregisterReceiver(bltStateChangedReceiver);
  }

  public void onDestroy() {

  }
  //endregion

  //region Bluetooth
  public boolean checkBluetoothEnabled() {
    if(isBluetoothEnabled())
      return true;
    else {
      warnBluetoothDisabled();
      return false;
    }
  }

  public boolean isBluetoothEnabled() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // A missing adapter counts as disabled. The off toast is shown as a side effect even for
    // callers that only query.
    if(adapter == null || !adapter.isEnabled()) {
      ToastUtils.toast(getContext(), R.string.prompt_bluetooth_off);
      return false;
    }
    return true;
  }

  public void requireBluetooth() {
    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    // The result comes back to whichever host started the request, and that host must pass it to
    // onActivityResult.
    if(mActivity != null)
      mActivity.startActivityForResult(intent, REQUEST_CODE_ENABLE_BLE);
    else if(mFragment != null)
      mFragment.startActivityForResult(intent, REQUEST_CODE_ENABLE_BLE);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(requestCode == REQUEST_CODE_ENABLE_BLE) {
      // Only this method reports state to the callback; the receiver below never does.
      if(resultCode == Activity.RESULT_OK) {
        Toast.makeText(getContext(), R.string.prompt_bluetooth_on, Toast.LENGTH_SHORT).show();
        notifyBluetoothStateChanged(true);
      } else {
        notifyBluetoothStateChanged(false);
        // Refusing shows the warning again, so the user keeps being asked until Bluetooth is
        // enabled or exit is chosen.
        warnBluetoothDisabled();
      }
    }
  }
  //endregion

  //region Warning
  private void warnBluetoothDisabled() {
    // There are three cases. A dialog that is built but hidden is shown again, a missing one is
    // built and shown, and one already showing is left alone.
    if (bltWarningDialog != null && !bltWarningDialog.isShowing()) {
      bltWarningDialog.show();
    } else if (bltWarningDialog == null) {
      bltWarningDialog = new AlertDialog.Builder(getContext())
        .setTitle(R.string.all_AlertTitle)
        .setMessage(R.string.bltclosed_warning_msg)
        .setPositiveButton(R.string.bltclosed_warning_positive, btnsListener)
        .setNegativeButton(R.string.bltclosed_warning_negative, btnsListener)
        .setCancelable(false)
        .create();
      bltWarningDialog.show();
    }
  }
  //endregion

  //region Notification
  private void notifyBluetoothStateChanged(boolean enabled) {
    if(mBluetoothStateCallback != null)
      mBluetoothStateCallback.onBluetoothStateChanged(enabled);
  }

  private void notifyExit() {
    if(mBluetoothStateCallback != null)
      mBluetoothStateCallback.onExitWhenBleDisabled();
  }
  //endregion

  //region Listener
  private DialogInterface.OnClickListener btnsListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      if(which == DialogInterface.BUTTON_POSITIVE) {
        requireBluetooth();
      } else if(which == DialogInterface.BUTTON_NEGATIVE) {
        // The negative button only notifies the callback; leaving the screen is up to the
        // callback.
        notifyExit();
      }
    }
  };

  private BroadcastReceiver bltStateChangedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
        // A missing extra falls back to 0, which matches neither branch; the intermediate
        // turning-on and turning-off states are ignored as well.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

        if(state == BluetoothAdapter.STATE_OFF) {
          warnBluetoothDisabled();
        }

        if(state == BluetoothAdapter.STATE_ON) {
          if(bltWarningDialog != null && bltWarningDialog.isShowing()) {
            bltWarningDialog.dismiss();
            // Dropping the reference makes the next warning build a fresh dialog; a dialog that
            // exists but is hidden keeps its reference.
            bltWarningDialog = null;
          }
        }
      }
    }
  };
  //endregion

  //region Callback
  public interface BluetoothStateCallback {
    void onBluetoothStateChanged(boolean enabled);
    void onExitWhenBleDisabled();
  }
  //endregion
}
