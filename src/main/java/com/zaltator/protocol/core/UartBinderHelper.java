/*
 * Client side of the BLE service for the app's main activity: it starts and binds the service,
 * forwards commands and settings to it, and republishes its connection state to JKVObservable
 * observers. Settings made before binding (the notify listener and auto-connect) are kept in
 * fields and applied in onServiceConnected, so callers need not wait for the bind. Subclasses
 * supply the service class, unwrap the binder into mUartService and receive onProfileConnected.
 * onMainActivityCreated binds and onMainActivityDestroy unbinds and detaches, so the two must be
 * paired.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.jkvo.JKVObserver;

/**
 * Starts and binds the BLE service for the main activity, passes commands to it and publishes its
 * connection state under the key VARNAME_CONNECTIONSTATE (boxed Integer 20/21/22).
 */
public abstract class UartBinderHelper extends JKVObservable {

    public static final String VARNAME_CONNECTIONSTATE = "VARNAME_CONNECTIONSTATE";
    public static final int STATE_CONNECTED = 20;
    public static final int STATE_DISCONNECTED = 21;
    public static final int STATE_CONNECTING = 22;

    protected BleProfileService mUartService;

    private Context mContext;
    private boolean mBound = false;
    // Set before the service is bound too; handed on once it is.
    private IBHNotifyIndication mNotifyListener;
    /**
     * Boxed so that null means never set, which leaves the service's own auto-connect setting
     * alone.
     */
    private Boolean mAutoConnect;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // initializeUartService must assign mUartService, because the following lines use it
            // without a null check.
            initializeUartService(service);
            mUartService.setBinderHelper(UartBinderHelper.this);
            if (mNotifyListener != null) mUartService.setNotifyListener(mNotifyListener);
            if (mAutoConnect != null) mUartService.setAutoConnect(mAutoConnect);
            // Publishes the service's current state at once, so observers get the real state after
            // a rebind instead of waiting for the next change.
            onConnectionStateChanged(mUartService.getConnectionState());
            checkUartConnection(mContext);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the service's process dies. mBound stays true because the
            // binding remains and the system may reconnect it.
            mUartService = null;
            onConnectionStateChanged(STATE_DISCONNECTED);
        }
    };

    //------------------------- Lifecycle -------------------------

    public void onMainActivityCreated(Context context) {
        // The application context is kept so that the binding does not hold the activity alive;
        // unbindService must later be called on this same context.
        mContext = context.getApplicationContext();
        // Started as well as bound, so the service outlives the activity.
        mContext.startService(new Intent(mContext, getBindServiceClazz()));
        // mBound prevents a second binding when the activity is created again.
        if (!mBound) {
            mBound = mContext.bindService(new Intent(mContext, getBindServiceClazz()), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void onMainActivityStart(Context context) {
        if (mUartService != null) checkUartConnection(context);
    }

    public void onMainActivityStop(Context context) {
    }

    public void onMainActivityDestroy(Context context) {
        if (mBound) {
            // Unbinding does not stop the service, because it was also started; only this helper's
            // connection to it ends.
            mContext.unbindService(mServiceConnection);
            mBound = false;
        }
        if (mUartService != null) {
            // Detached by hand, because onServiceDisconnected is not called on an explicit unbind.
            mUartService.setBinderHelper(null);
            mUartService = null;
        }
    }

    protected abstract Class<? extends BleProfileService> getBindServiceClazz();

    protected abstract void initializeUartService(IBinder service);

    protected abstract void onProfileConnected(String macAddress, String deviceName);

    /**
     * Called once the service is bound and at each start of the main activity while it is bound;
     * BHUartBinder reconnects the recorded band here.
     */
    public void checkUartConnection(Context context) {
    }

    //------------------------- From the service -------------------------

    void onConnectionStateChanged(int state) {
        // The state is boxed because observers receive an Object. Observers run synchronously on
        // whichever thread the service reported from.
        didSetKVO(VARNAME_CONNECTIONSTATE, Integer.valueOf(state));
    }

    /**
     * Name first: BHDataManager.onConnectDevice hands its two arguments on to
     * BHDeviceInfo.onDeviceConnected(context, deviceName, macAddress) in this order.
     */
    void onDeviceReady(BluetoothDevice device) {
        onProfileConnected(device.getName(), device.getAddress());
    }

    //------------------------- Connection -------------------------

    public boolean isConnected() {
        return mUartService != null && mUartService.isConnected();
    }

    public boolean isSyncingData() {
        return mUartService != null && mUartService.isSyncingData();
    }

    public void stopSynchronizeData() {
        if (mUartService != null) mUartService.stopSynchronizeData();
    }

    public void connect(String macAddress) {
        if (mUartService != null) mUartService.connect(macAddress);
    }

    public void disconnect() {
        if (mUartService != null) mUartService.disconnect();
    }

    public void setAutoConnect(boolean enable) {
        mAutoConnect = enable;
        if (mUartService != null) mUartService.setAutoConnect(enable);
    }

    public int getUartConnectionState() {
        // When the service is not bound, the state counts as disconnected.
        return mUartService == null ? STATE_DISCONNECTED : mUartService.getConnectionState();
    }

    public void observeConnectionState(JKVObserver observer) {
        addObserverForKey(observer, VARNAME_CONNECTIONSTATE);
    }

    public void cancelObserveConnectionState(JKVObserver observer) {
        removeObserver(observer, VARNAME_CONNECTIONSTATE);
    }

    public void setNotifyListener(IBHNotifyIndication listener) {
        mNotifyListener = listener;
        if (mUartService != null) mUartService.setNotifyListener(listener);
    }

    protected int addCommand(int flag, BHCommandHolder holder) {
        // Fails at once when the service is not bound, using the queue's own not-connected code.
        if (mUartService == null) return BHCommandManager.REQUESTRESULT_FAIL_NOTCONNECTED;
        return mUartService.addCommand(flag, holder);
    }
}
