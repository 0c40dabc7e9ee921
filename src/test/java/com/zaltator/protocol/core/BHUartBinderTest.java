/*
 * Drives the real connect path, BHUartBinder to BHUartService, BHCommandManager and BleManager,
 * against a Robolectric GATT connection. A scripted Band characteristic stands in for the device's
 * UART service. Setup stores a known device and binds the service; the reconnect that follows is
 * answered by firing connection and notification callbacks by hand. Setup then waits until the
 * bind command is accepted and the sync's reads begin. The tests check the connection states, how
 * long writes are split into packets, and how split replies are joined. They also check that an
 * unrelated packet arriving mid-reply is routed to the notify side.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.zaltator.app.start.AppHost;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.models.BHDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's link to the band, from BHUartBinder through BHUartService, BHCommandManager and
 * BleManager to a GATT connection answered by a scripted band.
 */
@RunWith(RobolectricTestRunner.class)
public class BHUartBinderTest {

    private static final String MAC = "C4:7C:8D:6A:11:22";
    private static final String NAME = "Z7_1122";

    private Application mApp;
    private ServiceController<BHUartService> mService;
    private Band mBand;
    /**
     * Filled from the binder's state observer, which may be called off the test thread, hence a
     * copy-on-write list.
     */
    private final List<Integer> mStates = new CopyOnWriteArrayList<>();
    /**
     * Callbacks may run on the band's reply thread; the tests take results with a timed poll.
     */
    private final BlockingQueue<BHMessage> mResults = new LinkedBlockingQueue<>();
    private final ICommandCallback mCallback = new ICommandCallback() {
        @Override
        public void onCommandCallBack(BHMessage msg) {
            mResults.add(msg);
        }
    };

    /**
     * The band's side of the UART service: records every packet the app writes and, after the
     * last packet of a request, answers with the scripted packets for its (cmd, ext_cmd), else
     * with status 0 for a write and error 5 for a read.
     */
    private static class Band extends BluetoothGattCharacteristic {
        /**
         * The GATT object the app opened for the device, reused to fire the app's callbacks.
         */
        final BluetoothGatt gatt;
        final BluetoothGattCallback callback;
        /**
         * The notify characteristic the band sends replies on; its value is overwritten before
         * each notification.
         */
        final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(
                UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"), PROPERTY_NOTIFY, 0);
        final List<byte[]> received = new CopyOnWriteArrayList<>();
        /**
         * Replies keyed by key(cmd, ext); each entry lists the packets to send, in order.
         */
        final Map<Integer, byte[][]> script = new ConcurrentHashMap<>();

        Band(BluetoothGatt gatt) {
            // This characteristic is the write side that the app's packets go through, so every
            // write reaches setValue.
            super(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"), PROPERTY_WRITE, PERMISSION_WRITE);
            this.gatt = gatt;
            callback = shadowOf(gatt).getGattCallback();
            // Adds the standard client characteristic configuration descriptor, which the app
            // writes to turn on notifications.
            tx.addDescriptor(new BluetoothGattDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            BluetoothGattService uart = new BluetoothGattService(
                    UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            uart.addCharacteristic(this);
            uart.addCharacteristic(tx);
            // The service is found when the app runs service discovery on this GATT.
            shadowOf(gatt).addDiscoverableService(uart);
        }

        @Override
        public boolean setValue(byte[] packet) {
            received.add(packet);
            // Bit 0x80 of the flags byte marks a request's last packet. Earlier packets are only
            // recorded.
            if ((packet[2] & 0x80) != 0) {
                byte[][] reply = script.get(key(packet[0], packet[1]));
                if (reply == null) {
                    // A set 0x80 bit in the command byte tells a read from a write. Byte 3 is the
                    // payload length: 2 for the read default and 1 for the write default.
                    reply = new byte[][]{(packet[0] & 0x80) != 0
                            ? new byte[]{packet[0], packet[1], (byte) 0x81, 2, 1, 5}
                            : new byte[]{packet[0], packet[1], (byte) 0x81, 1, 0}};
                }
                notifyLater(reply);
            }
            // The value is still stored so the characteristic behaves as a normal one for the app.
            return super.setValue(packet);
        }

        /** The band answers from its own thread, a little after the request. */
        private void notifyLater(final byte[][] packets) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The delay lets the app's write call return and the command become
                        // pending before its reply arrives.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    for (byte[] packet : packets) {
                        // Each packet is set and notified in turn, so the app sees them in script
                        // order on one thread.
                        tx.setValue(packet);
                        callback.onCharacteristicChanged(gatt, tx);
                    }
                }
            }).start();
        }

        /**
         * Filters recorded packets by their first byte; the cast makes a command such as 0x89
         * match its negative byte value.
         */
        List<byte[]> received(int cmd) {
            List<byte[]> packets = new ArrayList<>();
            for (byte[] packet : received) {
                if (packet[0] == (byte) cmd) packets.add(packet);
            }
            return packets;
        }

