package com.zaltator.protocol.models;

/**
 * The date of one history record stored on the device.
 */
public class BHStoreDateItem {
    public int recordYear;
    public int recordMonth;
    public int recordDay;
}
