package com.zaltator.protocol.core;

/**
 * The result of a command or a notification from the band, as BHCommandHolder and
 * BHCommandManager fill it.
 */
public class BHMessage {
    public int what;    // operation id; 0 for a notification
    public int arg1;    // cmd
    public int arg2;    // ext_cmd
    public int arg3;    // status: 0 ok, 1 timeout or cancel
    public Object obj;  // payload (byte[]) or null
}
