package com.zaltator.app.features.agps.services;

import android.os.Binder;

/**
 * Hands the bound AGpsService to its clients in the same process.
 */
public class AGpsServiceBinder extends Binder {
    private final AGpsService mGpsService;

    public AGpsServiceBinder(AGpsService service) {
        mGpsService = service;
    }

    public AGpsService getGpsService() {
        return mGpsService;
    }
}
