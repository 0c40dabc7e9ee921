package com.zaltator.protocol.core;

import app.ralnovan.ancs.AncsService;

/**
 * The notification listener whose call and message broadcasts BHUartService passes on to the band.
 */
public class BHNotifyService extends AncsService {

    public static String getServiceName() {
        return BHNotifyService.class.getName();
    }
}
