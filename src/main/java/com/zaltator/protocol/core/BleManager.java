/*
 * Manages one Bluetooth LE link to a device that offers a UART-style GATT service. connect opens
 * the GATT link, and the inner callback class then reacts to connection changes. After connecting
 * it discovers services, checks for the RX and TX characteristics, and enables TX notifications by
 * writing the configuration descriptor; each step is reported to the BleManagerCallbacks object.
 * Commands go out as writes to RX, and incoming data arrives as TX notifications. The flags
 * mConnected, mUserDisconnected and mInitialConnection are shared by the public calls, the GATT
 * callback and the adapter-state receiver, and they decide whether a drop leads to a reconnect or
 * a final close.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.BleManagerCallbacks;
import com.zaltator.protocol.util.CommandName;
import com.zaltator.protocol.util.ParserUtils;
import com.zaltator.protocol.util.StringUtils;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 蓝牙连接管理器
 */
public class BleManager {

    private static final String TAG = "BleManager";

    /**
     * 要连接的蓝牙设备，可能为 null
     */
    private BluetoothDevice mBluetoothDevice;

    /**
     * Kept for registering and unregistering the adapter-state receiver and for opening the GATT
     * connection.
     */
    private final Context mContext;
    /**
     * Runs service discovery, gatt.disconnect() and close() on the thread this handler is bound
     * to.
     */
    private final Handler mHandler;
    // gatt 对象，非常重要
    protected BluetoothGatt mBluetoothGatt;

    /**
     * 指令发送通道的特征
     */
    protected BluetoothGattCharacteristic mRXCharacteristic;
    /**
     * 数据接收（通知）通道的特征
     */
    protected BluetoothGattCharacteristic mTXCharacteristic;

    /**
     * 真正的回调
     */
    private BleManagerCallbacks mCallbacks;
    /**
     * Gatt 回调
     */
    private BleManagerGattCallback mGattCallback;
    /**
     * Service and characteristic UUIDs matched after discovery: RX is the characteristic written
     * with command packets, and TX is the one whose notifications carry incoming data.
     */
    private static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_RX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_TX_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The client characteristic configuration descriptor; writing it on TX asks the device to
     * start sending notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * 是否已经连接上设备
     */
    private boolean mConnected = false;

    /**
     * 连接状态 {@link BluetoothAdapter#STATE_DISCONNECTED}
     */
    private int mConnectionState = BluetoothAdapter.STATE_DISCONNECTED;

    /**
     * 是否自动连接设备
     */
    private boolean mAutoConnect = true; // 默认自动可连接


    /**
     * 是否是用户手动断开的连接
     */
    private boolean mUserDisconnected = false;


    /**
     * 是否是初次连接初始化
     */
    private boolean mInitialConnection;

    /**
     * Guards replacement of mBluetoothGatt, so connect's close-and-rebuild and the posted close()
     * never interleave.
     */
    private final Object mLock = new Object();


    /**
     * Registers the adapter-state receiver at once, so setCallbacks should be called before
     * Bluetooth can change state, and onDestroy must later undo the registration.
     */
    public BleManager(Context context) {
        mContext = context;
        // The no-argument Handler binds to the Looper of the constructing thread, so the manager
        // has to be built on a thread that has one.
        mHandler = new Handler();
        // 注册蓝牙广播监听
        mContext.registerReceiver(mBluetoothStateBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void onDestroy() {
        // Must be called once per instance; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mContext.unregisterReceiver(mBluetoothStateBroadcastReceiver);
    }


    /**
     * 蓝牙广播监听
     */
    private final BroadcastReceiver mBluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        // Turns adapter state broadcasts into callback events; the intermediate TURNING states are
        // ignored.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A broadcast without the state extra is treated as STATE_OFF.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            Logger.d("[Broadcast] Action received: " + BluetoothAdapter.ACTION_STATE_CHANGED + ", state changed to " + state2String(state));
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    // Marking the drop as user-initiated makes notifyDisconnected report a plain
                    // disconnect and close the GATT instead of reporting link loss. It runs even
                    // if no device was connected, in which case mBluetoothDevice may be null.
                    mUserDisconnected = true;
                    notifyDisconnected(mBluetoothDevice);
                    mCallbacks.onBluetoothDisabled();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
                case BluetoothAdapter.STATE_ON:
                    mCallbacks.onBluetoothEnabled();
                    break;
            }
        }

