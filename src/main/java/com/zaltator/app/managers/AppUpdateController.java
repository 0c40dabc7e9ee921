/*
 * Checks for a newer app build and offers to download it. The constructor reads the installed
 * version code and prepares a progress notification. start waits one second and then asks
 * VersionCheckUtils for the upgrade entry of this product target. A result whose build number is
 * higher than the installed one opens an update dialog, and its button starts DownloadService.
 * Download progress is routed as messages through mHandler, which updates notification 1 on the
 * handler's thread.
 */
package com.zaltator.app.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.zaltator.app.DownloadService;
import com.zaltator.app.ui.widgets.AppUpdateDialog;
import com.zaltator.protocol.managers.DownloadManager;
import com.zaltator.protocol.managers.VersionCheckUtils;
import com.zaltator.protocol.models.BHUpgrateInfo;
import com.zaltator.wristbandhrpro.R;
import com.zaltator.wristbandhrpro.product.ProductConfig;

public class AppUpdateController {
    /**
     * Message code for a progress update; the percent travels in arg1.
     */
    private static final int WAHT_UPDATE_PROGRESS = 1;

    private Context mContext;

    /**
     * Installed version code that the server's build number is compared with; it is 1 when the
     * package info cannot be read.
     */
    private int mAppBuildCode = 1;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;

    public AppUpdateController(Context context) {
        mContext = context;

        init();
    }

    private void init() {
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            mAppBuildCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mAppBuildCode = 1;
        }

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);


        Resources resources = mContext.getResources();
        // Built once and reused, so each progress message only changes the progress value before
        // posting again; the maximum of 100 matches a percent value.
        mNotificationBuilder = new NotificationCompat.Builder(mContext)
                .setContentTitle(resources.getString(R.string.notification_Title))
                .setAutoCancel(false)
                .setContentText("Downloading：0%")
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX)
                .setProgress(100, 0, false);
    }


    public void start() {
        // new Handler() binds to the calling thread's Looper, so start must run on a thread that
        // has one, such as the main thread; the check begins 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VersionCheckUtils.getInstance()
                        .checkAppUpdate("http://app.vendor.example/upgrade/android_upgrade.json", ProductConfig.getAppTarget(), mAppVersionCheckDelegate);
            }
        }, 1000);
    }


    /**
     * Created during construction, so it runs on the constructing thread's Looper; progress
     * reported from any thread is passed here before the notification is updated.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WAHT_UPDATE_PROGRESS) {
                mNotificationBuilder.setProgress(100, msg.arg1, false);
                mNotificationManager.notify(1, mNotificationBuilder.build());
            }
            return false;
        }
    });

    private VersionCheckUtils.IVersionCheckDelegate mAppVersionCheckDelegate = new VersionCheckUtils.IVersionCheckDelegate() {
        @Override
        public void onChecking() {
        }

        @Override
        public void onResult(int dataType, Object upgradeInfoObj) {
            if (upgradeInfoObj == null) {
                return ;
            }
            final BHUpgrateInfo.BHUpgradeItem upgradeItem = (BHUpgrateInfo.BHUpgradeItem) upgradeInfoObj;

            // Build is parsed as a decimal integer. With an installed version code of 12, a Build
            // of "12" or lower returns here and "13" shows the dialog.
            int buildNumber = Integer.valueOf(upgradeItem.Build);
            if (buildNumber <= mAppBuildCode) {
                // no upgrade
                return;
            }

            // show dialog
            final AppUpdateDialog updateDialog = new AppUpdateDialog(mContext, R.style.DialogUpdate);
            updateDialog.setUpdateContent(upgradeItem.UpdateContent);
            // The dialog is dismissed before the download service starts with the file URL and
            // file name from the upgrade entry.
            updateDialog.setUpdateBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // update now
                    updateDialog.dismiss();

                    DownloadService.startDownload(mContext, upgradeItem.FileURL,  upgradeItem.FileName);
                }
            });
            updateDialog.show();
        }

        @Override
        public void onFailed(int error) {

        }
    };

    private DownloadManager.IDownloadDelegate mIDownloadDelegate = new DownloadManager.IDownloadDelegate() {
        @Override
        public void onDownloadStateChanged(int state, Object message) {
        }

        @Override
        public void onDownloadProgressChanged(int progress, long totalLength, long downloadLength) {
            // Message.obtain reuses a pooled message; the percent is carried to mHandler in arg1.
            Message msg = Message.obtain();
            msg.what = WAHT_UPDATE_PROGRESS;
            msg.arg1 = progress;
            mHandler.sendMessage(msg);
        }
    };

}
