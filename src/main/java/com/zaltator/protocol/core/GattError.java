package com.zaltator.protocol.core;

/**
 * The GATT status and connection error texts, as the Nordic DFU library already holds them.
 */
public class GattError extends no.nordicsemi.android.error.GattError {
}
