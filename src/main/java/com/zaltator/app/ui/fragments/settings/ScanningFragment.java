/*
 * Lets the user pull down to scan for nearby Bluetooth LE devices and lists those whose advertised
 * name passes either the normal or the DFU filter of BHFilterManager. Tapping a row either
 * connects to it through the shared BHUartBinder or, for a DFU-named device, hands it to
 * FMUpgradeController. onViewCreated builds the list adapter and the scanner, and
 * onFragmentCreated starts the first scan only when Bluetooth is on. The scanner delegate fills
 * discoveredDeivcesList, which the adapter reads directly. While resumed, the fragment watches the
 * binder's connection state with auto-connect turned off, and it pops itself once the binder
 * reports connected.
 */
package com.zaltator.app.ui.fragments.settings;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.app.managers.FMUpgradeController;
import com.zaltator.app.ui.fragments.BaseFragment;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.UartBinderHelper;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.ExtendedBluetoothDevice;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;
import com.zaltator.wristbandhrpro.R;

import java.util.ArrayList;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ScanningFragment extends BaseFragment implements JKVObserver, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final int REQUEST_PERMISSION_ACCESS_LOCATION = 11;
    /**
     * Set from the tapped row in onItemClick, together with connectToDeviceAddr.
     */
    protected String connectToDeviceName;
    protected String connectToDeviceAddr;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ItemDeviceAdapter itemDeviceAdapter;
    private BluetoothScanner bluetoothScanner;
    /**
     * One entry per distinct device, found through findDevice, in the order each was first
     * accepted. It is not cleared on refresh, so a new scan only updates the RSSI of rows already
     * shown.
     */
    private ArrayList<ExtendedBluetoothDevice> discoveredDeivcesList = new ArrayList<>();
    ExtendedBluetoothDevice selectedDevice;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        swipeRefreshLayout = findViewById(R.id.fragment_scanning_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(
                getColor(android.R.color.holo_blue_bright),
                getColor(android.R.color.holo_green_light),
                getColor(android.R.color.holo_orange_light),
                getColor(android.R.color.holo_red_light));

        ListView listView = findViewById(R.id.fragment_scanning_deviceListView);
        listView.setOnItemClickListener(this);

        itemDeviceAdapter = new ItemDeviceAdapter();
        listView.setAdapter(itemDeviceAdapter);

        // The scanner is wired to scannerDelegate; field initializers run before this method, so
        // the delegate already exists here.
        bluetoothScanner = BluetoothScanner.create(scannerDelegate);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scanning;
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // The first scan runs one second later, posted through the refresh layout's view
            // queue.
            swipeRefreshLayout.postDelayed(() -> trySearchBleDevice(), 1000);
        } else {
            Toast.makeText(getContext(), R.string.prompt_bluetooth_off, Toast.LENGTH_SHORT).show();
            // With no adapter or Bluetooth off there is nothing to scan, so the fragment is popped
            // right away.
            gotoMain();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BHUartBinder.getInstance().observeConnectionState(this);
        // Paired with onPause, which stops observing and turns auto-connect back on when this
        // screen leaves the foreground.
        BHUartBinder.getInstance().setAutoConnect(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        BHUartBinder.getInstance().cancelObserveConnectionState(this);
        BHUartBinder.getInstance().setAutoConnect(true);
    }

    @Override
    public void onDestroy() {
        // The scanner only exists once onViewCreated has run, so it may still be null here.
        if (bluetoothScanner != null) {
            bluetoothScanner.stopScan();
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        trySearchBleDevice();
    }

    /**
     * Notifications are ignored; connection changes arrive through observeValue instead.
     */
    @Override
    public void receivedNotification(String name, Object data) {

    }

    ///////////////////////////////////////////////////////////////////////////
    // 基础事件
    ///////////////////////////////////////////////////////////////////////////
    private void trySearchBleDevice() {
        // Both the delayed first scan and a pull-to-refresh can arrive after the fragment has been
        // detached, when there is no context.
        if (getContext() == null) {
            return;
        }

        // Only coarse location is checked. Without it, ask through EasyPermissions and stop; the
        // scan resumes through the annotated startScan after a grant.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_location),
                    REQUEST_PERMISSION_ACCESS_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }

        startScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can invoke the method annotated with the matching
        // request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(REQUEST_PERMISSION_ACCESS_LOCATION)
    @RequiresPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    private void startScan() {
        bluetoothScanner.startScan();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 扫描代理
    ///////////////////////////////////////////////////////////////////////////
    private IBluetoothScannerDelegate scannerDelegate = new IBluetoothScannerDelegate() {
        @Override
        public void onScanStateChanged(BluetoothScanner scanner, int scanState) {
            // 0: scanning, 1: stopped
            switch (scanState) {
                // The refresh spinner mirrors the scanner state; any other state value leaves it
                // unchanged.
                case BluetoothScanner.BluetoothScannerStateSearching:
                    swipeRefreshLayout.setRefreshing(true);
                    break;
                case BluetoothScanner.BluetoothScannerStateStoped:
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }

        @Override
        public void onScanResult(BluetoothScanner scanner, ScanResult scanResult) {
            if (scanResult == null)
                return;

            // A known device only gets its RSSI refreshed, and a new one is kept only if its name
            // passes a filter. For example, a device whose name matches neither filter is never
            // stored, so each later advert from it is checked and dropped again.
            ExtendedBluetoothDevice device = findDevice(scanResult);
            if (device == null) {
                // Without a scan record the name stays null and is passed to the filters as null.
                String deviceName = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getDeviceName() : null;
                if (BHFilterManager.getInstance().isDeviceMatched(deviceName) || BHFilterManager.getInstance().isDfuDeviceMatched(deviceName)) {
                    discoveredDeivcesList.add(new ExtendedBluetoothDevice(scanResult));
                }
            } else {
                // device already exists, update entry
                device.rssi = scanResult.getRssi();
            }

            // The list is refreshed after every result, even a rejected one.
            itemDeviceAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Linear search using ExtendedBluetoothDevice.matches; returns null when no stored entry
     * matches.
     */
    private ExtendedBluetoothDevice findDevice(ScanResult scanResult) {
        for (ExtendedBluetoothDevice device : discoveredDeivcesList) {
            if (device.matches(scanResult)) {
                return device;
            }
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 扫描ListView
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Scanning stops before connecting or upgrading; only a pull-to-refresh starts it again.
        bluetoothScanner.stopScan();

        // getItemAtPosition goes through the adapter's getItem, so this is the list entry at that
        // row.
        selectedDevice = (ExtendedBluetoothDevice) parent.getItemAtPosition(position);
        connectToDeviceAddr = selectedDevice.device.getAddress();
        connectToDeviceName = selectedDevice.name;

        // 检查连接的设备类型
        if (BHFilterManager.getInstance().isDfuDeviceMatched(connectToDeviceName)) {
            // DFU-named devices take the firmware upgrade path and are never connected through the
            // binder here.
            willFMUpgrade(selectedDevice.device);
            return;
        }

        // 连接
        BHUartBinder.getInstance().connect(connectToDeviceAddr);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 固件升级
    ///////////////////////////////////////////////////////////////////////////
    private void willFMUpgrade(BluetoothDevice dfuDevice) {
        // A new controller is made for each tap and is given this fragment.
        FMUpgradeController upgradeController = new FMUpgradeController(this);
        upgradeController.upgradeDfuTarget(dfuDevice);
    }

    @Override
    public void observeValue(Object objectValue, String name, String sender) {
        // Reacts only to connection-state changes from that sender key. The unboxing cast throws
        // ClassCastException if objectValue is not an Integer.
        if (sender.equals("com.davergame.util.jkvo.kvo.did.change") && name.equals(UartBinderHelper.VARNAME_CONNECTIONSTATE))
            onConnectedStateChanged((int) objectValue);
    }

    public void onConnectedStateChanged(final int state) {
        // The dialog, toasts and navigation touch the UI, so the switch runs on the UI thread;
        // states other than the three cases do nothing.
        runOnUiThread(() -> {
            switch (state) {
                // connecting
                case UartBinderHelper.STATE_CONNECTING:
                    showProgressWithMessage(R.string.all_Connecting, true);
                    break;

                // disconnected
                case UartBinderHelper.STATE_DISCONNECTED:
                    dismissProgressDialog();
                    Toast.makeText(mFragActivity, R.string.message_ConnectionBroken, Toast.LENGTH_SHORT).show();
                    break;

                // connected
                case UartBinderHelper.STATE_CONNECTED:
                    dismissProgressDialog();
                    Toast.makeText(mFragActivity, R.string.all_Connected, Toast.LENGTH_LONG).show();
                    // A successful connection leaves the scanning screen.
                    gotoMain();
                    break;
            }
        });
    }

    private void gotoMain() {
        if (this.getNavigationFragment() != null) {
            this.getNavigationFragment().popFragment(true);
        }
    }

    /**
     * Maps RSSI in dBm to one of four bar icons, using strict "less than" bounds: -95 gives 0
     * bars, -80 gives 1, -60 gives 2, and -50 gives 3.
     */
    private int getSignalImage(int rssi) {
        int signal;
        if (rssi < -90) {
            signal = R.drawable.ic_signal_0;
        } else if (rssi < -70) {
            signal = R.drawable.ic_signal_1;
        } else if (rssi < -50) {
            signal = R.drawable.ic_signal_2;
        } else {
            signal = R.drawable.ic_signal_3;
        }
        return signal;
    }

    private class ItemHolder {
        TextView nameTextView;
        TextView addressTextView;
        ImageView rssiImageView;
    }

    private class ItemDeviceAdapter extends BaseAdapter {
        /**
         * The inflater comes from mFragActivity when the adapter is built in onViewCreated.
         */
        LayoutInflater inflater = LayoutInflater.from(mFragActivity);

        @Override
        public int getCount() {
            return discoveredDeivcesList.size();
        }

        @Override
        public Object getItem(int position) {
            return discoveredDeivcesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change if the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExtendedBluetoothDevice item = (ExtendedBluetoothDevice) getItem(position);
            ItemHolder holder;
            // View-holder reuse: a fresh row is inflated and tagged once, and recycled rows read
            // their views back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_device, parent, false);
                holder = new ItemHolder();
                holder.nameTextView = convertView.findViewById(R.id.item_deviceNameTextView);
                holder.addressTextView = convertView.findViewById(R.id.item_addressTextView);
                holder.rssiImageView = convertView.findViewById(R.id.item_rssiImageView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // Rows for devices with no advertised name show "n/a".
            String deviceName = item.name != null ? item.name : "n/a";
            holder.nameTextView.setText(deviceName);
            holder.addressTextView.setText(item.device.getAddress());
            holder.rssiImageView.setImageResource(getSignalImage(item.rssi));
            return convertView;
        }
    }
}
