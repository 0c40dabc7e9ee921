package com.zaltator.protocol.core.interfaces;

import com.zaltator.protocol.core.BHMessage;

/**
 * Told the outcome of one command sent to the band.
 */
public interface ICommandCallback {

    /**
     * @param msg what = operation id, arg1 = cmd, arg2 = ext_cmd, arg3 = status (0 ok, 1 timeout or cancel),
     *            obj = the reply's payload or null
     */
    void onCommandCallBack(BHMessage msg);
}
