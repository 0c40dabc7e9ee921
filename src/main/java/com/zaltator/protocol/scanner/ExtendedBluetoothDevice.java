/*
 * Wraps a scan result for the device list, preferring the advertised name over the cached device
 * name. matches compares hardware addresses, so repeated results for the same device can be
 * recognised.
 */
package com.zaltator.protocol.scanner;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A device in the scan list, with its advertised name and last signal strength.
 */
public class ExtendedBluetoothDevice {
    public final BluetoothDevice device;
    public String name;
    public int rssi;

    public ExtendedBluetoothDevice(ScanResult scanResult) {
        device = scanResult.getDevice();
        // The scan record, or the name inside it, may be missing; the system's cached name is then
        // used, and that can also be null.
        name = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getDeviceName() : null;
        if (name == null) name = device.getName();
        rssi = scanResult.getRssi();
    }

    public boolean matches(ScanResult scanResult) {
        return device.getAddress().equals(scanResult.getDevice().getAddress());
    }
}
