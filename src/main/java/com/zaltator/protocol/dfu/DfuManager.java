/*
 * Drives a firmware update of the connected device in two phases. attemptOpenDfuMode checks the
 * link and sends the open-DFU command through BHUartBinder. On a zero result code it registers as
 * a connection-state observer; once the device drops the link, the observer is removed and a BLE
 * scan looks for a device whose name begins with mDfuTargetName. A match, or a device passed to
 * setDfuTarg, becomes selectedDevice, and onUpload hands that device and a zip path to the Nordic
 * DFU service. Progress reaches the delegate as open-DFU and scanner state codes.
 */
package com.zaltator.protocol.dfu;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHCommands;
import com.zaltator.protocol.core.BHMessage;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.UartBinderHelper;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class DfuManager implements JKVObserver

{
    private static final String TAG = "DfuManager";

    /**
     * waitFor blocks on this monitor with a timeout.
     */
    private final Object mLock = new Object();
    private IDfuManagerDelegate dfuManagerDelegate;
    /**
     * Name prefix a scan result must start with to be taken as the update target; only create sets
     * it.
     */
    @NonNull private String mDfuTargetName;
    private BluetoothScanner scanner;
    /**
     * Device the upload goes to. A scan match or setDfuTarg sets it and nothing in this class
     * clears it, so it survives later scans.
     */
    private BluetoothDevice selectedDevice;

    public static DfuManager create( @NonNull  String dfuTargetName,  @NonNull IDfuManagerDelegate delegate)
    {
        DfuManager manager = new DfuManager();
        manager.dfuManagerDelegate = delegate;
        manager.mDfuTargetName = dfuTargetName;
        return manager;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DfuManagerScannerStateScanning, DfuManagerScannerStateStoped, DfuManagerScannerStateDiscovered, DfuManagerScannerStateNotFound})
    public @interface DfuManagerScannerState {}
    public static final int DfuManagerScannerStateScanning = 0;                     // 扫描中
    public static final int DfuManagerScannerStateStoped = 1;                       // 扫描结束
    public static final int DfuManagerScannerStateDiscovered = 2;                   // 发现目标设备 , 可用于升级
    public static final int DfuManagerScannerStateNotFound = 3;                     // 未发现目标设备


    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ DfuManagerOpenDfuStateOpenning, DfuManagerOpenDfuStateSuccess, DfuManagerOpenDfuStateSuccessDisconnecting, DfuManagerOpenDfuStateSuccessDisconnected,
            DfuManagerOpenDfuStateFailed, DfuManagerOpenDfuStateFailed_NotConnected, DfuManagerOpenDfuStateFailed_Syncing})
    public @interface DfuManagerOpenDfuState {}
    public static final int DfuManagerOpenDfuStateOpenning = 0;                     // 正在开启dfu
    public static final int DfuManagerOpenDfuStateSuccess = 1;                      // 开启dfu成功
    public static final int DfuManagerOpenDfuStateSuccessDisconnecting = 2;         // 手环正在断开中
    public static final int DfuManagerOpenDfuStateSuccessDisconnected = 3;          // 手环已断开
    public static final int DfuManagerOpenDfuStateFailed = 4;                       // 开启dfu失败
    public static final int DfuManagerOpenDfuStateFailed_NotConnected = 5;          // 开启dfu失败 未连接
    public static final int DfuManagerOpenDfuStateFailed_Syncing = 6;               // 开启dfu失败 手环正在同步数据

    /**
     * Blocks the caller for up to timeOut milliseconds on mLock. An interrupt is printed and just
     * ends the wait, and a timeOut of 0 waits until notified.
     */
    private void waitFor(int timeOut)
    {
        synchronized (mLock)
        {
            try
            {
                mLock.wait(timeOut);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void registerObserveConnectionState() {
        BHUartBinder.getInstance().observeConnectionState(this);
    }

    /**
     * Runs once the device has dropped the link after a successful open. It stops observing, so
     * later state changes are ignored, reports Success again and starts the target scan.
     * observeValue then calls onDeviceDisconnected, which reports Disconnected and calls
     * searchDfuTarget a second time.
     */
    private void resignObserveConnectionState() {
        Logger.d("To upgrade device has disconnected.");
        BHUartBinder.getInstance().removeObserver(this);
        notifyOpenDfuState(DfuManagerOpenDfuStateSuccess);
        this.searchDfuTarget();
    }

    @Override
    public void observeValue(Object object, String keyPath, String kind) {

        // Only did-change notifications are handled, and only for the connection-state key; other
        // kinds and keys fall through.
        if(kind.equals("com.davergame.util.jkvo.kvo.did.change"))
        {
            switch (keyPath)
            {
                case UartBinderHelper.VARNAME_CONNECTIONSTATE:

                    // 21: connection state "disconnected"
                    if ((int)object == UartBinderHelper.STATE_DISCONNECTED)
                    {
                        resignObserveConnectionState();
                        onDeviceDisconnected();
                    }

                    break;
            }
        }

    }

    /**
     * Entry point of the update flow. If the device is not connected, or is syncing, this fails at
     * once with the matching code and sends nothing. Otherwise it reports Openning, switches
     * auto-connect off and sends the open command; the reply arrives in commandCallback.
     */
    public void attemptOpenDfuMode()
    {
        if (!BHUartBinder.getInstance().isConnected())
        {
            notifyOpenDfuState(DfuManagerOpenDfuStateFailed_NotConnected);
            return;
        }

        if (BHUartBinder.getInstance().isSyncingData())
        {
            notifyOpenDfuState(DfuManagerOpenDfuStateFailed_Syncing);
            return;
        }
        notifyOpenDfuState(DfuManagerOpenDfuStateOpenning);
        BHUartBinder.getInstance().setAutoConnect(false);
        BHUartBinder.getInstance().openDFU(commandCallback);
    }

    /**
     * Receives command replies and acts only on OperationID_RESET, ignoring every other operation.
     * The low byte of arg3 is the result: 0 means the device accepted and any other value is
     * reported as Failed, so an arg3 of 0x100 also counts as 0.
     */
    private ICommandCallback commandCallback = new ICommandCallback()
    {
        @Override
        public void onCommandCallBack(BHMessage msg)
        {
            int operator_id = msg.what;
            byte code3 = (byte) msg.arg3;

            if (operator_id == BHCommands.OperationID_RESET)
            {
                if (code3 == 0)
                {
                    Logger.d("onCommandCallBack: 开启dfu成功");
                    onOpenDfuSuccess();
                }
                else
                {
                    Logger.d("onCommandCallBack: 开启dfu失败");
                    onOpenDfuFailed();
                }

            }
        }
    };

    private void onOpenDfuFailed()
    {
        notifyOpenDfuState(DfuManagerOpenDfuStateFailed);
    }

    /**
     * Success only arms the disconnect watch; the scan begins when observeValue sees the link go
     * down.
     */
    private void onOpenDfuSuccess()
    {
        notifyOpenDfuState(DfuManagerOpenDfuStateSuccess);
        registerObserveConnectionState();
    }

    private void onDeviceDisconnected()
    {
        notifyOpenDfuState(DfuManagerOpenDfuStateSuccessDisconnected);
        this.searchDfuTarget();
    }

    /**
     * With a null delegate the state is dropped silently.
     */
    private void notifyOpenDfuState(@DfuManagerOpenDfuState int state)
    {
        if (dfuManagerDelegate != null)
            dfuManagerDelegate.onOpenDfuStateChanged(state);
    }

    /**
     * One scanner is created lazily with scannerDelegate and reused across calls. selectedDevice
     * is not reset, so a device chosen earlier keeps onScannerStoped from reporting NotFound.
     */
    public void searchDfuTarget()
    {
        if (scanner == null)
            scanner = BluetoothScanner.create(scannerDelegate);
        scanner.startScan();
    }

    private void onDfuTargetDiscovered(ScanResult result)
    {
        selectedDevice = result.getDevice();
        notifyScannerState(DfuManagerScannerStateDiscovered);
    }

    /**
     * Lets the caller pick the target directly and skip the name match. It reports Discovered just
     * as a scan hit would, but does not stop a running scan.
     */
    public void setDfuTarg(BluetoothDevice target) {
        selectedDevice = target;
        notifyScannerState(DfuManagerScannerStateDiscovered);
    }

    /**
     * A stop after a hit stays silent because Discovered was already sent; NotFound goes out only
     * when no device has been chosen.
     */
    private void onScannerStoped()
    {
        if (selectedDevice == null)
            notifyScannerState(DfuManagerScannerStateNotFound);
    }

    private void notifyScannerState(@DfuManagerScannerState int state)
    {
        if (dfuManagerDelegate != null)
            dfuManagerDelegate.onScannerStateChanged(state);

    }

    private IBluetoothScannerDelegate scannerDelegate = new IBluetoothScannerDelegate()
    {
        @Override
        public void onScanStateChanged(BluetoothScanner scanner, int scanState)
        {
            // Searching maps to Scanning and a stop goes through onScannerStoped; other scanner
            // states are ignored.
            switch (scanState)
            {
                case BluetoothScanner.BluetoothScannerStateSearching:

                    notifyScannerState(DfuManagerScannerStateScanning);

                    break;
                case BluetoothScanner.BluetoothScannerStateStoped:

                    onScannerStoped();

                    break;
            }

        }

        @Override
        public void onScanResult(BluetoothScanner scanner, ScanResult result)
        {
            // Prefers the name in the advertisement's scan record and falls back to the device
            // name only when there is no record. A record without a name gives null, and the
            // result is skipped.
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : result.getDevice().getName();

            if(null == name)
                return;

            // Prefix match: with a prefix of DfuTarg, an advertised DfuTarg_A1 is accepted while
            // MyDfuTarg is not. Scanning is stopped as soon as one name matches.
            if( !TextUtils.isEmpty(name) && name.startsWith(mDfuTargetName))
            {
                DfuManager.this.scanner.stopScan();
                onDfuTargetDiscovered(result);
            }
        }
    };

    /**
     * 判断升级服务是否在运行中
     */
    private boolean isDfuServiceRunning(Context context)
    {
        // Looks for MDfuBaseService by class name among running services; a missing
        // ActivityManager counts as not running.
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager == null)
            return false;

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (MDfuBaseService.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the upload to selectedDevice with the zip at filePath. An empty path throws
     * IllegalArgumentException. A stopped DFU service is only logged, and a null target logs and
     * returns without starting anything.
     */
    public void onUpload(Context context, String filePath)
    {
        if (TextUtils.isEmpty(filePath))
        {
            throw new IllegalArgumentException("The FirmWare filePath is empty.");
        }

        if (!isDfuServiceRunning(context))
        {
            Log.d(TAG, "The dfu service not running.");
        }

        if (selectedDevice == null)
        {
            Log.d(TAG, "The selectedDevice is null.");
            return;
        }

        // The initiator addresses the device by MAC and name, drops the bond, does not force DFU
        // and turns off packet receipt notifications; start then launches MDfuBaseService with
        // these settings.
        DfuServiceInitiator starter = new DfuServiceInitiator(selectedDevice.getAddress())
                .setDeviceName(selectedDevice.getName())
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(false);
        starter.setZip(filePath);
        starter.start(context, MDfuBaseService.class);
    }

    @Override
    public void receivedNotification(String identifier, Object notification)
    {

    }
}
