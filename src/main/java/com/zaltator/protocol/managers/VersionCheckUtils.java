/*
 * Runs firmware and App update checks on background threads and reports each one through its own
 * delegate. A check call stores the device type and delegate, starts a thread that calls
 * NetUrlConnection.checkAppUpdate to post the outcome to checkHandler, and then calls onChecking.
 * The handler picks the firmware or App branch by the message's check code and finds the first
 * upgrade item whose DeviceType matches the stored type. It then calls onResult with that item, or
 * onFailed if there is none. Because the singleton is shared, a newer check of the same kind
 * replaces the delegate that an earlier, still running check will report to.
 */
package com.zaltator.protocol.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.models.BHUpgrateInfo;

/**
 * 检查版本工具类
 */
public class VersionCheckUtils {

    private static final String TAG = "VersionCheckUtils";
    /**
     * The App check uses this field and the firmware check uses fmDeviceType. The handler reads
     * them when a result arrives, so matching uses the type from the latest call of each check.
     */
    private String deviceType = "bh_z7";  // 默认为bh_z7
    private String fmDeviceType = "bh_z7";  // 默认为bh_z7

    private IVersionCheckDelegate mFMCheckDelegate = null;
    private IVersionCheckDelegate mAppCheckDelegate = null;

    private static VersionCheckUtils ourInstance = null;

    private VersionCheckUtils() {}

    /**
     * The instance, and with it checkHandler, is created on the first call. That thread must have
     * a Looper, and that Looper runs every delegate callback.
     */
    public static VersionCheckUtils  getInstance() {

        if (ourInstance == null) {
            ourInstance = new VersionCheckUtils();
        }
        return ourInstance;
    }

    public void checkingFMUpgrade (final Context context, final String url, String type, IVersionCheckDelegate delegate) {
        // The type and delegate are stored before the thread starts, so the handler matches
        // against them when the reply arrives.
        fmDeviceType = type;
        setFMCheckDelegate(delegate);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 16：固件升级检测
                NetUrlConnection.checkAppUpdate(NetUrlConnection.CHECK_CODE_FIRMWARE, url, checkHandler);
            }
        }).start();

        // mFMCheckDelegate was just set from the delegate argument, so this check only skips a
        // null argument.
        if (mFMCheckDelegate != null) {
            mFMCheckDelegate.onChecking();
        }
    }

    public void checkAppUpdate(final String url, String type, IVersionCheckDelegate delegate) {
        deviceType = type;
        setAppCheckDelegate(delegate);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 17：App升级检测
                NetUrlConnection.checkAppUpdate(NetUrlConnection.CHECK_CODE_App, url, checkHandler);
            }
        }).start();

        if (mAppCheckDelegate != null) {
            mAppCheckDelegate.onChecking();
        }
    }

    /**
     * arg1 为检测类型（16 固件，17 App），what 为结果（1 成功，2 失败）
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {
        // Messages with any other arg1, and results other than HTTP_GET_FAIL or HTTP_GET_SUCCESS,
        // are consumed without a callback; returning true marks each message as handled.
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.arg1) {
                case NetUrlConnection.CHECK_CODE_FIRMWARE: {
                    if (msg.what == NetUrlConnection.HTTP_GET_FAIL) {
                        Log.w(TAG, "FirmWare版本检测失败");
                        if (mFMCheckDelegate != null) {
                            mFMCheckDelegate.onFailed(msg.what);
                        }
                    } else if (msg.what == NetUrlConnection.HTTP_GET_SUCCESS) {
                        Log.i(TAG, "FirmWare版本检测成功");

                        // msg.obj is cast without a type check, so the posting code must put a
                        // BHUpgrateInfo or null there. A null info or an empty table leaves
                        // upgradeItem null.
                        BHUpgrateInfo info = (BHUpgrateInfo) msg.obj;
                        BHUpgrateInfo.BHUpgradeItem upgradeItem = null;
                        if (info != null && info.UpgradeTable != null && info.UpgradeTable.size() > 0) {
                            // The first matching entry wins. Example: with fmDeviceType "bh_z7",
                            // only an item whose DeviceType equals "bh_z7" exactly
                            // (case-sensitive) is picked, and later duplicates are ignored.
                            for (BHUpgrateInfo.BHUpgradeItem item : info.UpgradeTable) {
                                if (item.DeviceType.equals(fmDeviceType)) {
                                    upgradeItem = item;
                                    break;
                                }
                            }
                        }

                        if (mFMCheckDelegate != null) {
                            // A successful download with no matching item is reported as a
                            // failure, and msg.what, here the success code, is passed as
                            // errorCode.
                            if (upgradeItem == null) {
                                Logger.w("检测新版本固件：没有发现upgradeItem！device type  = %s", fmDeviceType);
                                mFMCheckDelegate.onFailed(msg.what);
                            } else {
                                // upgradeType is msg.arg1, the firmware check code, so a delegate
                                // used for both checks can tell the results apart.
                                mFMCheckDelegate.onResult(msg.arg1, upgradeItem);
                            }
                        }
                    }
                    break;
                }
                case NetUrlConnection.CHECK_CODE_App: {
                    if (msg.what == NetUrlConnection.HTTP_GET_FAIL) {
                        Log.w(TAG, "App版本检测失败");
                        if (mAppCheckDelegate != null) {
                            mAppCheckDelegate.onFailed(msg.what);
                        }
                    } else if (msg.what == NetUrlConnection.HTTP_GET_SUCCESS) {
                        Log.i(TAG, "App版本检测成功");

                        // Same lookup as the firmware branch, but matched against deviceType and
                        // reported to mAppCheckDelegate.
                        BHUpgrateInfo info = (BHUpgrateInfo) msg.obj;
                        BHUpgrateInfo.BHUpgradeItem upgradeItem = null;
                        if (info != null && info.UpgradeTable != null && info.UpgradeTable.size() > 0) {
                            for (BHUpgrateInfo.BHUpgradeItem item : info.UpgradeTable) {
                                if (item.DeviceType.equals(deviceType)) {
                                    upgradeItem = item;
                                    break;
                                }
                            }
                        }

                        if (mAppCheckDelegate != null) {
                            if (upgradeItem == null) {
                                Logger.w("检测新版本App：没有发现upgradeItem！device type  = %s", deviceType);
                                mAppCheckDelegate.onFailed(msg.what);
                            } else {
                                mAppCheckDelegate.onResult(msg.arg1, upgradeItem);
                            }
                        }
                    }
                    break;
                }
            }

            return true;
        }
    });

    /**
     * Replaces the delegate for all later firmware results, including the result of a check
     * already running.
     */
    public void setFMCheckDelegate(IVersionCheckDelegate mFMCheckDelegate) {
        this.mFMCheckDelegate = mFMCheckDelegate;
    }

    public void setAppCheckDelegate(IVersionCheckDelegate mAppCheckDelegate) {
        this.mAppCheckDelegate = mAppCheckDelegate;
    }

    /**
     * In both branches, onResult receives a BHUpgrateInfo.BHUpgradeItem typed as Object.
     */
    public interface IVersionCheckDelegate {
         void onChecking();
         void onFailed(int errorCode);
         void onResult(int upgradeType, Object upgradeItem);
    }
}
