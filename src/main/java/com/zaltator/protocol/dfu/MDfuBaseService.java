package com.zaltator.protocol.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service; its notification opens the app's NotificationActivity.
 */
public class MDfuBaseService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return com.zaltator.app.ui.dfu.NotificationActivity.class;
    }
}
