/*
 * Checks the message that BHCommandHolder hands to its callback when a command finishes and when
 * it times out. The command's id, its two command bytes, its status and the buffered reply bytes
 * all travel in one BHMessage.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaltator.protocol.core.interfaces.ICommandCallback;

import org.junit.Test;

public class BHCommandHolderTest {

    /**
     * Holds the last message the callback received; each test reads it after finishing or timing
     * out a holder.
     */
    private BHMessage mReceived;

    private BHCommandHolder sportRead() {
        // -119 is 0x89 read as a signed byte. The test expects it back unchanged in the message's
        // what.
        return BHCommandHolder.create((byte) 0x89, (byte) 0x13, -119, new byte[]{(byte) 0x89, 0x13, (byte) 0x81, 0x00},
                new ICommandCallback() {
                    @Override
                    public void onCommandCallBack(BHMessage msg) {
                        mReceived = msg;
                    }
                });
    }

    @Test
    public void theCallbackGetsTheCommandItsStatusAndTheReplyBytes() {
        BHCommandHolder holder = sportRead();
        // Takes 3 bytes starting at offset 1 of {1,2,3,4,5}, giving {2,3,4}, which is the reply
        // expected in obj.
        holder.putToBuffer(new byte[]{1, 2, 3, 4, 5}, 1, 3);
        holder.onCommandFinish(0);
        assertEquals(-119, mReceived.what);
        assertEquals((byte) 0x89, mReceived.arg1);
        assertEquals(0x13, mReceived.arg2);
        // Status 0 is the value passed to onCommandFinish.
        assertEquals(0, mReceived.arg3);
        assertArrayEquals(new byte[]{2, 3, 4}, (byte[]) mReceived.obj);
    }

    @Test
    public void aTimeOutWithoutReplyReportsStatusOneAndNoBytes() {
        // When no bytes were buffered, a time out sets status 1 and leaves obj null instead of an
        // empty array.
        sportRead().onCommandTimeOut();
        assertEquals(1, mReceived.arg3);
        assertNull(mReceived.obj);
    }
}
