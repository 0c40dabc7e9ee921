/*
 * Bound Android service, built on BleProfileService, that passes phone events to the device as
 * UART commands. onCreate registers a system receiver for call and message notification broadcasts
 * and a local receiver for weather-query requests, then creates the weather task; onDestroy
 * unregisters both receivers. Each onStartCommand and each weather-query broadcast runs a weather
 * query. Once notifications are enabled on a device, a connect command is queued, and its reply
 * decides whether the device is reported ready or not supported. BHUartLocalBinder gives
 * BHUartBinder direct access to this instance.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.extension.BHWaitingAction;
import com.zaltator.protocol.features.weather.BHWeatherTask;
import com.zaltator.protocol.util.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 串口数据传输Service，主要用于直接接收/发送Uart数据。
 */
public class BHUartService extends BleProfileService {

    private BHWeatherTask mWeatherTask;

    @Override
    public IBinder onBind(Intent intent) {
        return new BHUartLocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 启动时注册消息通知接收监听
        registerReceiver(mNotifyBroadcastReceiver, BHNotifyService.getNotifyIntentFilter());
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mWeatherUpdateReceiver, BHWeatherTask.getIntentFilter());
        // 初始化天气服务
        mWeatherTask = new BHWeatherTask(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check covers a start command that arrives before onCreate has created the task.
        if(mWeatherTask != null) mWeatherTask.performQueryWeather();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止时注销消息通知接收监听
        unregisterReceiver(mNotifyBroadcastReceiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mWeatherUpdateReceiver);
    }

    @Override
    public void onNotificationEnabled(BluetoothDevice device) {
        super.onNotificationEnabled(device);
        // The device is not reported ready yet; bindAppResult does that only after the device
        // accepts the connect command.
        bindAppOSType();
    }

    /**
     * 监听系统消息通知
     */
    private BroadcastReceiver mNotifyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("mNotifyBroadcastReceiver: onReceive: action = " + intent.getAction());
            if(TextUtils.isEmpty(intent.getAction())) return;
            String text = intent.getStringExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_TEXT");
            if(TextUtils.isEmpty(text)) return;

            // If there is a valid BHWaitingAction, just ignore the notification.
            BHDataManager dm = BHDataManager.getInstance(context);
            BHWaitingAction wa = dm.mWaitingAction;
            // A valid waiting action suppresses every forwarded notification while it lasts.
            if(wa != null && wa.isValid()) return;

            byte[] data;
            try {
                 // UTF-8 is supported on every Java platform, so the catch below is not expected
                 // to run.
                 data = text.getBytes("UTF-8");
                BHCommandHolder holder;
                switch (intent.getAction()) {
                    case "app.ralnovan.ancs.action.calling":
                        // Calls are capped at 120 bytes and messages at 240; for example, 50
                        // common Chinese characters take 150 UTF-8 bytes, so they are cut to 120
                        // for a call but sent whole as a message.
                        if(data.length > 120) {
                            data = StringUtils.subByte(data, 0, 120);
                        }
                        // Protects against subByte returning null; in that case nothing is queued.
                        if(data == null) return;
                        holder = BHCommandsFactory.createCallingNotifyCMD(data, null);
                        // A null callback is passed, so the device's reply to this notification is
                        // not handled.
                        addCommand(0, holder);
                        break;
                    case "app.ralnovan.ancs.action.message":
                        if(data.length > 240) {
                            data = StringUtils.subByte(data, 0, 240);
                        }
                        if(data == null) return;
                        holder = BHCommandsFactory.createMessageNotifyCMD(data, null);
                        addCommand(0, holder);
                        break;
                    // Any other action is ignored, even if it has notification text.
                    default:
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver mWeatherUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.zaltator.protocol.features.weather.ACTION_QUERY_WEATHER".equals(intent.getAction())
                    && mWeatherTask != null) {
                mWeatherTask.performQueryWeather();
            }
        }
    };

    public class BHUartLocalBinder extends BleProfileService.LocalBinder {
        public BHUartLocalBinder() {
            super();
        }

        public BHUartService getService() {
            // Returns the running outer service instance, which BHUartBinder.initializeUartService
            // stores as its service.
            return BHUartService.this;
        }
    }

    private ICommandCallback bindAappCallback = new ICommandCallback() {
        @Override
        public void onCommandCallBack(BHMessage result) {
            int type = result.what;
            // Only an arg3 value of 0 counts as accepted; any other value reports the device as
            // not supported, and replies of other types are ignored.
            byte accept = (byte)result.arg3;

            if(type == BHCommands.OperationID_CONNECT) {
                if(accept == 0) {
                    // 连接方式符合条件
                    Logger.d("onCommandCallBack: 连接方式匹配成功");
                    bindAppResult(true);
                } else {
                    // 连接方式不符合条件
                    Logger.d("onCommandCallBack: 连接方式匹配失败");
                    bindAppResult(false);
                }
            }
        }
    };

    protected void bindAppOSType() {
        BHCommandHolder connect = BHCommandsFactory.createConnectCMD(bindAappCallback);
        addCommand(1, connect);
    }

    private void bindAppResult(boolean pass) {
        // Uses mBluetoothDevice from BleProfileService, which holds the device whose notifications
        // were enabled.
        if(pass) onDeviceReady(mBluetoothDevice);
        else onDeviceNotSupported(mBluetoothDevice);
    }
}
