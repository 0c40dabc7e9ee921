/*
 * Saves the user profile through BHDataManager and shows the progress and outcome in the host
 * fragment. start subscribes to the saving notifications and stop removes the subscription, so
 * feedback appears only between the two calls. trySaveSettings reports the immediate request code
 * through ErrorUtility. The later notifications drive the progress dialog and the success or
 * failure toast.
 */
package com.zaltator.app.managers;

import android.util.Log;
import android.widget.Toast;

import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.app.utils.ErrorUtility;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.models.BHUserInfo;
import com.zaltator.wristbandhrpro.R;

public class SaveSettingsController extends BaseController implements JKVObserver {

  private BaseFragment mParentFragment;

  public SaveSettingsController(BaseFragment fragment) {
    mParentFragment = fragment;
  }

  @Override
  public void start() {
    BHDataManager.getInstance(mParentFragment.getContext()).registerNotificationForSavingUserInfo(this);
  }

  @Override
  public void stop() {
    BHDataManager.getInstance(mParentFragment.getContext()).unregisterNotificationForSavingUserInfo(this);
  }

  public void trySaveSettings(BHUserInfo user) {
    // The returned code is shown at once by ErrorUtility; the final outcome arrives through the
    // notifications below.
    int result = BHDataManager.getInstance(mParentFragment.getContext()).saveUserInfo(user);
    ErrorUtility.alertRequestResult(mParentFragment.getContext(), result);
  }

  @Override
  public void receivedNotification(String notificationName, Object object) {
    // Posted to the UI thread before any dialog or toast is touched; names other than the three
    // below are ignored.
    mParentFragment.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        switch (notificationName) {
          case "SAVING_USERINFO":
            Log.d("ProfileFramgent", "Saving Userinfo");
            mParentFragment.showProgressWithMessage(R.string.message_SavingSettings);
            break;
          case "SAVING_USERINFO_FAILED":
            Log.d("ProfileFramgent", "Saving Userinfo failed");
            mParentFragment.dismissProgressDialog();
            Toast.makeText(mParentFragment.getContext(), R.string.message_SavingSettingsFailed, Toast.LENGTH_SHORT).show();
            break;
          case "SAVING_USERINFO_SUCCESS":
            Log.d("ProfileFramgent", "Saving Userinfo success");
            mParentFragment.dismissProgressDialog();
            Toast.makeText(mParentFragment.getContext(), R.string.message_SavingSettingsSuccess, Toast.LENGTH_SHORT).show();
            break;
        }
      }
    });
  }

  @Override
  public void observeValue(Object instance, String property, String value) {}
}
