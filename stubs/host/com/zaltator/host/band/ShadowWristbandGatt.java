package com.zaltator.host.band;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.concurrent.locks.LockSupport;

/**
 * Robolectric shadow of BluetoothGatt for runs with the wristband stand-in ({@link Wristband}): Robolectric's own gatt
 * shadow (discovery answered at once), plus the app's writes to the band's characteristics
 * handed to the band, and descriptor writes answered from the band's thread, later, as a phone's radio does. Runs that
 * use the band name it in {@code @Config(shadows = ...)}.
 */
@Implements(BluetoothGatt.class)
public class ShadowWristbandGatt extends ShadowBluetoothGatt {

    Wristband mBand;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // handed on before the write's callback, which may already write the next packet
        if (mBand != null) mBand.onWrite(characteristic.getUuid(), characteristic.getValue());
        return super.writeCharacteristic(characteristic);
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (mBand == null) return super.writeDescriptor(descriptor);
        Thread caller = Thread.currentThread();
        mBand.later(() -> {
            // the answer comes long after the request, once the caller waits for it
            for (int i = 0; i < 100 && caller.getState() == Thread.State.RUNNABLE; i++) LockSupport.parkNanos(10_000_000);
            ShadowWristbandGatt.super.writeDescriptor(descriptor);
        }, Wristband.REPLY_DELAY_MS);
        return true;
    }
}
