/*
 * Splash screen that waits 300 ms and then either shows a privacy dialog or asks for the required
 * permissions, after which it launches MainActivity2. The privacy dialog appears only in the Abyx
 * flavor and only until the user has agreed. A Handler created in the constructor handles two
 * message codes, one to load the main screen and one to request permissions. Every path to the
 * main screen goes through gotoMain. If a permission is permanently denied, a settings dialog is
 * shown first, and the main screen opens when that dialog returns.
 */
package com.zaltator.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zaltator.app.features.main.PrivacyDialogNew;
import com.zaltator.app.utils.PermissionHelper;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.models.UserDefaults;
import com.zaltator.wristbandhrpro.R;
import com.zaltator.wristbandhrpro.product.ProductConfig;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 闪屏界面
 */
public class SplashActivity extends Activity implements EasyPermissions.PermissionCallbacks {

	private Handler mHandler;

	public SplashActivity(){
		// Unknown message codes are still consumed by returning true.
		mHandler=new Handler(msg -> {
			if (msg.what==FLAG_LOAD_MAIN){
				Intent intent=new Intent();
				intent.setClass(getBaseContext(), MainActivity2.class);
				// Tells the next screen whether the system settings dialog was shown.
				intent.putExtra(EXTRA_SHOW_SETTINGS_DIALOG,mNeedsShowSettingsDialog);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
			}else if (msg.what==FLAG_REQUEST_PERMISSION){
				requestPermission();
			}
			return true;
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		mHandler.postDelayed(() -> {
			// The permission step runs directly unless this is the Abyx flavor and privacy has not
			// yet been agreed.
			if (UserDefaults.isPrivacyAgreed(this) ||!ProductConfig.isAbyxFlavor()){
				requestPermission();
				return;
			}
			PrivacyDialogNew dialog = new PrivacyDialogNew(this, agreed -> {
				UserDefaults.setPrivacyAgreed(agreed,this);
				if (agreed) {
					// Agreement is stored before acting; declining closes the splash, and agreeing
					// asks for permissions after another 300 ms.
					mHandler.sendEmptyMessageDelayed(FLAG_REQUEST_PERMISSION, 300);
				}else {
					finish();
				}
			});
			dialog.show();
		},300);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops the pending delayed task and messages so nothing launches the main screen after
		// destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// EasyPermissions calls onPermissionsGranted or onPermissionsDenied synchronously here, so
		// a flag set in onPermissionsDenied is already visible on the next line.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

		// When the settings dialog is up, gotoMain is left to onActivityResult.
		if (!mNeedsShowSettingsDialog) {
			gotoMain();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode,@NonNull List<String> perms) {
		Logger.d(TAG, "onPermissionsGranted: ");
	}

	@Override
	public void onPermissionsDenied(int requestCode,@NonNull List<String> perms) {
		Log.w(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

		for (String perm : perms) {
			Log.w(TAG, "onPermissionsDenied: " + perm);
		}

		// Only a permanent denial opens the settings dialog; ordinary denials still continue to
		// the main screen.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			mNeedsShowSettingsDialog = true;

			new AppSettingsDialog.Builder(this).build().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning result, including from the settings dialog, continues to the main screen.
		gotoMain();
	}

	public static final String EXTRA_SHOW_SETTINGS_DIALOG = "SplashActivity:showSettingsDialog";
	private static final int REQUEST_CODE_PERMISSION = 0X8141;
	private boolean mNeedsShowSettingsDialog = false;
	private static final String TAG = "SplashActivity";
	protected static final int FLAG_LOAD_MAIN = 1;
	protected static final int FLAG_REQUEST_PERMISSION = 2;

	private void gotoMain() {
		mHandler.sendEmptyMessage(FLAG_LOAD_MAIN);
	}

	private static final String PREF_PRIVACY_STATE = "PREF_PRIVACY_STATE";

	/**
	 * If every needed permission is already held, it goes straight to the main screen; otherwise
	 * the system prompt's answer arrives in onRequestPermissionsResult.
	 */
	private void requestPermission(){
		if(!EasyPermissions.hasPermissions(this, PermissionHelper.Needs_Permissions)) {
			EasyPermissions.requestPermissions(this,getString(com.zaltator.protocolz5.R.string.rationale_ask), REQUEST_CODE_PERMISSION, PermissionHelper.Needs_Permissions);
		} else {
			gotoMain();
		}
	}
}
