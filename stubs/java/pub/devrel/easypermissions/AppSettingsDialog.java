package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zaltator.wristbandhrpro.R;

/**
 * Stand-in for EasyPermissions' AppSettingsDialog (the library is not served for the support
 * library): a dialog saying that denied permissions are needed, whose one button opens this app's
 * details settings screen for a result, so that the activity's onActivityResult runs on return.
 */
public class AppSettingsDialog
{
    private static final int REQUEST_CODE_SETTINGS = 1;

    private final Activity mActivity;

    private AppSettingsDialog(Activity activity)
    {
        mActivity = activity;
    }

    public void show()
    {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.stubs_settings_title)
                .setMessage(R.string.stubs_settings_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> mActivity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null)), REQUEST_CODE_SETTINGS))
                .show();
    }

    public static class Builder
    {
        private final Activity mActivity;

        public Builder(Activity activity)
        {
            mActivity = activity;
        }

        public AppSettingsDialog build()
        {
            return new AppSettingsDialog(mActivity);
        }
    }
}
