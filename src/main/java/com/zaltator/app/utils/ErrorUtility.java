/*
 * Turns a request result code from BHCommandManager into a toast, with one string resource for
 * each failure code it knows.
 */
package com.zaltator.app.utils;

import android.content.Context;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.core.BHCommandManager;
import com.zaltator.wristbandhrpro.R;

public class ErrorUtility {

    /**
     * Tells the user why a request to the band was not sent. Success shows nothing.
     */
    public static void alertRequestResult(Context context, int result) {
        switch (result) {
            case BHCommandManager.REQUESTRESULT_FAIL_NOTCONNECTED:
                ToastUtils.toast(context, R.string.message_NoConnection);
                break;
            case BHCommandManager.REQUESTRESULT_FAIL_SYNCING:
                ToastUtils.toast(context, R.string.message_SyncingData);
                break;
            case BHCommandManager.REQUESTRESULT_FAIL:
                ToastUtils.toast(context, R.string.message_RequestFailed);
                break;
            // Any other code falls through without a toast, success included. A failure code added
            // later to BHCommandManager stays silent until it gets its own case here.
            default:
                break;
        }
    }
}
