/*
 * Decodes a 16-byte little-endian device-information frame into public fields, and keeps the
 * connected device's name, MAC address and version in a private preferences file. The preference
 * methods read and write only those three values, so the hardware fields are never persisted.
 * onDeviceConnected and onDeviceRemoved change the name and address first and then save.
 * resumeFromPreference builds a fresh instance from the stored keys. The static helpers build
 * 16-byte command arrays that are zero except at fixed positions.
 */
package com.zaltator.protocol.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * BHSports 设备版本信息
 */
public class BHDeviceInfo extends BaseSportInfo {
    private static final String TAG = "BHDeviceInfo";

    public int dev_version;//两个字节
    public byte dev_screen;//屏幕
    public byte dev_key_type; //按键类型

    public byte dev_fontic;
    public byte dev_gsensor;//gsensor芯片

    public byte dev_moto;//电机
    public byte dev_heart;//心率型号

    public byte dev_cfca;//cfca芯片类型
    public byte dev_nfc;//是否支持nfc

    public byte[] dev_reserve = new byte[2];//预留2个字节

    public byte[] dev_model = new byte[4]; //设备型号类型

    @Override
    public void parseWithBytes(byte[] bytes) {
        // The frame is read in order: a 2-byte version, eight single-byte fields, 2 reserved bytes
        // and 4 model bytes, 16 bytes in all. A shorter array throws BufferUnderflowException out
        // of this method, and the fields read before it keep their new values. With little-endian
        // order, leading bytes 0x01 0x02 give a version of 0x0201, that is 513.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        dev_version = buffer.getShort();
        dev_screen = buffer.get();
        dev_key_type = buffer.get();
        dev_fontic = buffer.get();
        dev_gsensor = buffer.get();
        dev_moto = buffer.get();
        dev_heart = buffer.get();
        dev_cfca = buffer.get();
        dev_nfc = buffer.get();
        buffer.get(dev_reserve);
        buffer.get(dev_model);

        ((Buffer) buffer).clear();
    }

    public void saveToPreference(Context context) {
        SharedPreferences shp = getDeviceShp(context);
        SharedPreferences.Editor edit = shp.edit();

        edit.putString(SHP_KEY_DEVICENAME, deviceName);
        edit.putString(SHP_KEY_MACADDRESS, macAddress);
        edit.putInt(SHP_KEY_DEVICEVERSION, dev_version);
        // apply queues the write, so this returns before the data reaches disk.
        edit.apply();
    }

    public void removeFromPreference(Context context) {
        SharedPreferences shp = getDeviceShp(context);
        SharedPreferences.Editor edit = shp.edit();
        edit.remove(SHP_KEY_DEVICENAME);
        edit.remove(SHP_KEY_MACADDRESS);
        edit.remove(SHP_KEY_DEVICEVERSION);
        edit.apply();
    }

    public static BHDeviceInfo resumeFromPreference(Context context) {
        SharedPreferences shp = getDeviceShp(context);
        BHDeviceInfo info = new BHDeviceInfo();
        info.deviceName = shp.getString(SHP_KEY_DEVICENAME, null);
        info.macAddress = shp.getString(SHP_KEY_MACADDRESS, null);
        // Returns version 1 when none was ever saved; the name and address come back null.
        info.dev_version = shp.getInt(SHP_KEY_DEVICEVERSION, 1);
        return info;
    }

    //SharedPreferences部分
    private static final String SHP_NAME_DEVICEINFO = "DeviceInfo";
    private static final String SHP_KEY_DEVICENAME = "DeviceName";
    private static final String SHP_KEY_MACADDRESS = "MacAddress";
    private static final String SHP_KEY_DEVICEVERSION = "DeviceVersion";

    /**
     * This one preferences file, opened in private mode, backs saving, removing and restoring.
     */
    static SharedPreferences getDeviceShp(Context context) {
        return context.getSharedPreferences(SHP_NAME_DEVICEINFO, Context.MODE_PRIVATE);
    }


    public String deviceName;
    public String macAddress;

    public void onDeviceConnected(Context context, String deviceName, String macAddress) {
        this.deviceName = deviceName;
        this.macAddress = macAddress;

        saveToPreference(context);
    }

    public void onDeviceRemoved(Context context) {
        this.deviceName = null;
        this.macAddress = null;

        // The Android editor treats a null string as a removal of that key, so this drops the name
        // and address and keeps the stored version.
        saveToPreference(context);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }


    /**
     * This array sets positions 0 and 1 to 1; the helpers below each set one position: 2, 3, 4 or
     * 7.
     */
    public static byte[] getUpgradeBytes() {
        byte[] bytes = new byte[16];
        bytes[0] = 1;
        bytes[1] = 1;
        return bytes;
    }


    public static byte[] getTestScreen() {
        byte[] bytes = new byte[16];
        bytes[2] = 1;
        return bytes;
    }


    public static byte[] getUnbondBytes() {
        byte[] bytes = new byte[16];
        bytes[3] = 1;
        return bytes;
    }

    public static byte[] getCloseBytes() {
        byte[] bytes = new byte[16];
        bytes[4] = 1;
        return bytes;
    }

    public static byte[] getTestHeartRate() {
        byte[] bytes = new byte[16];
        bytes[7] = 1;
        return bytes;
    }
}