        // Used only for the log line above; unknown values are printed with their number, for
        // example "UNKNOWN (42)".
        private String state2String(final int state) {
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    return "TURNING ON";
                case BluetoothAdapter.STATE_ON:
                    return "ON";
                case BluetoothAdapter.STATE_TURNING_OFF:
                    return "TURNING OFF";
                case BluetoothAdapter.STATE_OFF:
                    return "OFF";
                default:
                    return "UNKNOWN (" + state + ")";
            }
        }
    };


    /**
     * 获取 Gatt 回调
     */
    protected BleManagerGattCallback getGattCallback() {
        // Created lazily and reused across reconnects; close() clears the field, so the next
        // connect gets a fresh callback instance.
        if (mGattCallback == null) {
            mGattCallback = new BleManagerGattCallback();
        }
        return mGattCallback;
    }


    /**
     * Returns whether the auto connect option is enabled or not
     *
     * @return true if auto connect option is enabled
     */
    public boolean shouldAutoConnect() {
        return mAutoConnect;
    }

    /**
     * Enables or disables the auto connect option.
     *
     * @param enable true to enable auto connect, false otherwise
     */
    public void setAutoConnect(final boolean enable) {
        this.mAutoConnect = enable;
        // The two flags move together: turning auto connect off also marks any later drop as
        // user-initiated, so no reconnect is attempted.
        this.mUserDisconnected = !enable;
    }

    /**
     * Sets the callbacks that receive the connection and data events.
     *
     * @param bleManagerCallbacks the callback object.
     */
    public void setCallbacks(BleManagerCallbacks bleManagerCallbacks) {
        mCallbacks = bleManagerCallbacks;
    }


    /**
     * @return true 如果已是连接状态
     */
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * @return {@link BluetoothAdapter#STATE_CONNECTED}, {@link BluetoothAdapter#STATE_CONNECTING},
     * {@link BluetoothAdapter#STATE_DISCONNECTED}, or {@link BluetoothAdapter#STATE_DISCONNECTING}
     */
    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * 真正连接设备的地方
     * @param device BluetoothDevice
     */
    public void connect(@NonNull final BluetoothDevice device) {
        // Ignores the call while connected, even when a different device is passed.
        if (mConnected) {
            return;
        }

        // 连接的设备已经存在了
        // 先将这个设备销毁
        synchronized (mLock) {
            if (mBluetoothGatt != null) {
                // mInitialConnection is set only on the auto-connect path below. While it is set,
                // the existing GATT is reconnected once and the flag is cleared. The next call
                // with a GATT present therefore closes it and builds a new one instead.
                if (mInitialConnection) {
                    // 是初次连接, 直接用已有的 gatt 重连
                    mInitialConnection = false;

                    Logger.d("Reconnecting... [reconnect to same device]");
                    mConnectionState = BluetoothProfile.STATE_CONNECTING;
                    mCallbacks.onDeviceConnecting(device);
                    mBluetoothGatt.connect();
                    return;
                } else {
                    // 关闭旧的 gatt，稍后重新建立连接
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                    try {
                        Logger.d("wait(400)");
                        // Pauses the calling thread for 400 ms after closing the old GATT, while
                        // still holding mLock, before a new one is opened.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
            }
        }

        // 是否进行自动连接
        final boolean shouldAutoConnect = shouldAutoConnect();
        // 是否是用户自动断开
        mUserDisconnected = !shouldAutoConnect;
        // 自动连接时标记为初次连接，断开后会再尝试重连
        if (shouldAutoConnect) {
            mInitialConnection = true;
        }
        // 记录操作的设备
        mBluetoothDevice = device;
        // 标记一个操作中的状态
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        // 通过接口告诉外面，已经进行连接设备的操作
        mCallbacks.onDeviceConnecting(device);


        Logger.d("Connecting... [gatt = device.connectGatt(autoConnect = false)]");
        // autoConnect is false, so the platform makes a direct attempt; retries come from this
        // class's own mInitialConnection handling in onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback = getGattCallback());

    }


    /**
     * Called after the UART service is found. setCharacteristicNotification only routes changes to
     * onCharacteristicChanged locally, while the descriptor write tells the device to send them;
     * completion arrives in onDescriptorWrite.
     */
    public void enableTXNotification() {
        final BluetoothGattCharacteristic TXChar = mTXCharacteristic;
        if (TXChar == null) {
            Logger.e("Tx characteristic not found!");
            mCallbacks.onDeviceNotSupported(mBluetoothDevice);
            return;
        }


        mBluetoothGatt.setCharacteristicNotification(TXChar, true);
        final BluetoothGattDescriptor descriptor = TXChar.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }


    /**
     * Disconnects from the device. Does nothing if not connected.
     */
    public boolean disconnect() {
        // The flags are set before the connected check, so even a call that returns false stops
        // the automatic reconnect.
        mUserDisconnected = true;
        mInitialConnection = false;

        if (mConnected && mBluetoothGatt != null) {
            mConnectionState = BluetoothProfile.STATE_DISCONNECTING;

            mCallbacks.onDeviceDisconnecting(mBluetoothGatt.getDevice());
            Logger.d("Disconnecting... [gatt.disconnect()]");

            // The actual disconnect runs on the handler thread. Its result arrives as a
            // DISCONNECTED state change, which, with mUserDisconnected set, leads to
            // notifyDisconnected reporting the disconnect and posting close().
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt.disconnect();
                }
            });

            return true;
        }
        return false;
    }

    /**
     * Closes the connection and clears the gatt object.
     */
    public void close() {
        // Posted to the handler thread, so it runs after any work already queued there, such as a
        // pending gatt.disconnect().
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (mLock) {
                    if (mBluetoothGatt != null) {
                        Logger.d("gatt.close()");
                        // Clears the platform's cached service table before closing, so the next
                        // connection discovers services afresh.
                        refreshService(mBluetoothGatt);
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                    // 包含重连操作的重置数据
                    mConnected = false;
                    // Resetting every connection flag here means a later connect starts as a first
                    // attempt, with a new callback object and no remembered device.
                    mInitialConnection = false;
                    mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                    mGattCallback = null;
                    mBluetoothDevice = null;
                }
            }
        });

    }


    /**
     * 发送指令数据包
     */
    void onSendCommandHolder(@NonNull BHCommandHolder holder) {
        // Writes the holder's packets in order and blocks the calling thread 200 ms between
        // consecutive packets, but not before the first; three packets take at least 400 ms. The
        // write result is only logged.
        if (mBluetoothGatt == null) {
            return;
        }
        final int packetCount = holder.packets.size();
        for (int i = 0; i < packetCount; i++) {
            if (i > 0) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            byte[] data = holder.packets.get(i);
            // When RX has not been found, or was cleared by a disconnect, each packet is skipped
            // without any report.
            if (mRXCharacteristic != null) {
                mRXCharacteristic.setValue(data);

                boolean result = mBluetoothGatt.writeCharacteristic(mRXCharacteristic);
                if (result) {
                    Logger.i("%s 指令发送成功：%s", CommandName.parseCMDName(holder), StringUtils.bytesToHexString(data));
                } else {
                    Logger.e("%s 指令发送失败：%s", CommandName.parseCMDName(holder), StringUtils.bytesToHexString(data));
                }
            }
        }
    }


    /*
     *  连接设备回调接口完成，通知告知调用者
     */
    protected void onDeviceConnected(BluetoothGatt gatt) {
        // Sets the connected flags as soon as the link is up, before services are checked, so
        // isConnected() is already true during discovery.
        mConnected = true;
        mConnectionState = BluetoothProfile.STATE_CONNECTED;
        mCallbacks.onDeviceConnected(gatt.getDevice());
    }

    /**
     * 真正的处理了服务
     */
    protected void onUartServiceFound(BluetoothGatt gatt) {
        mCallbacks.onServicesDiscovered(gatt.getDevice());
        // Notifications are requested only after the callbacks have heard about the discovered
        // services.
        enableTXNotification();
    }

    /**
     * 接收通道配置完成回调
     */
    protected void onCCCDDescriptorWrite(BluetoothGatt gatt) {
        // 前面NTF已经注册，这里再通知客户端
        mCallbacks.onNotificationEnabled(gatt.getDevice());
    }

    /**
     * 设备不受支持
     */
    protected void onDeviceNotSupported(BluetoothGatt gatt) {
        mCallbacks.onDeviceNotSupported(gatt.getDevice());
        // Because disconnect() sets mUserDisconnected, the resulting drop is final and ends in
        // close() rather than a reconnect.
        disconnect();
    }

    protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications and indications both reach onDataReceived; the two hooks exist so a
        // subclass can override one of them separately.
        mCallbacks.onDataReceived(gatt.getDevice(), characteristic);
    }

    protected void onCharacteristicIndicated(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        mCallbacks.onDataReceived(gatt.getDevice(), characteristic);
    }

    /**
     * 一切准备完毕
     */
    protected void onDeviceReady(BluetoothGatt gatt) {
        mCallbacks.onDeviceReady(gatt.getDevice());
    }

    /**
     * 设备连接断开了
     */
    private void notifyDisconnected(BluetoothDevice device) {
        // A user-initiated drop is reported as a disconnect and the GATT is closed. Any other drop
        // is reported as link loss, and the GATT object is kept so a reconnect can reuse it.
        mConnected = false;
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        if (mUserDisconnected) {
            mCallbacks.onDeviceDisconnected(device);
            close();
        } else {
            mCallbacks.onLinklossOccur(device);
        }
        // Runs in both cases, so the characteristics are always cleared.
        onDeviceDisconnected(device);
    }

    protected void onDeviceDisconnected(BluetoothDevice device) {
        // Cleared so they are looked up again after the next discovery; until then
        // onSendCommandHolder writes nothing.
        mRXCharacteristic = null;
        mTXCharacteristic = null;
    }

    /**
     * 发生错误
     */
    private void onError(BluetoothDevice device, String message, int errorCode) {
        // Logs the code in hex along with its text from GattError, then forwards the raw code
        // unchanged.
        Logger.e("Error (0x%s): %s [%s]", Integer.toHexString(errorCode), GattError.parse(errorCode), message);
        mCallbacks.onError(device, message, errorCode);
    }


    /**
     * 有些设备需要该命令来强制更新服务
     */
    private void refreshService(BluetoothGatt gatt) {
        if (gatt == null)
            return;
        try {
            Logger.d("refreshService()");
            // refresh is not part of the public BluetoothGatt API, so it is looked up by
            // reflection; any failure, including a missing method, is only printed.
            final Method refresh = BluetoothGatt.class.getMethod("refresh");
            refresh.setAccessible(true);
            refresh.invoke(gatt);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    // region 真正的 Gatt 回调类

    public class BleManagerGattCallback extends BluetoothGattCallback {

        /**
         * 检查该属性是否是通知信道特征
         */
        private boolean isCCCD(final BluetoothGattDescriptor descriptor) {
            // A null descriptor counts as not being the configuration descriptor.
            if (descriptor == null)
                return false;
            return CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.equals(descriptor.getUuid());
        }

        /**
         * 检查是否支持此设备
         */
        private boolean isRequiredServiceSupoorted(BluetoothGatt gatt) {

            // Also stores the RX and TX characteristics in the outer fields as a side effect, so
            // sends and notification setup use them afterwards.
            BluetoothGattService service = gatt.getService(UART_SERVICE_UUID);
            if (service != null) {
                mRXCharacteristic = service.getCharacteristic(UART_RX_CHARACTERISTIC_UUID);
                mTXCharacteristic = service.getCharacteristic(UART_TX_CHARACTERISTIC_UUID);
            }


            boolean mRequestCompleted = false;
            boolean writeRequest = false;
            boolean writeCommand = false;

            // RX must allow writes with or without response. Properties 0x0C (both bits set) pass,
            // while 0x02 (read only) fails and the device is reported as unsupported.
            if (mRXCharacteristic != null) {
                final int rxProperties = mRXCharacteristic.getProperties();
                // 是否是发送写特征
                writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
                // 是否是发送写特征（没有应答）
                writeCommand = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
            }

            if (mRXCharacteristic != null && mTXCharacteristic != null && (writeRequest || writeCommand)) {
                mRequestCompleted = true;
            }


            return mRequestCompleted;
        }


        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            Logger.d("[mGattCallback] onConnectionStateChange with status: " + status + "and new state: " + newState + " (" + stateToString(newState) + ")");
            // Only a successful transition to CONNECTED starts discovery; every other combination
            // goes to the else branch.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                Logger.i("Connected to" + gatt.getDevice().getName() + " (" + gatt.getDevice().getAddress() + ")");
                // 通知连接成功
                onDeviceConnected(gatt);

                final boolean bonded = gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED;


                // Bonded devices wait 1600 ms before discovery; others are still posted, but with
                // no delay.
                final int delay = bonded ? 1600 : 0;

                if (delay > 0)
                    Logger.d("[mGattCallback] wait(" + delay + ")");


                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 去发现服务
                        Logger.i("Attempting to discovering services...");
                        // close() may have run during the delay, so the field is checked rather
                        // than the gatt argument.
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.discoverServices();
                        }
                    }
                }, delay);
            } else {
                // Example with auto connect on: a first attempt fails with an error status.
                // mInitialConnection is set, so connect reuses the GATT and clears the flag, and
                // only onError follows. If that attempt fails too, the flag is clear, so the code
                // below calls disconnect() (which returns false) and then connect(). That closes
                // the GATT, waits 400 ms and opens a new one.
                boolean reconnecting = false;
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        Log.w(TAG, "BluetoothGatt 连接失败 Error: (0x" + Integer.toHexString(status) + "): " + GattError.parseConnectionError(status));
                    }

                    // 之前已经是成功连接上了
                    final boolean previousConnected = mConnected;
                    // The disconnect is reported only if the link had really been up; failed
                    // attempts skip it.
                    if (previousConnected) {
                        notifyDisconnected(gatt.getDevice());
                    }


                    // 自动重连
                    if (mInitialConnection) {
                        reconnecting = true;
                        // connect takes its reuse path here, because mInitialConnection is still
                        // set when it is entered.
                        BleManager.this.connect(gatt.getDevice());
                    }

                    // 如果之前是成功的连接
                    // 取消处理，其他也就是没有连接成功的
                    if (previousConnected || status == BluetoothGatt.GATT_SUCCESS)
                        return;
                }


                // Reached for a disconnect with an error status and no previous connection, or for
                // any state other than CONNECTED or DISCONNECTED.
                if (!reconnecting) {
                    // Ensure to disconnect
                    disconnect();
                    // Perform final cleanup and re-try if needed
                    BleManager.this.connect(gatt.getDevice());
                }
                // Every path that reaches here reports the status to the callbacks, even after a
                // reconnect has started.
                onError(gatt.getDevice(), "Error on connection state changed.", status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.i("Services Discovered");
                // Discovery counts as a success only if the UART service has both characteristics
                // and RX is writable; otherwise the device is disconnected for good.
                if (isRequiredServiceSupoorted(gatt)) {
                    Logger.i("The UART_SERVICE found");
                    onUartServiceFound(gatt);
                } else {
                    Logger.w("The UART_SERVICE found. Device is not supported.");
                    onDeviceNotSupported(gatt);
                }
            } else {
                Logger.e("onServicesDiscovered error: " + status);
                onError(gatt.getDevice(), "Error on discovering services.", status);
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

            final BluetoothGattDescriptor cccd = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
            // The TX configuration value tells the two apart: a first byte of 0x01 means
            // notifications. A missing descriptor, a missing value or a length other than 2 also
            // counts as a notification. A value of {0x02, 0x00}, for example, goes to the
            // indication hook.
            final boolean notification = cccd == null || cccd.getValue() == null ||
                    cccd.getValue().length != 2 || cccd.getValue()[0] == 0x01;

            if (notification) {
                onCharacteristicNotified(gatt, characteristic);
            } else /* indication */ {
                onCharacteristicIndicated(gatt, characteristic);
            }
        }


        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            // The value check only decides what is logged. onCCCDDescriptorWrite runs after any
            // successful descriptor write, not only one on the configuration descriptor.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                Logger.d("Data written to descr. " + descriptor.getUuid() + ", value: " + ParserUtils.parse(descriptor));
                if (isCCCD(descriptor)) {
                    final byte[] value = descriptor.getValue();
                    // We have enabled or disabled notifications/indications on some characteristic.
                    if (value != null && value.length == 2 && value[1] == 0) {
                        switch (value[0]) {
                            case 0:
                                Logger.i("Notifications and indications disabled.");
                                break;
                            case 1:
                                Logger.i("Notifications enabled.");
                                break;
                            case 2:
                                Logger.i("Indications enabled.");
                                break;
                        }
                    }
                }
                onCCCDDescriptorWrite(gatt);
            } else {
                onError(gatt.getDevice(), "Error on writing descriptor.", status);
            }
        }

        /**
         * Used only in the connection-state log line.
         */
        private String stateToString(final int state) {
            switch (state) {
                case BluetoothGatt.STATE_CONNECTED:
                    return "CONNECTED";
                case BluetoothGatt.STATE_CONNECTING:
                    return "CONNECTING";
                case BluetoothGatt.STATE_DISCONNECTED:
                    return "DISCONNECTED";
                case BluetoothGatt.STATE_DISCONNECTING:
                    return "DISCONNECTING";
                default:
                    return "DISCONNECTED";
            }
        }
    }
    // endregion


}
