package com.zaltator.protocol.core.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The events BleManager reports about the connection to the band.
 */
public interface BleManagerCallbacks {

    void onDeviceConnecting(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnecting(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    /**
     * The link dropped without being asked to while auto-connect is on.
     */
    void onLinklossOccur(BluetoothDevice device);

    void onServicesDiscovered(BluetoothDevice device);

    void onNotificationEnabled(BluetoothDevice device);

    void onDeviceReady(BluetoothDevice device);

    void onDeviceNotSupported(BluetoothDevice device);

    void onDataReceived(BluetoothDevice device, BluetoothGattCharacteristic characteristic);

    void onBluetoothEnabled();

    void onBluetoothDisabled();

    void onError(BluetoothDevice device, String message, int errorCode);
}
