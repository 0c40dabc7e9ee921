/*
 * Serialises commands to the device: addCommand queues BHCommandHolders, a worker thread sends
 * them one at a time through BleProfileService.onCommandSend, and onDataReceived routes each
 * incoming packet either to the executing command, whose reply is assembled and completed, or to
 * notification reassembly for IBHNotifyIndication. A command ends by its last reply packet, by a
 * 20 s timeout thread, or by clear. The queue, isBusy and the executing holder are shared across
 * the caller, worker, timeout and receive threads and are changed under mLock.
 */
package com.zaltator.protocol.core;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.util.CommandName;
import com.zaltator.protocol.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BHCommandManager {

    /**
     * addCommand returns NOTCONNECTED before touching the queue, SYNCING only for the SYNCCHECK
     * flag, and SUCCESS once the command is queued.
     */
    public static final int REQUESTRESULT_SUCCESS = 0 ; //正常
    public static final int REQUESTRESULT_FAIL_NOTCONNECTED = 1 ;  // 未连接
    public static final int REQUESTRESULT_FAIL_SYNCING = 2 ;    // 正在同步中
    public static final int REQUESTRESULT_FAIL = 3 ;            // 失败
    @IntDef({REQUESTRESULT_SUCCESS, REQUESTRESULT_FAIL_NOTCONNECTED, REQUESTRESULT_FAIL_SYNCING, REQUESTRESULT_FAIL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestResult {}

    /**
     * NORMAL appends, FIRST puts the command at the head so it is sent next, CLEAR drops every
     * waiting command but not the one executing, SYNCCHECK appends unless the binder is syncing.
     */
    public static final int COMMAND_FLAG_NORMAL = 0 ;
    static final int COMMAND_FLAG_FIRST = 1 ;
    static final int COMMAND_FLAG_CLEAR = 2 ;
    static final int COMMAND_FLAG_SYNCCHECK = 3 ;
    @IntDef({COMMAND_FLAG_NORMAL, COMMAND_FLAG_FIRST, COMMAND_FLAG_CLEAR, COMMAND_FLAG_SYNCCHECK})
    @Retention(RetentionPolicy.SOURCE)
    @interface BHCommandEnqueueFlag {}

    /**
     * Measured from the end of sending until TimeoutRunnable fires, in milliseconds.
     */
    public static final int BH_COMMAND_TIMEOUT = 1000 * 20;            // 20s超时

    /**
     * The command sent and awaiting its reply; null between commands. Incoming headers are matched
     * against it.
     */
    private BHCommandHolder mExecutingCommandHolder;

    private BleProfileService mUartBinder;

    /**
     * True from nextCommand taking a command until completion, timeout or clear; volatile because
     * RequestRunnable reads it outside the lock.
     */
    private volatile boolean           isBusy  = false;
    private final Object               mLock = new Object();
    private final ArrayList<BHCommandHolder> mCommandQueue;
    private Thread                     mThread;

    /**
     * Reassembles a multi-packet notification; created on each first packet and released after the
     * last.
     */
    private ByteBuffer mNotifyIndicationBuffer = null;
    /**
     * Weak so the manager does not keep the listener alive; once collected, notifications are
     * dropped.
     */
    private WeakReference<IBHNotifyIndication> mNotifyIndication = null;

    BHCommandManager(final BleProfileService binder) {
        mUartBinder = binder;
        mCommandQueue = new ArrayList<>();
    }

    /**
     * addCommand dereferences mUartBinder, so it must not be called after close.
     */
    public void close() {
        clear();
        mUartBinder = null;
    }

    /**
     * The executing command is reported through onCommandTimeOut, so its callback gets response 1
     * and its timer is interrupted; queued commands are discarded without any callback.
     */
    public void clear() {
        synchronized (mLock) {
            mCommandQueue.clear();
            isBusy = false;

            if (mExecutingCommandHolder != null) {
                mExecutingCommandHolder.onCommandTimeOut();
                mExecutingCommandHolder = null;
            }
        }
    }

    boolean isBusy(){
        return isBusy;
    }

    void setNotifyIndication(IBHNotifyIndication notifyIndication) {
        mNotifyIndication = new WeakReference<>(notifyIndication);
    }

    @RequestResult
    int addCommand(@BHCommandEnqueueFlag final int flag, @NonNull final BHCommandHolder commandHolder) {

        // The connection check runs outside the lock, before the flag is applied.
        if (!mUartBinder.isConnected()) return REQUESTRESULT_FAIL_NOTCONNECTED;

        synchronized (mLock) {
            switch (flag) {
                case COMMAND_FLAG_NORMAL:
                    mCommandQueue.add(commandHolder);
                    break;
                case COMMAND_FLAG_FIRST:
                    mCommandQueue.add(0, commandHolder);
                    break;
                case COMMAND_FLAG_CLEAR:
                    mCommandQueue.clear();
                    mCommandQueue.add(commandHolder);
                    break;
                case COMMAND_FLAG_SYNCCHECK:
                    if (mUartBinder.isSyncingData()) return REQUESTRESULT_FAIL_SYNCING;
                    mCommandQueue.add(commandHolder);
                    break;
            }
            // Enqueue first and then start the request thread if it isn't running.
            if (mThread == null || !mThread.isAlive()) {
                // The worker clears mThread under mLock only after seeing the queue empty and
                // isBusy false, so a concurrent add either sees a live worker that will take its
                // command or starts a new one.
                mThread = new Thread(new RequestRunnable());
                mThread.start();
            }
        }
        return REQUESTRESULT_SUCCESS;
    }

    @Nullable
    private BHCommandHolder poll() {
        // Locks the list itself; the shown caller nextCommand already holds mLock. Removing index
        // 0 gives FIFO order, with FIRST-flagged commands served ahead.
        synchronized (mCommandQueue) {
            if (mCommandQueue.size() <= 0) {
                Logger.d("The command queue is empty.");
                return null;
            }

            return mCommandQueue.remove(0);
        }
    }

    /**
     * Sending runs synchronously on the worker thread inside this call, and isBusy is set first so
     * the worker does not take a second command meanwhile.
     */
    private void nextCommand() {
        synchronized (mLock) {
            if (isBusy){
                Logger.d("The command queue is busy.");
                return;
            }

            BHCommandHolder commandHolder = poll();
            if (commandHolder == null) return;

            isBusy = true;
            onCMDRequest(commandHolder);
        }
    }

    /**
     * Spins without sleeping while a command is in flight or queued; the exit condition is
     * rechecked under mLock so a command added between the loop test and the lock is not stranded.
     */
    private class RequestRunnable implements Runnable {
        @Override
        public void run() {

            while (true) {
                while (isBusy || mCommandQueue.size() > 0) {

                    if (!isBusy) nextCommand();

                }
                synchronized (mLock) {
                    if (isBusy || mCommandQueue.size() > 0) continue;
                    mThread = null;
                }
                break;
            }
            Logger.d("指令请求全部发送完成");
        }
    }

    private void onCMDRequest(BHCommandHolder commandHolder) {
        synchronized (mLock) {
            // Set before sending so reply packets arriving during the send already match.
            mExecutingCommandHolder = commandHolder;
            onCMDSending(commandHolder);
        }
    }

    private void onCMDSending(BHCommandHolder commandHolder) {
        synchronized (mLock) {
            mUartBinder.onCommandSend(commandHolder);

            onCMDSendFinished(commandHolder);
        }
    }

    private void onCMDSendFinished(BHCommandHolder commandHolder) {
        synchronized (mLock) {

            // For COMMANDRESPONSE_NONE the worker sleeps 1 s while holding mLock, blocking
            // addCommand and locked receive paths for that second, then completes with status 0.
            if (commandHolder.type == BHCommandHolder.COMMANDRESPONSE_NONE) { // 发出命令后无响应
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    onCMDCompleted((byte) 0);
                }
            } else {
                commandHolder.onCommandSended(new TimeoutRunnable());
            }
        }
    }

    // 超时检测线程
    private class TimeoutRunnable implements Runnable {
        /**
         * onCommandResponded interrupts this thread; sleep then throws, which clears the flag, so
         * the flag is set again and the check returns without timing out.
         */
        @SuppressWarnings("ConstantConditions")
        @Override
        public void run() {
            try {
                Thread.sleep(BH_COMMAND_TIMEOUT);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            if (Thread.currentThread().isInterrupted()) return;

            onCMDTimeOut();
        }
    }


    /**
     * Packet layout: byte 0 cmd, byte 1 ext_cmd, byte 2 packet flags, byte 3 payload length,
     * payload from index 4. The executing holder is read here without the lock; onCMDReceiving
     * checks it again under mLock.
     */
    void onDataReceived(byte[] value) {

        if (isEmptyBytes(value)) {
            Logger.e("The received data is empty.");
            return;
        }

        // Fewer than 4 bytes cannot hold the header.
        if (value.length < 4) {
            Logger.e("The received data is shorter than the packet header.");
            return;
        }

        if (mExecutingCommandHolder != null) {
            byte cmd = value[0];
            byte ext_cmd = value[1];
            if (mExecutingCommandHolder.isMatchForCMD(cmd, ext_cmd)) {
                onCMDReceiving(value);
            } else {
                Logger.e("onCMDReceiving: 手环返回数据与当前请求指令不符。");
                onNotify(value);
            }
        } else {
            onNotify(value);
        }

    }

    /**
     * Read commands accumulate payload into the holder's buffer; other commands carry only a
     * status in byte 4 and buffer nothing. The command completes only on a packet flagged last,
     * passing the status along.
     */
    private void onCMDReceiving(@NonNull byte[] value) {

        synchronized (mLock) {
            if (mExecutingCommandHolder == null) {
                onNotify(value);
                return;
            }
            byte cmd = value[0];
            byte ext_cmd = value[1];
            byte cmdPKG = value[2]; // 包头
            // Taken from a signed byte, so a length above 127 arrives negative and fails
            // validation.
            int valueLength = value[3]; // 数据长度

            if (!isPayloadLengthValid(value, valueLength)) {
                Logger.e("onCMDReceiving: invalid data length " + valueLength);
                return;
            }

            boolean isLastPkg = BHCommands.isLastPacket(cmdPKG);

            if (BHCommands.isFirstPacket(cmdPKG))
                Logger.logObject(CommandName.cmdToString(cmd, ext_cmd) + " 接收数据 First Packet：", StringUtils.bytesToHexString(value));

            byte status = 0;

            if (BHCommands.isReadCMD(cmd)) {
                // A 2-byte read reply is either a zero flag plus one data byte, or a nonzero flag
                // with byte 5 as the error status; the length check guarantees both bytes exist.
                if (valueLength == 2) {

                    if (value[4] == 0)
                    {
                        mExecutingCommandHolder.initializeByteBuffer();
                        mExecutingCommandHolder.getByteBuffer().put(value[5]);
                    }
                    else status = value[5];
                }
                else {
                    mExecutingCommandHolder.initializeByteBuffer();
                    // An overflowing packet is dropped without completing, so the command waits
                    // for further packets or the timeout.
                    if (valueLength > mExecutingCommandHolder.getByteBuffer().remaining()) {
                        Logger.e("onCMDReceiving: received data exceeds the buffer capacity.");
                        return;
                    }
                    mExecutingCommandHolder.putToBuffer(value, 4, valueLength);
                }
            } else status = value[4];

            // A packet that is both first and last was already logged above, so it is logged only
            // once.
            if (isLastPkg) {
                if (!BHCommands.isFirstPacket(cmdPKG))
                    Logger.logObject(CommandName.cmdToString(cmd, ext_cmd) + "接收数据Last Packet：", StringUtils.bytesToHexString(value));
                onCMDCompleted(status);
            }
        }
    }

    /**
     * The byte status is sign-extended into the callback's response; clearing isBusy lets the
     * worker send the next command.
     */
    private void onCMDCompleted(byte status) { // 完成（一条或者多条）指令请求
        synchronized (mLock) {
            if (mExecutingCommandHolder != null) {
                mExecutingCommandHolder.onCommandFinish(status);
                mExecutingCommandHolder = null;
            }

            isBusy = false;
        }
    }

    /**
     * Reached from TimeoutRunnable; reports response 1 and frees the queue.
     */
    private void onCMDTimeOut() { // 指令超时
        synchronized (mLock) {
            if (mExecutingCommandHolder != null) {
                mExecutingCommandHolder.onCommandTimeOut();
                mExecutingCommandHolder = null;
            }

            isBusy = false;
        }
    }

    /**
     * A first packet discards any partial notification and starts a 256-byte buffer; later packets
     * append until the last one delivers the bytes, e.g. three packets with 10-byte payloads give
     * a 30-byte array. what and arg3 stay unset in the message. With no listener ever set, nothing
     * is buffered.
     */
    private void onNotify(byte[] value) {
        Logger.logObject("推送数据：", StringUtils.bytesToHexString(value));

        synchronized (mLock) {
            if (mNotifyIndication != null) {
                IBHNotifyIndication notifyIndication = mNotifyIndication.get();
                if (notifyIndication == null) {
                    Logger.w("IBHNotifyIndication is null.");
                    return;
                }

                byte cmd = value[0];
                byte ext_cmd = value[1];
                byte cmdPKG = value[2]; // 包头
                int valueLength = value[3]; // 数据长度

                if (!isPayloadLengthValid(value, valueLength)) {
                    Logger.e("onNotify: invalid data length " + valueLength);
                    return;
                }

                boolean isLastPkg = BHCommands.isLastPacket(cmdPKG);

                if (BHCommands.isFirstPacket(cmdPKG)) {

                    mNotifyIndicationBuffer = null;
                    mNotifyIndicationBuffer = ByteBuffer.allocate(256);
                }

                // A continuation packet with no preceding first packet is ignored.
                if (mNotifyIndicationBuffer == null) return;

                // Overflow drops the whole notification, so later packets are ignored until a new
                // first packet.
                if (valueLength > mNotifyIndicationBuffer.remaining()) {
                    Logger.e("onNotify: received data exceeds the buffer capacity.");
                    mNotifyIndicationBuffer = null;
                    return;
                }

                mNotifyIndicationBuffer.put(value, 4, valueLength);

                if (isLastPkg) {
                    ((Buffer) mNotifyIndicationBuffer).flip();
                    byte[] byteArray = new byte[mNotifyIndicationBuffer.limit()];
                    mNotifyIndicationBuffer.get(byteArray);

                    BHMessage message = new BHMessage();
                    message.arg1 = cmd;
                    message.arg2 = ext_cmd;
                    message.obj = byteArray;

                    notifyIndication.onNotifyDataReceived(message);

                    ((Buffer) mNotifyIndicationBuffer).clear();
                    mNotifyIndicationBuffer = null;
                }
            }
        }
    }

    /**
     * For a 20-byte packet lengths 0 to 16 pass and 17 fails; negative lengths always fail.
     */
    private boolean isPayloadLengthValid(byte[] value, int valueLength) {
        return valueLength >= 0 && valueLength <= value.length - 4;
    }

    /**
     * Null and zero-length arrays both count as empty.
     */
    private boolean isEmptyBytes(byte[] data) {
        if (data == null) return true;
        return data.length > 0 ? false : true;
    }
}
