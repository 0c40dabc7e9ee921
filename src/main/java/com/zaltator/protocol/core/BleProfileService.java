/*
 * Android service that owns the BLE link and the command queue and turns BleManager events into
 * the connection state it reports. UartBinderHelper drives it through the package-private methods,
 * and BleManager calls back through BleManagerCallbacks. The state becomes connecting on
 * onDeviceConnecting and becomes connected only on onDeviceReady. A disconnect, a link loss or
 * Bluetooth being turned off sets it to disconnected and empties the command queue. The latest
 * state is kept in a field, so a helper that binds later can read it with getConnectionState.
 */
package com.zaltator.protocol.core;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.BleManagerCallbacks;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;

/**
 * Owns the BLE link (BleManager) and the command queue (BHCommandManager), and reports the
 * connection state (20 connected, 21 disconnected, 22 connecting) to the bound UartBinderHelper.
 */
public abstract class BleProfileService extends Service implements BleManagerCallbacks {

    protected BluetoothDevice mBluetoothDevice;

    private BleManager mBleManager;
    private BHCommandManager mCommandManager;
    private UartBinderHelper mBinderHelper;
    private int mConnectionState = UartBinderHelper.STATE_DISCONNECTED;

    public class LocalBinder extends Binder {
        public LocalBinder() {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager and the queue are built here, so every other method assumes onCreate has
        // run; onDestroy closes both.
        mBleManager = new BleManager(this);
        mBleManager.setCallbacks(this);
        mCommandManager = new BHCommandManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so the link
        // owner does not depend on the activity.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The helper is dropped first, so no state change caused by the shutdown below reaches it.
        mBinderHelper = null;
        mCommandManager.close();
        mBleManager.disconnect();
        mBleManager.close();
        mBleManager.onDestroy();
        super.onDestroy();
    }

    //------------------------- UartBinderHelper -------------------------

    void setBinderHelper(UartBinderHelper helper) {
        mBinderHelper = helper;
    }

    void connect(String address) {
        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // Bluetooth address.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        mBleManager.connect(device);
    }

    void disconnect() {
        mBleManager.disconnect();
    }

    void setAutoConnect(boolean enable) {
        mBleManager.setAutoConnect(enable);
    }

    void stopSynchronizeData() {
        // Empties the queue without touching the link.
        mCommandManager.clear();
    }

    void setNotifyListener(IBHNotifyIndication listener) {
        mCommandManager.setNotifyIndication(listener);
    }

    int getConnectionState() {
        return mConnectionState;
    }

    /**
     * The helper is copied into a local so that a concurrent setBinderHelper(null) between the
     * check and the call cannot cause a NullPointerException. The state is stored even when no
     * helper is bound.
     */
    private void setConnectionState(int state) {
        mConnectionState = state;
        UartBinderHelper helper = mBinderHelper;
        if (helper != null) helper.onConnectionStateChanged(state);
    }

    //------------------------- BHCommandManager -------------------------

    /** GATT-level connection: already true when the notification channel is enabled. */
    boolean isConnected() {
        return mBleManager.isConnected();
    }

    boolean isSyncingData() {
        return mCommandManager.isBusy();
    }

    void onCommandSend(BHCommandHolder holder) {
        mBleManager.onSendCommandHolder(holder);
    }

    /**
     * Returns the queue's result code unchanged; when the helper is not bound, UartBinderHelper
     * returns its own not-connected code instead.
     */
    int addCommand(int flag, BHCommandHolder holder) {
        return mCommandManager.addCommand(flag, holder);
    }

    //------------------------- BleManagerCallbacks -------------------------

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        mBluetoothDevice = device;
        setConnectionState(UartBinderHelper.STATE_CONNECTING);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        // Stays "connecting" until the band accepts the bind command (onDeviceReady).
        mBluetoothDevice = device;
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        onLinkDown();
    }

    @Override
    public void onLinklossOccur(BluetoothDevice device) {
        onLinkDown();
    }

    /**
     * Pending commands are dropped together with the link, so none stays queued across a
     * reconnect.
     */
    private void onLinkDown() {
        setConnectionState(UartBinderHelper.STATE_DISCONNECTED);
        mCommandManager.clear();
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device) {
    }

    @Override
    public void onNotificationEnabled(BluetoothDevice device) {
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        setConnectionState(UartBinderHelper.STATE_CONNECTED);
        // The connected state is published before the helper's onDeviceReady runs, so observers
        // already see connected when the profile-connected hook fires.
        UartBinderHelper helper = mBinderHelper;
        if (helper != null) helper.onDeviceReady(device);
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
        // An unsupported device is disconnected instead of being left in the connecting state.
        mBleManager.disconnect();
    }

    @Override
    public void onDataReceived(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
        // Only the characteristic's current value is passed to the queue.
        mCommandManager.onDataReceived(characteristic.getValue());
    }

    @Override
    public void onBluetoothEnabled() {
    }

    @Override
    public void onBluetoothDisabled() {
        onLinkDown();
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        // Errors are only logged and change neither the state nor the queue.
        Logger.e("onError: %s (%d)", message, errorCode);
    }
}
