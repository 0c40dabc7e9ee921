/*
 * Lazily created singleton that binds BHUartService through UartBinderHelper and turns protocol
 * requests into queued device commands. The four main-activity lifecycle callbacks only forward to
 * the superclass. checkUartConnection reconnects to the device recorded in BHDataManager, either
 * directly by MAC address or after a scan, depending on a flag in BootHelper. onProfileConnected
 * records each newly connected device back into BHDataManager, so a later check can find it. Each
 * command method builds a holder with BHCommandsFactory and hands it to addCommand, returning
 * addCommand's int unchanged.
 */
package com.zaltator.protocol.core;

import android.content.Context;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.models.BHDeviceInfo;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * 用来绑定BHUartService类
 */

public class BHUartBinder extends UartBinderHelper {

    /**
     * Created on the first getInstance call and reused after that; the private constructor leaves
     * getInstance as the only way to get an instance.
     */
    private static BHUartBinder ourInstance;

    public static BHUartBinder getInstance() {
        if (ourInstance == null)
            ourInstance = new BHUartBinder();
        return ourInstance;
    }

    private BHUartBinder() {
    }

    //------------------------- Lifecycle Callbacks -------------------------

    @Override
    public void onMainActivityCreated(Context mainActivity) {
        super.onMainActivityCreated(mainActivity);
    }

    @Override
    public void onMainActivityStart(Context mainActivity) {
        super.onMainActivityStart(mainActivity);
    }

    @Override
    public void onMainActivityStop(Context mainActivity) {
        super.onMainActivityStop(mainActivity);
    }

    @Override
    public void onMainActivityDestroy(Context mainActivity) {
        super.onMainActivityDestroy(mainActivity);
    }

    //------------------------ UartBinderHelper Callbacks ----------------------
    @Override
    protected Class<? extends BleProfileService> getBindServiceClazz() {
        return BHUartService.class;
    }

    @Override
    protected void initializeUartService(IBinder service) {
        // The binder is cast to BHUartLocalBinder because BHUartService.onBind returns that type;
        // mUartService is then used by onProfileConnected.
        mUartService = ((BHUartService.BHUartLocalBinder) service).getService();
    }

    @Override
    public void checkUartConnection(Context mainActivity) {
        // The superclass check runs first, and reconnection is tried only if the connection is
        // still down afterwards.
        super.checkUartConnection(mainActivity);
        if (!isConnected()) {
            // 自动重连设备
            BHDataManager dm = BHDataManager.getInstance(mainActivity);
            BHDeviceInfo recordedDevice = dm.deviceInfo;
            final String deviceAddress = recordedDevice.getMacAddress();
            final String deviceName = recordedDevice.getDeviceName();
            // Both values must be non-empty, because the name filters the scan and the address is
            // what connect uses.
            if(!TextUtils.isEmpty(deviceAddress) && !TextUtils.isEmpty(deviceName)) {
                Logger.d("发现已记录设备：%s-%s", deviceName, deviceAddress);
                // 检查是否需要重新扫描
                if(BootHelper.isNeedsReScanning(mainActivity)) {
                    Logger.d("reconnect with scanning");
                    reconnectWithScanning(deviceName, deviceAddress);
                    BootHelper.setNeedsReScanning(mainActivity, false);
                } else {
                    Logger.d("reconnect directly");
                    connect(deviceAddress);
                }
            } else {
                Logger.d("没有发现已记录的设备。");
            }
        }
    }

    @Override
    protected void onProfileConnected(String macAddress, String deviceName) {
        // Storing the MAC address and name here is what supplies the recorded device that
        // checkUartConnection reads later.
        BHDataManager.getInstance(mUartService.getApplicationContext()).onConnectDevice(macAddress, deviceName);
    }

    //------------------------- Business Logic -------------------------

