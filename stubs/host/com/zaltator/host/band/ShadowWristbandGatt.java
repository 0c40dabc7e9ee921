package com.zaltator.host.band;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Robolectric shadow of BluetoothGatt for runs with the wristband stand-in ({@link Wristband}): Robolectric's own gatt
 * shadow (discovery, notification set-up and descriptor writes answered at once), plus the app's writes to the band's
 * RX characteristic handed to the band. Runs that use the band name it in {@code @Config(shadows = ...)}.
 */
@Implements(BluetoothGatt.class)
public class ShadowWristbandGatt extends ShadowBluetoothGatt {

    Wristband mBand;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written = super.writeCharacteristic(characteristic);
        if (written && mBand != null && Wristband.RX.equals(characteristic.getUuid())) {
            mBand.onWrite(characteristic.getValue());
        }
        return written;
    }
}