        static int key(int cmd, int ext) {
            // The masks stop negative bytes from sign-extending; key(0x89, 0x01) gives 0x8901.
            return (cmd & 0xFF) << 8 | (ext & 0xFF);
        }
    }

    /**
     * Builds a 4-byte header of cmd, ext, flags and payload length, then copies the payload slice.
     * A slice from 32 to 37 gives a 9-byte packet with length 5.
     */
    private static byte[] packet(int cmd, int ext, int flags, byte[] payload, int from, int to) {
        byte[] packet = new byte[4 + to - from];
        packet[0] = (byte) cmd;
        packet[1] = (byte) ext;
        packet[2] = (byte) flags;
        packet[3] = (byte) (to - from);
        System.arraycopy(payload, from, packet, 4, to - from);
        return packet;
    }

    private static byte[] bytes(int count) {
        byte[] bytes = new byte[count];
        // The values 1..count make each byte's position visible when packets are compared.
        for (int i = 0; i < count; i++) bytes[i] = (byte) (i + 1);
        return bytes;
    }

    private void await(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for at most 30 s, then fails with the given message.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Before
    public void connectToTheStoredBand() throws Exception {
        AppHost.quit(); // an earlier start of the app leaves its singletons bound to its own service
        mApp = RuntimeEnvironment.getApplication();
        // Enables the shadow adapter so the app can look up the device and open a GATT connection.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BHDeviceInfo stored = new BHDeviceInfo();
        stored.setDeviceName(NAME);
        stored.setMacAddress(MAC);
        // With a stored MAC the binder reconnects on its own once the service is bound.
        BHDataManager.getInstance(mApp).deviceInfo = stored;

        mService = Robolectric.buildService(BHUartService.class).create();
        // Makes bindService for the service's intent hand back the real binder from the created
        // service.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, BHUartService.class),
                new ComponentName(mApp, BHUartService.class), mService.get().onBind(null));
        // Registered before the activity hook so the first state, disconnected, is recorded.
        BHUartBinder.getInstance().observeConnectionState(new BaseJKVOObserver() {
            @Override
            public void observeValue(Object value, String keyPath, String kind) {
                mStates.add((Integer) value);
            }
        });
        BHUartBinder.getInstance().onMainActivityCreated(mApp);
        shadowOf(Looper.getMainLooper()).idle(); // bound: reconnects to the stored band

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        // The reconnect opened exactly this GATT for the device; the Band must be built before the
        // connection is reported, so discovery finds its service.
        mBand = new Band(shadowOf(device).getBluetoothGatts().get(0));
        // Reporting a connection by hand starts service discovery in the app.
        mBand.callback.onConnectionStateChange(mBand.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle(); // services found, notifications on: the bind command goes out
        // the band accepts the bind command; the sync's reads follow it
        await("sync started", () -> mBand.received.size() > 1);
    }

    @After
    public void tearDown() {
        // Destroying the service ends the link, so the next test starts from a fresh connection.
        mService.destroy();
    }

    @Test
    public void theAcceptedBindConnectsAndStoresTheBand() {
        // The observer records each state once, in this order, from the start of setup up to the
        // accepted bind.
        assertEquals(Arrays.asList(UartBinderHelper.STATE_DISCONNECTED, UartBinderHelper.STATE_CONNECTING,
                UartBinderHelper.STATE_CONNECTED), mStates);
        assertEquals(UartBinderHelper.STATE_CONNECTED, BHUartBinder.getInstance().getUartConnectionState());
        BHDeviceInfo deviceInfo = BHDataManager.getInstance(mApp).deviceInfo;
        assertEquals(MAC, deviceInfo.getMacAddress());
        assertEquals(NAME, deviceInfo.getDeviceName());
    }

    @Test
    public void aLongWriteGoesOutInPacketsAndTheBandsStatusReachesTheCallback() throws Exception {
        // The write is answered with status 7 so the callback can be shown to carry the band's
        // status.
        mBand.script.put(Band.key(0x02, 0x00), new byte[][]{{0x02, 0x00, (byte) 0x81, 1, 7}});
        byte[] userInfo = bytes(37);

        // The call only queues the command; the band's answer arrives later on the callback.
        assertEquals(BHCommandManager.REQUESTRESULT_SUCCESS, BHUartBinder.getInstance().writeUserInfo(userInfo, mCallback));

        BHMessage result = mResults.poll(10, TimeUnit.SECONDS);
        assertEquals(BHCommands.OperationID_UserInfo_WRITE, result.what);
        assertEquals(7, result.arg3);
        List<byte[]> sent = mBand.received(0x02);
        // 37 bytes go out as 16 + 16 + 5. The flags are 0x01 for the first packet and 0x02 for the
        // middle one. The last carries 0x83 with the 0x80 end bit, which triggers the scripted
        // reply.
        assertArrayEquals(packet(0x02, 0, 0x01, userInfo, 0, 16), sent.get(0));
        assertArrayEquals(packet(0x02, 0, 0x02, userInfo, 16, 32), sent.get(1));
        assertArrayEquals(packet(0x02, 0, 0x83, userInfo, 32, 37), sent.get(2));
        assertEquals(3, sent.size());
    }

    @Test
    public void aSplitReplyIsJoinedForThePendingReadAndAnUnmatchedPacketGoesToTheNotifyListener() throws Exception {
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // Starts at volume 3 so the volume-up packet can be seen as a change to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        byte[] steps = bytes(40);
        // The reply is split into three packets with a music-control packet placed between the
        // first and the second. The read must still join 40 bytes in order.
        mBand.script.put(Band.key(0x89, 0x01), new byte[][]{
                packet(0x89, 0x01, 0x01, steps, 0, 16),
                {(byte) 0x8C, 0x5A, (byte) 0x81, 1, 5}, // music control: volume up
                packet(0x89, 0x01, 0x02, steps, 16, 32),
                packet(0x89, 0x01, 0x83, steps, 32, 40)});

        BHUartBinder.getInstance().readStepsInfo((byte) 0, mCallback);

        BHMessage result = mResults.poll(10, TimeUnit.SECONDS);
        assertEquals(-119, result.what);
        // arg2 carries the ext command of the read, 0x01 for steps.
        assertEquals(0x01, result.arg2);
        assertEquals(0, result.arg3);
        assertArrayEquals(steps, (byte[]) result.obj);
        // The interleaved packet matched no pending command, went to the notify handling and
        // raised the volume by one step.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
