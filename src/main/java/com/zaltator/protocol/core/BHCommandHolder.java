/*
 * Represents one request to the device: its cmd/ext_cmd pair, an operation id, the packets to send
 * and a callback. Reply bytes are gathered into a lazily allocated buffer, a timeout thread runs
 * from send until the reply, and onCommandFinish stops that thread and hands the collected bytes
 * to the callback in a BHMessage.
 */
package com.zaltator.protocol.core;

import com.zaltator.protocol.core.interfaces.ICommandCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BHCommandHolder {

    /**
     * Values for type: with COMMANDRESPONSE_NONE the manager finishes the command after a fixed
     * pause instead of waiting for a reply or starting a timeout.
     */
    public static final int COMMANDRESPONSE_NONE = 0x1101;
    public static final int COMMANDRESPONSE_NORMAL = 0x1102;

    private ICommandCallback callback;

    private static final int BUFFER_ALLOCATE_NORMAL = 512;
    private static final int BUFFER_ALLOCATE_BIGGER = 2048;

    public byte cmd;
    public byte ext_cmd;
    public int operationId;

    private ByteBuffer byteBuffer = null;
    public List<byte[]> packets;

    public int type = COMMANDRESPONSE_NORMAL;

    private Thread timeOutThread = null;

    public static BHCommandHolder create(byte cmd, byte ext_cmd, int operationId, byte[] packet, ICommandCallback callback) {
        BHCommandHolder holder = new BHCommandHolder();
        holder.cmd = cmd;
        holder.ext_cmd = ext_cmd;
        holder.operationId = operationId;
        holder.packets = new ArrayList<>();
        holder.packets.add(packet);

        holder.callback = callback;

        return holder;
    }

    /**
     * The caller's list is stored as is, so later changes to it show up in packets.
     */
    public static BHCommandHolder create(byte cmd, byte ext_cmd, int operationId, List<byte[]> packets, ICommandCallback callback) {
        BHCommandHolder holder = new BHCommandHolder();
        holder.cmd = cmd;
        holder.ext_cmd = ext_cmd;
        holder.operationId = operationId;
        holder.packets = packets;

        holder.callback = callback;

        return holder;
    }

    /**
     * Allocates only once per reply and never grows the buffer, so callers must reject payloads
     * that exceed remaining().
     */
    public void initializeByteBuffer() {
        if (byteBuffer == null) {
            // Command -119 returns larger payloads and gets the bigger buffer
            if (cmd == -119)
                byteBuffer = ByteBuffer.allocate(BUFFER_ALLOCATE_BIGGER);
            else
                byteBuffer = ByteBuffer.allocate(BUFFER_ALLOCATE_NORMAL);
        }
    }

    public boolean isMatchForCMD(byte cmd, byte ext_cmd) {
        return (this.cmd == cmd && this.ext_cmd == ext_cmd);
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    /**
     * ByteBuffer.put throws BufferOverflowException when length exceeds the remaining space.
     */
    public void putToBuffer(byte[] value, int index, int length) {
        if (byteBuffer == null) initializeByteBuffer();
        byteBuffer.put(value, index, length);
    }

    /**
     * Each send starts a new thread running the timeout check; onCommandResponded interrupts it to
     * stop the timeout.
     */
    public void onCommandSended(Runnable timeoutRunnable) {
        timeOutThread = new Thread(timeoutRunnable);
        timeOutThread.start();
    }

    private void onCommandResponded() {

        if (timeOutThread != null) {
            timeOutThread.interrupt();
            timeOutThread = null;
        }
    }

    /**
     * flip sets the limit to the bytes written, so obj holds exactly the reply, e.g. three 10-byte
     * puts give a 30-byte array; obj stays null when nothing was buffered. Dropping the buffer
     * makes a later reply start fresh. With no callback only the timer is stopped.
     */
    public void onCommandFinish(int response) {

        onCommandResponded();

        if (callback != null) {
            BHMessage message = new BHMessage();

            message.what = operationId;
            message.arg1 = cmd;
            message.arg2 = ext_cmd;
            message.arg3 = response;

            if (byteBuffer != null) {
                ((Buffer) byteBuffer).flip();
                byte[] byteArray = new byte[byteBuffer.limit()];
                byteBuffer.get(byteArray);
                message.obj = byteArray;

                ((Buffer) byteBuffer).clear();
                byteBuffer = null;
            }
            callback.onCommandCallBack(message);
        }
    }

    /**
     * Timeout and cancel both report response 1, the same value a device status byte of 1 would
     * produce.
     */
    public void onCommandTimeOut() {
        this.onCommandFinish(1);
    }

    public void cancel(){
        onCommandFinish(1);
    }

    public byte getCmd() {
        return cmd;
    }

    public byte getExt_cmd() {
        return ext_cmd;
    }
}
