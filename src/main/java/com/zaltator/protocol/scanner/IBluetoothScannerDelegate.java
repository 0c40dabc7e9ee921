package com.zaltator.protocol.scanner;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Receives BluetoothScanner's state (0 searching, 1 stopped, 2 already started) and results.
 */
public interface IBluetoothScannerDelegate {
    void onScanStateChanged(BluetoothScanner scanner, int state);

    void onScanResult(BluetoothScanner scanner, ScanResult result);
}