    /**
     * 先扫描设备，再重连。
     *
     * @param deviceName    设备名称
     * @param deviceAddress 设备MAC地址
     */
    private void reconnectWithScanning(@NonNull final String deviceName, @NonNull final String deviceAddress) {
        // Both outcomes of the scan end in connect(deviceAddress) with the recorded address, not
        // the address in the scan result.
        BluetoothScanner scanner = BluetoothScanner.create(deviceName, new IBluetoothScannerDelegate() {
            // Set by onScanResult so that when stopScan later reports the stopped state, the
            // delegate does not call connect a second time.
            boolean hasResult = false;
            @Override
            public void onScanStateChanged(BluetoothScanner scanner, int state) {
                // If the scan stops with no match, the code still tries the recorded MAC address,
                // so a device that was not seen is not simply given up.
                if(state == BluetoothScanner.BluetoothScannerStateStoped && !hasResult) {
                    // 未发现设备，直接尝试用mac地址连接
                    connect(deviceAddress);
                }
            }

            @Override
            public void onScanResult(BluetoothScanner scanner, ScanResult result) {
                hasResult = true;
                scanner.stopScan();
                connect(deviceAddress);
            }
        });
        // Starts the scan with a limit of 10000; the delegate above decides what happens when the
        // scan stops.
        scanner.startScan(10000L);
    }

    //------------------------- Device Command Commit -------------------------

    int readDeviceTime(ICommandCallback callback) {
        // Reads in this group pass 0 as the first addCommand argument and writes mostly pass 1;
        // the value is passed through unchanged.
        return addCommand(0, BHCommandsFactory.createReadDateCMD(callback));
    }

    int writeDeviceTime(byte[] data, ICommandCallback callback) {
        return addCommand(1, BHCommandsFactory.createWriteDateCMD(data, callback));
    }

    int readAlarmsInfo(ICommandCallback callback) {
        return addCommand(0, BHCommandsFactory.createReadAlarmCMD(callback));
    }

    int readAlarmsInfoWithSyncingCheck(ICommandCallback callback) {
        // Builds the same alarm-read command as readAlarmsInfo but queues it with 3 instead of 0.
        return addCommand(3, BHCommandsFactory.createReadAlarmCMD(callback));
    }


    int writeAlarmsInfo(byte[] data, ICommandCallback callback) {
        return addCommand(1, BHCommandsFactory.createWriteAlarmCMD(data, callback));
    }

    int readUserInfo(ICommandCallback callback) {
        return addCommand(0, BHCommandsFactory.createReadUserInfoCMD(callback));
    }

    int writeUserInfo(byte[] data, ICommandCallback callback) {
        return addCommand(1, BHCommandsFactory.createWriteUserInfoCMD(data, callback));
    }

    int readDeviceInfo(ICommandCallback callback) {
        return addCommand(0, BHCommandsFactory.createReadDeviceInfoCMD(callback));
    }

    int readFlashRecordDate(ICommandCallback callback) {
        return addCommand(0, BHCommandsFactory.createReadRecordDateCMD(callback));
    }

    int readSportTotalInfo(byte day, ICommandCallback callback) {
        return addCommand(0, BHCommandsFactory.createReadSportTotalInfoCMD(day, callback));
    }

    int readStepsInfo(byte day, ICommandCallback callback) {
        return addCommand(0, BHCommandsFactory.createReadSportWalkInfoCMD(day, callback));
    }

    int readRestingHrInfo(byte day, ICommandCallback callback) {
        return addCommand(0, BHCommandsFactory.createReadSportHeartInfoCMD(day, callback));
    }

    int readSleepInfo(byte day, ICommandCallback callback) {
        return addCommand(0, BHCommandsFactory.createReadSportSleepInfoCMD(day, callback));
    }

    int readExerciseInfo(byte day, ICommandCallback callback){
        return addCommand(0, BHCommandsFactory.createReadExerciseInfoCMD(day, callback));
    }

    int unbondDevice(ICommandCallback callback) {
        // The only command in this class queued with 2.
        return addCommand(2, BHCommandsFactory.createUnbondDeviceCMD(callback));
    }

    public int openDFU(ICommandCallback callback) {
        return addCommand(0, BHCommandsFactory.craeteOpenDFUCMD(callback));
    }

    public int sendCallNotification(byte[] data, ICommandCallback callback) {
        return addCommand(0, BHCommandsFactory.createCallingNotifyCMD(data, callback));
    }

    public int sendMessageNotification(byte[] data, ICommandCallback callback) {
        return addCommand(0, BHCommandsFactory.createMessageNotifyCMD(data, callback));
    }

    public int openGps(){
        // No callback is given, so no caller is told the result of this command or of stopGps.
        return addCommand(1,BHCommandsFactory.createOpenGpsCmd());
    }

    public int stopGps(){
        return addCommand(1,BHCommandsFactory.createStopGpsCmd());
    }
}
