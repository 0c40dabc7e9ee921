package com.zaltator.protocol.core.interfaces;

import com.zaltator.protocol.core.BHMessage;

/**
 * Receives the data the band sends on its own (not in reply to a command).
 */
public interface IBHNotifyIndication {

    /**
     * @param msg arg1 = cmd, arg2 = ext_cmd, obj = the payload
     */
    void onNotifyDataReceived(BHMessage msg);
}
