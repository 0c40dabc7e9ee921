/*
 * Runs a two-stage firmware update screen: it downloads a firmware file from a URL given in the
 * fragment arguments, then sends it to the device through DfuManager and the DFU library. Three
 * callback sources drive the screen: the download delegate, the DfuManager delegate and the DFU
 * progress listener. Each one updates the status text, the progress bars and a single upload
 * button. That button's tag records the current stage (open DFU mode, scan for the DFU target,
 * upload), so one click handler chooses the action by stage. The file path from a finished
 * download is kept in a field that onUpload later passes to DfuManager. A completed transfer
 * cancels a notification and restarts the app from its splash screen.
 */
package com.zaltator.app.features.device;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.SplashActivity;
import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.protocol.dfu.DfuManager;
import com.zaltator.protocol.dfu.IDfuManagerDelegate;
import com.zaltator.protocol.managers.DownloadManager;
import com.zaltator.wristbandhrpro.R;

import java.util.Locale;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class UpgradeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = UpgradeFragment.class.getSimpleName();

    /**
     * Stage values that updateUpLoadBtnState stores as the upload button's tag and onClick reads
     * back. The usual order runs open DFU mode, then scan, then upload.
     */
    private static final int UPLOAD_BTN_TAG_OPEN_DFU = 0;
    private static final int UPLOAD_BTN_TAG_SCAN_DFUTARG = 1;
    private static final int UPLOAD_BTN_TAG_UPLOAD = 2;

    /**
     * Argument keys read by updateUpgradeInfos. The URL key fills fileHttpUrl; the other values
     * are only displayed.
     */
    public static final String EXTRA_FILE_NAME = "FileName";
    public static final String EXTRA_FM_VERSION = "Version";
    public static final String EXTRA_UPDATE_DATE = "UpdateDate";
    public static final String EXTRA_UPDATE_CONTENT = "UpdateContent";
    public static final String EXTRA_UPDATE_URL = "UpdateUrl";

    private TextView fileNameTextView;
    private TextView fmVersionTextView;
    private TextView updateTimeTextView;
    private TextView contentTextView;

    /**
     * Stays null when the fragment has no arguments, and onDownloadFile returns early while it is
     * null or empty.
     */
    private String fileHttpUrl;
    private TextView downloadStatusTextView;
    private TextView downloadBtn;
    private ProgressBar downloadProgressBar;

    /**
     * Created lazily on the first download click and reused for any retry after that.
     */
    private DownloadManager downloadManager;

    private TextView deviceNameTextView;
    private TextView oldFmVersionTextView;
    private TextView upgradeStatusTextView;

    private ProgressBar upwnloadProgressBar;
    private TextView uploadBtn;

    /**
     * Local path reported by a completed download. It is reset to null when a download fails and
     * is passed unchanged to DfuManager.onUpload.
     */
    private String newFMFilePath;

    private DfuManager dfuManager;

    /**
     * Optional target supplied from outside. When it is set, a finished download hands it straight
     * to DfuManager instead of offering the open-DFU stage.
     */
    private BluetoothDevice mToUpgradeDfuTarg = null;

    public void setToUpgradeDfuTarg(final BluetoothDevice device) {
        this.mToUpgradeDfuTarg = device;
    }

    /**
     * Every download callback posts to the UI thread before it touches any view.
     */
    private DownloadManager.IDownloadDelegate downloadDelegate = new DownloadManager.IDownloadDelegate() {
        @Override
        public void onDownloadStateChanged(final int downloadState, final Object args) {
            UpgradeFragment.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (downloadState) {
                        case DownloadManager.DownloadStateStarting:
                            downloadStatusTextView.setText(R.string.dfu_status_DownloadStart);
                            downloadProgressBar.setProgress(0);
                            // The download button stays disabled while loading and after
                            // completion; only a failure turns it back on for a retry.
                            updateDownloadBtnState(false);
                            break;

                        case DownloadManager.DownloadStateLoading:
                            downloadStatusTextView.setText(R.string.dfu_status_Downloading);
                            break;

                        case DownloadManager.DownloadStateCompleted:
                            downloadStatusTextView.setText(R.string.dfu_status_DownloadComplete);
                            updateDownloadBtnState(false);

                            //update the newest firmware path
                            newFMFilePath = (String) args;
                            // Moves on to the DFU stage only after newFMFilePath holds the
                            // downloaded file's path.
                            readyToOpenDFU();
                            Log.d(TAG, "下载完成：" + newFMFilePath);
                            break;

                        case DownloadManager.DownloadStateFailed:
                            downloadStatusTextView.setText(R.string.dfu_status_DownloadFailed);
                            downloadProgressBar.setProgress(0);
                            updateDownloadBtnState(true);

                            // Clearing the path means a later upload cannot pick up a file from
                            // this failed attempt.
                            newFMFilePath = null;
                            break;
                    }
                }
            });
        }

        @Override
        public void onDownloadProgressChanged(final int percent, long downloaded, long total) {
            UpgradeFragment.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: percent 42 goes into the formatted status string and also sets the
                    // bar's progress to 42.
                    String progressText = getString(R.string.dfu_status_DownloadingProgress, percent);
                    downloadStatusTextView.setText(progressText);
                    downloadProgressBar.setProgress(percent);
                }
            });
        }
    };

    /**
     * Turns DfuManager's open-DFU and scanner states into status text and into the upload button's
     * enabled flag and stage tag, always on the UI thread.
     */
    private IDfuManagerDelegate dfuManagerDelegate = new IDfuManagerDelegate() {
        @Override
        public void onOpenDfuStateChanged(final int state) {
            UpgradeFragment.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case DfuManager.DfuManagerOpenDfuStateSuccess:
                            upgradeStatusTextView.setText(R.string.dfu_status_OpenDfuSuccessed);
                            // Once the device is in DFU mode, the next click scans for the DFU
                            // target.
                            updateUpLoadBtnState(true, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                            break;

                        case DfuManager.DfuManagerOpenDfuStateOpenning:
                            upgradeStatusTextView.setText(R.string.dfu_status_OpenningDfu);
                            updateUpLoadBtnState(false, UPLOAD_BTN_TAG_OPEN_DFU);
                            break;

                        case DfuManager.DfuManagerOpenDfuStateFailed:
                            upgradeStatusTextView.setText(R.string.dfu_status_OpenDfuFailed);
                            updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
                            break;

                        // The not-connected and syncing failures show a toast and leave the status
                        // line as it is. Like a plain failure, they re-enable the button on the
                        // open-DFU stage so the user can retry.
                        case DfuManager.DfuManagerOpenDfuStateFailed_NotConnected:
                            ToastUtils.toast(getContext(), R.string.message_NoConnection);
                            updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
                            break;

                        case DfuManager.DfuManagerOpenDfuStateFailed_Syncing:
                            ToastUtils.toast(getContext(), R.string.message_SyncingData);
                            updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
                            break;
                    }
                }
            });
        }

        @Override
        public void onScannerStateChanged(final int state) {
            UpgradeFragment.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case DfuManager.DfuManagerScannerStateScanning:
                            upgradeStatusTextView.setText(getString(R.string.dfu_status_SearchingDfuTarg));
                            updateUpLoadBtnState(false, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                            break;

                        // A stopped scan leaves the status text unchanged and only re-enables
                        // scanning.
                        case DfuManager.DfuManagerScannerStateStoped:
                            updateUpLoadBtnState(true, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                            break;

                        // Finding the target is the only scanner state that moves the button to
                        // the upload stage.
                        case DfuManager.DfuManagerScannerStateDiscovered:
                            upgradeStatusTextView.setText(getString(R.string.dfu_status_DfuTarg_Found));
                            updateUpLoadBtnState(true, UPLOAD_BTN_TAG_UPLOAD);
                            break;

                        // When no target is found, the button stays on the scan stage so the user
                        // can search again.
                        case DfuManager.DfuManagerScannerStateNotFound:
                            upgradeStatusTextView.setText(getString(R.string.dfu_status_DfuTarg_NotFound));
                            updateUpLoadBtnState(true, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                            break;
                    }
                }
            });
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds the views and wires both buttons. The upload button starts disabled on the open-DFU
     * stage and only becomes usable after a download completes or a DfuManager callback changes
     * it.
     */
    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        this.fileNameTextView = findViewById(R.id.dfu_tv_filename);
        this.fmVersionTextView = findViewById(R.id.dfu_tv_fmversion);
        this.updateTimeTextView = findViewById(R.id.dfu_tv_updatetime);
        this.contentTextView = findViewById(R.id.dfu_tv_content);

        this.downloadStatusTextView = findViewById(R.id.dfu_tv_download_status);
        this.downloadBtn = findViewById(R.id.dfu_btn_download);
        this.downloadProgressBar = findViewById(R.id.dfu_dl_progressbar);
        this.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadFile();
            }
        });

        this.deviceNameTextView = findViewById(R.id.dfu_tv_devicename);
        this.oldFmVersionTextView = findViewById(R.id.dfu_tv_new_fmversion);
        this.upgradeStatusTextView = findViewById(R.id.dfu_tv_upgrade_status);
        this.upwnloadProgressBar = findViewById(R.id.dfu_upload_progressbar);
        this.uploadBtn = findViewById(R.id.dfu_btn_upload);
        this.uploadBtn.setOnClickListener(this);
        this.updateUpLoadBtnState(false, UPLOAD_BTN_TAG_OPEN_DFU);

        initialize();
    }

    private void initialize() {
        // The DFU target name comes from BHFilterManager, based on the stored device name and MAC
        // address. DfuManager is then created with that name and this fragment's delegate, so
        // dfuManager exists before any click can reach onClick.
        String devicename = getDataManager().getDeviceInfo().deviceName;
        String macAddress = getDataManager().getDeviceInfo().macAddress;
        String dfuTargetName = BHFilterManager.getInstance().getDfuTargetName(devicename, macAddress);
        Log.d(TAG, "initialize: dfuTargetName = " + dfuTargetName);
        this.dfuManager = DfuManager.create(dfuTargetName, this.dfuManagerDelegate);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        this.updateUpgradeInfos();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_firmware_upgrade;
    }

    /**
     * The DFU progress listener is registered only while the fragment is resumed, so DFU events
     * that fire while it is paused do not update this screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        DfuServiceListenerHelper.registerProgressListener(this.mFragActivity, this.mDfuProgressListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        DfuServiceListenerHelper.unregisterProgressListener(this.mFragActivity, this.mDfuProgressListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Without arguments nothing is filled in and fileHttpUrl stays null, so a download click does
     * nothing.
     */
    private void updateUpgradeInfos() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        this.fileNameTextView.setText(bundle.getString(EXTRA_FILE_NAME));
        this.fmVersionTextView.setText(bundle.getString(EXTRA_FM_VERSION));
        this.updateTimeTextView.setText(bundle.getString(EXTRA_UPDATE_DATE));
        this.contentTextView.setText(bundle.getString(EXTRA_UPDATE_CONTENT));

        this.fileHttpUrl = bundle.getString(EXTRA_UPDATE_URL);
        this.updateDownloadBtnState(true);

        //更新设备固件版本信息
        this.deviceNameTextView.setText(getDataManager().getDeviceInfo().getDeviceName());
        // Shows the device's firmware version as an integer with the default locale; for example,
        // dev_version 12 is shown as "V 12".
        this.oldFmVersionTextView.setText(String.format(Locale.getDefault(),
                "V %d", this.getDataManager().deviceInfo.dev_version));
    }

    private void updateDownloadBtnState(boolean enabled) {
        this.downloadBtn.setEnabled(enabled);
        if (enabled) {
            this.downloadBtn.setTextColor(getColor(R.color.white));
        } else {
            this.downloadBtn.setTextColor(getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Colour, enabled flag, tag and label are always set together, so the button's look matches
     * the action onClick will take. A tag that matches no stage constant leaves the label
     * unchanged.
     */
    private void updateUpLoadBtnState(boolean enabled, int tag) {
        if (enabled) {
            this.uploadBtn.setTextColor(getColor(R.color.white));
        } else {
            this.uploadBtn.setTextColor(getColor(android.R.color.darker_gray));
        }

        //更新按钮tag值，已确定按钮事件
        this.uploadBtn.setEnabled(enabled);
        // The int is boxed when stored as the tag, and onClick unboxes it with a cast.
        this.uploadBtn.setTag(tag);

        //更新按钮状态描述
        if (tag == UPLOAD_BTN_TAG_OPEN_DFU) {
            this.uploadBtn.setText(R.string.dfu_btn_OpenDfu);

        } else if (tag == UPLOAD_BTN_TAG_SCAN_DFUTARG) {
            this.uploadBtn.setText(R.string.dfu_btn_ScanDfu);

        } else if (tag == UPLOAD_BTN_TAG_UPLOAD) {
            this.uploadBtn.setText(R.string.dfu_btn_Upload);
        }
    }

    /**
     * Builds the local file name from the text after the URL's last slash; for example, a URL
     * ending in "/fw/band_v3.bin" saves "band_v3.bin" under the app's files directory in
     * "firmware/". If the URL has no slash, lastIndexOf returns -1 and the whole URL becomes the
     * file name.
     */
    private void onDownloadFile() {
        if (TextUtils.isEmpty(fileHttpUrl)) {
            Log.d(TAG, "The fileHttpUrl is empty.");
            return;
        }

        if (downloadManager == null) {
            downloadManager = DownloadManager.create(downloadDelegate);
        }

        //The path of download file
        String filePath = this.mFragActivity.getFilesDir() + "/firmware/";
        //The local file name
        String fileLocalName = fileHttpUrl.substring(fileHttpUrl.lastIndexOf("/") + 1);

        downloadManager.downloadFile(this.fileHttpUrl, filePath, fileLocalName);
    }

    /**
     * Only the upload button is handled here, because the download button has its own listener.
     * The stage stored in its tag decides whether a click opens DFU mode, starts a target scan or
     * starts the transfer.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dfu_btn_upload) {
            int btnTag = (int) v.getTag();
            if (btnTag == UPLOAD_BTN_TAG_OPEN_DFU) {
                this.onOpenDfu();
            } else if (btnTag == UPLOAD_BTN_TAG_SCAN_DFUTARG) {
                this.dfuManager.searchDfuTarget();
            } else if (btnTag == UPLOAD_BTN_TAG_UPLOAD) {
                this.onUpload();
            }
        }
    }

    /**
     * Called once a download completes. If a target was preset, DfuManager receives it and the
     * button is left for later callbacks to set; otherwise the user begins with the open-DFU
     * stage.
     */
    private void readyToOpenDFU() {
        if (mToUpgradeDfuTarg != null) {
            this.dfuManager.setDfuTarg(mToUpgradeDfuTarg);
        } else {
            this.updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
        }
    }

    /**
     * Used after an abort or an error, so the user can retry the transfer with the same downloaded
     * file.
     */
    private void readyToUpload() {
        this.updateUpLoadBtnState(true, UPLOAD_BTN_TAG_UPLOAD);
    }

    private void onOpenDfu() {
        this.dfuManager.attemptOpenDfuMode();
    }

    /**
     * Disables the button before starting, so a second click cannot start another transfer while
     * this one runs. Progress and the result then arrive through mDfuProgressListener.
     */
    public void onUpload() {
        Log.d(TAG, ".onUpload()-->mFilePath = " + this.newFMFilePath);
        updateUpLoadBtnState(false, UPLOAD_BTN_TAG_UPLOAD);
        this.dfuManager.onUpload(this.getContext(), this.newFMFilePath);
    }

    /**
     * DFU library callbacks; the adapter lets this class override only the events it uses. Phases
     * without a known percentage make the upload bar indeterminate, and onProgressChanged switches
     * it back to a determinate percentage.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.d(TAG, "onDeviceConnecting: deviceAddress = " + deviceAddress);
            upwnloadProgressBar.setIndeterminate(true);
            upgradeStatusTextView.setText(com.zaltator.protocolz5.R.string.dfu_status_connecting);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            upwnloadProgressBar.setIndeterminate(true);
            upgradeStatusTextView.setText(com.zaltator.protocolz5.R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            upwnloadProgressBar.setIndeterminate(true);
            upgradeStatusTextView.setText(com.zaltator.protocolz5.R.string.dfu_status_starting);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            upwnloadProgressBar.setIndeterminate(true);
            upgradeStatusTextView.setText(com.zaltator.protocolz5.R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // Example: percent 75 sets the bar to 75 and shows 75 in the formatted uploading text.
            upwnloadProgressBar.setIndeterminate(false);
            upwnloadProgressBar.setProgress(percent);
            upgradeStatusTextView.setText(getString(R.string.dfu_UploadingPercentage, percent));
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            upwnloadProgressBar.setIndeterminate(true);
            upgradeStatusTextView.setText(com.zaltator.protocolz5.R.string.dfu_status_validating);
        }


        @Override
        public void onDfuCompleted(String deviceAddress) {
            upgradeStatusTextView.setText(com.zaltator.protocolz5.R.string.dfu_status_completed);
            // complete() restarts the app after a short delay, so this status text is visible only
            // briefly.
            complete();
        }

        // Abort and error both return the button to the upload stage and, 200 ms later, cancel
        // notification 283.
        @Override
        public void onDfuAborted(final String deviceAddress) {
            upgradeStatusTextView.setText(com.zaltator.protocolz5.R.string.dfu_status_aborted);
            readyToUpload();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager = (NotificationManager) mFragActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(283);
                }
            }, 200);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // On error, the bar stops being indeterminate and the status line shows the message
            // text passed to this callback.
            upwnloadProgressBar.setIndeterminate(false);
            upgradeStatusTextView.setText(message);
            readyToUpload();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager = (NotificationManager) mFragActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(283);
                }
            }, 200);
        }
    };

    /**
     * Starts the splash activity in a new task and finishes the host activity, so the app starts
     * over after the firmware changes.
     */
    private void restartApp() {
        Intent intent = new Intent(this.mFragActivity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        this.mFragActivity.finish();
    }

    /**
     * Waits 200 ms, then cancels notification 283 and restarts the app; runs only after
     * onDfuCompleted.
     */
    private void complete() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = (NotificationManager) mFragActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(283);
                restartApp();
            }
        }, 200);
    }
}
