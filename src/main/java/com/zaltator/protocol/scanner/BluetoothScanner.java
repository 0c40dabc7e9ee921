/*
 * Runs a time-limited Bluetooth LE scan through BluetoothLeScannerCompat and reports to a
 * delegate. It passes on each result that gets through an optional name-prefix filter, and each
 * change of scan state. startScan needs an enabled adapter and no scan already running. A scan
 * ends through stopScan or through a main-looper timer after the given duration. The isScanning
 * flag is shared by start, stop and the timer, and keeps start and stop from acting twice.
 */
package com.zaltator.protocol.scanner;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.zaltator.protocol.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BluetoothScanner {

    private static final String TAG = "BluetoothScanner";
    /**
     * Default scan length in milliseconds, used by startScan().
     */
    private static final int SCAN_DURATION = 20000;

    public static final int BluetoothScannerStateSearching = 0;
    public static final int BluetoothScannerStateStoped = 1;
    public static final int BluetoothScannerStateAlreadyStarted = 2;
    @IntDef({
            BluetoothScannerStateSearching,
            BluetoothScannerStateStoped,
            BluetoothScannerStateAlreadyStarted,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothScannerState {}
    // 计算RSSI百分比
    static int CalculateRssiPercent(int rssi) {
        // -1000 maps to 0 as a special case; otherwise -127 maps to 0 and 20 to 100. For example,
        // -60 gives 67*100/147 = 45 after truncation. Inputs outside -127..20 give results outside
        // 0..100.
        if (rssi == -1000) return 0;
        return (int)((float)(rssi + 127)*100/147);
    }

    private boolean isScanning = false;
    /**
     * The timer that ends a scan is bound to the main looper, so the stop runs on the main thread.
     */
    private final Handler stopHandler = new Handler(Looper.getMainLooper());
    private List<String> scanFilterNames = new ArrayList<>();

    /**
     * Filters start empty, so a scanner made this way reports every result until a name is added.
     */
    public static BluetoothScanner create(IBluetoothScannerDelegate delegate) {
        BluetoothScanner bluetoothScanner = new BluetoothScanner();
        bluetoothScanner.setScannerDelegate(delegate);
        bluetoothScanner.init();
        return bluetoothScanner;
    }

    public static BluetoothScanner create(@NonNull String scanFilterName, IBluetoothScannerDelegate delegate) {
        BluetoothScanner bluetoothScanner = create(delegate);
        bluetoothScanner.addFilterName(scanFilterName);
        return bluetoothScanner;
    }

    public static BluetoothScanner create(@NonNull String[] scanFilterNames, IBluetoothScannerDelegate delegate) {
        BluetoothScanner bluetoothScanner = create(delegate);
        bluetoothScanner.addFilterNames(scanFilterNames);
        return bluetoothScanner;
    }

    private void init() {
        scanFilterNames.clear();
    }

    public void addFilterName(String deviceNameFilter) {
        // Null and duplicate names are skipped, so the list holds each prefix once.
        if (deviceNameFilter != null && !scanFilterNames.contains(deviceNameFilter)) {
            scanFilterNames.add(deviceNameFilter);
        }
    }

    public void addFilterNames(String[] deviceNameFilters) {
        if (deviceNameFilters == null) return;
        for (String filter : deviceNameFilters) {
            addFilterName(filter);
        }
    }

    public void clearFilters() {
        scanFilterNames.clear();
    }

    public void startScan() {
        startScan(SCAN_DURATION);
    }

    public void startScan(long duration) {

        // Durations under 5000 ms are raised to 5000; e.g. startScan(1000) still scans for five
        // seconds.
        duration = Math.max(5000, duration);

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null || !btAdapter.isEnabled()) {
            Log.w(TAG, "startScan: BT Adapter is not turned on.");
            return;
        }

        // A second start while scanning reports AlreadyStarted and leaves the running scan and its
        // timer untouched.
        if (isScanning) {
            updateScanState(BluetoothScannerStateAlreadyStarted);
            Logger.w("The bluetoothScanner is running.");
            return;
        }

        Logger.d("startScan for duration " + duration);
        final BluetoothLeScannerCompat bluetoothLeScanner = BluetoothLeScannerCompat.getScanner();
        // Low-latency mode, and with CALLBACK_TYPE_FIRST_MATCH a device is reported when it is
        // first seen, not on every advertisement.
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH)
                .build();
        List<ScanFilter> filters = new ArrayList<>();
        // A filter with no criteria lets every advertisement through; name filtering happens
        // later, in the callback.
        ScanFilter nothingFilter = new ScanFilter.Builder().setServiceUuid(null).build();
        filters.add(nothingFilter);
        bluetoothLeScanner.startScan(filters, scanSettings, scanCallback);
        // The flag is set only after the scanner has been started and before the state is
        // reported.
        isScanning = true;
        updateScanState(BluetoothScannerStateSearching);

        // A timer left from an earlier scan is cancelled here, so only this scan's timer
        // can stop it.
        stopHandler.removeCallbacksAndMessages(null);
        // When the timer fires, the check skips stopScan if the scan was already stopped by hand.
        stopHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isScanning) {
                    stopScan();
                }
            }
        }, duration);

    }

    public void stopScan() {
        // The flag is cleared first, so a repeated call or a late timer does nothing, and Stoped
        // is reported once per scan.
        if (isScanning) {
            isScanning = false;
            final BluetoothLeScannerCompat bluetoothLeScanner = BluetoothLeScannerCompat.getScanner();
            bluetoothLeScanner.stopScan(scanCallback);
            updateScanState(BluetoothScannerStateStoped);
        }
    }

    private boolean isNeedFilter() {
        return (scanFilterNames.size() > 0);
    }

    private boolean filter(@NonNull String deviceName) {

        for (String filter : scanFilterNames) {
            // Prefix test that is case-sensitive, unlike BHFilterTargetItem, which upper-cases
            // names. Any one prefix is enough.
            if (filter != null && deviceName.startsWith(filter)) {
                return true;
            }
        }
        return false;
    }

    private IBluetoothScannerDelegate scannerDelegate;

    private void updateScanState(@BluetoothScannerState int scanState) {
        if (scannerDelegate != null) {
            scannerDelegate.onScanStateChanged(this, scanState);
        }
    }

    private void onDeviceFound(ScanResult scanResult) {
        if (scannerDelegate != null) {
            scannerDelegate.onScanResult(this, scanResult);
        }
    }

    public void setScannerDelegate(IBluetoothScannerDelegate delegate) {
        scannerDelegate = delegate;
    }


    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            if (result.getScanRecord() != null) {
                Logger.d("onScanResult: scanRecord = " + result.getScanRecord());
            }

            // With no filter names, every result is passed on, including devices that have no
            // name.
            if (!isNeedFilter()) {
                onDeviceFound(result);
            } else {
                // Falls back to the advertised name when the device has no name of its own. While
                // filters are set, results with no name at all are dropped.
                String deviceName = result.getDevice().getName();
                if (TextUtils.isEmpty(deviceName)) {
                    if (result.getScanRecord() != null) {
                        deviceName = result.getScanRecord().getDeviceName();
                    }
                }
                if (!TextUtils.isEmpty(deviceName)) {
                    if (filter(deviceName)) {
                        onDeviceFound(result);
                    }
                }
            }
        }
    };

}
