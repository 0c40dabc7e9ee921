package com.zaltator.host.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * Stand-in for the wristband, a device these machines lack, for runs of the app under Robolectric (protocol.md §4).
 * The app's own BLE code talks to it unchanged: its advertisement reaches the app's scan through Robolectric's BLE
 * scanner shadow, connectGatt on its address connects (the phone's Bluetooth must be on), and the gatt, shadowed by
 * {@link ShadowWristbandGatt} (which the run puts in {@code @Config(shadows = ...)}), offers the UART service.
 * Requests are reassembled from the app's packets and answered on the band's own thread after the last packet:
 * bind and unbind, time and weather, user info (battery in byte 35), alarms, device info (firmware build), record dates and the
 * 0x89 sport reads (totals, steps, heart rate, sleep, exercise) for today and the past days of its data; writes are
 * stored and answered with a status byte. Its data comes from the run, as properties (a file or key=value arguments):
 * <pre>
 *   name, address, firmware, battery, rssi (optional), bootloader (optional: true starts it in its bootloader)
 *   day.N.steps     24 numbers: steps in each hour from 00:00       (N: 0 today, 1..7 days before)
 *   day.N.heart     HH:MM BPM, ...  measured heart rates
 *   day.N.sleep     HH:MM STAGE, ...  the night before the day (20:00-12:00); deep, light, awake; end closes the last
 *   day.N.exercise  HH:MM-HH:MM MODE STEPS, ...  (MODE: BHSportType code)
 * </pre>
 * Distances and calories follow from the steps and the user info the band holds (stride, weight).
 * <p>
 * When it acknowledges the open-DFU command, the band drops the link and goes into its bootloader (as
 * {@code bootloader=true} starts it): every 200 ms it advertises to the running scans on the band's address plus one,
 * as the DFU prefix of its model ({@code DFU_} and the first word of its name) and the last four hex digits of the
 * band's address, e.g. {@code DFU_Z7_C0DE}, accepts connectGatt there and offers Nordic's Secure DFU service. It
 * answers select, create, packet receipt notification, calculate checksum and execute from the bytes it has really
 * received (their offset and CRC32), takes the application's size from the init packet (nRF5 SDK's dfu-cc.proto:
 * Packet, Command, InitCommand.app_size) and, after the execute that completes the image, keeps the init packet and
 * the image, drops the link and comes back as the band. It does not check the image's hash or signature.
 */
public final class Wristband implements AutoCloseable, ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID DFU_SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    static final UUID DFU_CONTROL = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    static final UUID DFU_PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    /** The largest command (init packet) and data objects that the bootloader takes. */
    private static final int[] MAX_OBJECT = {0, 256, 4096};

    /** The app takes a packet as the reply only once the write of its request's last packet has returned. */
    static final long REPLY_DELAY_MS = 60;
    private static final List<String> STAGES = Arrays.asList("end", "deep", "light", "awake");

    private final String mName;
    private final String mAddress;
    private final int mFirmware;
    private final int mBattery;
    private final int mRssi;
    private final BluetoothDevice mDevice;
    private final BluetoothDevice mDfuDevice;
    private final String mDfuName;
    private volatile boolean mInBootloader;
    private volatile byte[] mFirmwareImage;
    private final Day[] mDays = new Day[8];
    private final List<String> mAlerts = new CopyOnWriteArrayList<>();
    private volatile byte mWeather;
    private volatile byte mTemperature;
    private volatile boolean mBound;
    private volatile byte[] mAlarms = new byte[240];
    private final ScheduledExecutorService mRadio = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "wristband");
        thread.setDaemon(true);
        return thread;
    });

    /** Factory settings (protocol.md §4.6.2), with 6 blank bytes: the drink reminder off, 09-21, every 60 minutes. */
    private volatile byte[] mUserInfo = {0, 65, 55, 90, 0x40, 0x1F, (byte) 0xD0, 0x07, 40, 0x21, 0x21, 0x21,
            1, 0, 23, 0x21, 1, 9, 20, 0x21, 0, 0, 23, 1, (byte) 160, 95, 0x21, 0, 8, 18, 0x21, 1, 7, 22, 0, 0, 22,
            0, 0, 0, 9, 21, 60};

    // Used on the band's thread only.
    private final ByteArrayOutputStream mRequest = new ByteArrayOutputStream();
    private BluetoothGatt mGatt;
    private ShadowWristbandGatt mLink;
    /** The characteristic the band notifies the app on: the UART's TX, or the bootloader's control point. */
    private BluetoothGattCharacteristic mNotifier;
    private long mClockOffset;
    /** The bootloader's objects, by type (1 command, 2 data): what they hold and their created sizes. */
    private final byte[][] mObjects = {null, new byte[0], new byte[0]};
    private final int[] mObjectEnd = new int[3];
    private int mType = 1;
    private int mExecutedData;
    private int mAppSize = -1;
    private int mReceiptEvery;
    private int mPackets;

    private Wristband(Properties p) {
        mName = required(p, "name");
        mAddress = required(p, "address").toUpperCase(Locale.US);
        mFirmware = Integer.parseInt(required(p, "firmware"));
        mBattery = Integer.parseInt(required(p, "battery"));
        mRssi = Integer.parseInt(p.getProperty("rssi", "-60").trim());
        for (int n = 0; n < mDays.length; n++) {
            String prefix = "day." + n + ".";
            if (n == 0 || p.stringPropertyNames().stream().anyMatch(key -> key.startsWith(prefix))) {
                mDays[n] = new Day(p, prefix);
            }
        }
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
        ShadowBluetoothDevice device = Shadow.extract(mDevice);
        device.setName(mName);
        device.setGattConnectionInterceptor(this);
        String suffix = mAddress.substring(mAddress.length() - 5).replace(":", "");
        mDfuName = "DFU_" + mName.split(" ")[0] + "_" + suffix;
        int last = (Integer.parseInt(mAddress.substring(15), 16) + 1) & 0xFF;
        mDfuDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                mAddress.substring(0, 15) + String.format(Locale.US, "%02X", last));
        ShadowBluetoothDevice dfu = Shadow.extract(mDfuDevice);
        dfu.setName(mDfuName);
        dfu.setGattConnectionInterceptor(this::onNewDfuConnection);
        if (Boolean.parseBoolean(p.getProperty("bootloader", "false").trim())) later(this::enterBootloader, 0);
    }

    public static Wristband fromFile(String path) throws IOException {
        Properties p = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            p.load(reader);
        }
        return new Wristband(p);
    }

    /** Each argument is KEY=VALUE, as a line of the file. */
    public static Wristband fromArgs(String... keyValues) {
        Properties p = new Properties();
        for (String keyValue : keyValues) {
            int eq = keyValue.indexOf('=');
            p.setProperty(keyValue.substring(0, eq).trim(), keyValue.substring(eq + 1));
        }
        return new Wristband(p);
    }

    private static String required(Properties p, String key) {
        String value = p.getProperty(key);
        if (value == null) throw new IllegalArgumentException("The band's data lacks " + key);
        return value.trim();
    }

    public String getName() {
        return mName;
    }

    /** The texts of the call and message alerts the app has sent, in order. */
    public List<String> getAlerts() {
        return Collections.unmodifiableList(mAlerts);
    }

    /** The weather category (protocol.md §4.6.1) and temperature (°C) of the app's last time write. */
    public int[] getWeather() {
        return new int[]{mWeather, mTemperature};
    }

    /** The user info the band holds (protocol.md §4.6.2): the factory settings or the app's last write. */
    public byte[] getUserInfo() {
        return mUserInfo.clone();
    }

    /** Whether the app has bound the band and not unbound it since. */
    public boolean isBound() {
        return mBound;
    }

    /** The alarms frame the band holds (protocol.md §4.6.3): the last the app wrote, or the one given before. */
    public byte[] getAlarms() {
        return mAlarms.clone();
    }

    /** The firmware image that the bootloader received and activated last, or null. */
    public byte[] getFirmwareImage() {
        return mFirmwareImage == null ? null : mFirmwareImage.clone();
    }

    public void setAlarms(byte[] alarms) {
        mAlarms = alarms.clone();
    }

    /** Delivers the advertisement to every running scan, and to every scan started later. */
    public void advertise() {
        ScanResult result = scanResult(mDevice, mName);
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        deliver(result);
    }

    private ScanResult scanResult(BluetoothDevice device, String deviceName) {
        byte[] name = deviceName.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[5 + name.length];
        record[0] = 2;       // flags: LE general discoverable, no BR/EDR
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;    // complete local name
        System.arraycopy(name, 0, record, 5, name.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), mRssi, SystemClock.elapsedRealtimeNanos());
    }

    private static void deliver(ScanResult result) {
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The wearer walks: the steps count in the given hour of today. */
    public void walk(int hour, int steps) {
        later(() -> mDays[0].hourSteps[hour] += steps, 0);
    }

    public void pushTodayTotals() {
        later(() -> send((byte) 0x89, (byte) 0x00, mDays[0].total(clock()), false), 0);
    }

    /** status: 1 play, 2 pause, 3 previous, 4 next, 5 volume up, 6 volume down. */
    public void pushMusicControl(int status) {
        later(() -> send((byte) 0x8C, (byte) 0x5A, new byte[]{(byte) status}, false), 0);
    }

    public void pushEndCall() {
        later(() -> send((byte) 0x87, (byte) 0x0A, new byte[0], false), 0);
    }

    @Override
    public void close() {
        ((ShadowBluetoothDevice) Shadow.extract(mDevice)).setGattConnectionInterceptor(null);
        ((ShadowBluetoothDevice) Shadow.extract(mDfuDevice)).setGattConnectionInterceptor(null);
        mRadio.shutdownNow();
    }

    //------------------------- The link -------------------------

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        if (mInBootloader) return;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        accept(gatt, service, new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ), mAddress);
    }

    /** Offers the service, with the characteristic the band notifies on, on the new link, and connects it a moment later. */
    private void accept(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic notifier, String address) {
        Object shadow = Shadow.extract(gatt);
        if (!(shadow instanceof ShadowWristbandGatt)) {
            throw new IllegalStateException("Runs with the band need @Config(shadows = ShadowWristbandGatt.class)");
        }
        ShadowWristbandGatt link = (ShadowWristbandGatt) shadow;
        notifier.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifier);
        link.addDiscoverableService(service);
        link.mBand = this;
        later(() -> {
            mGatt = gatt;
            mLink = link;
            mNotifier = notifier;
            link.notifyConnection(address);
        }, REPLY_DELAY_MS);
    }

    private void notifyApp(byte[] value) {
        mNotifier.setValue(value);
        mLink.getGattCallback().onCharacteristicChanged(mGatt, mNotifier);
    }

    void onWrite(UUID characteristic, byte[] value) {
        final byte[] packet = value.clone();
        if (RX.equals(characteristic)) later(() -> receive(packet), 0);
        if (DFU_CONTROL.equals(characteristic)) later(() -> control(packet), 0);
        if (DFU_PACKET.equals(characteristic)) later(() -> packet(packet), 0);
    }

    void later(Runnable task, long delayMs) {
        mRadio.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                e.printStackTrace();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Header: cmd, ext_cmd, flags (sequence from 1, bit 7 on the last packet), length; then the payload. */
    private void receive(byte[] packet) {
        if (packet.length < 4) return;
        if ((packet[2] & 0x7F) == 1) mRequest.reset();
        mRequest.write(packet, 4, Math.min(packet[3] & 0xFF, packet.length - 4));
        if ((packet[2] & 0x80) != 0) {
            byte[] payload = mRequest.toByteArray();
            later(() -> answer(packet[0], packet[1], payload), REPLY_DELAY_MS);
        }
    }

    private void answer(byte cmd, byte ext, byte[] in) {
        switch (cmd & 0xFF) {
            case 0x06:  // bind the app
                mBound = true;
                status(cmd, ext, true);
                break;
            case 0x04:  // device control: open DFU, unbind
                status(cmd, ext, in.length == 16);
                if (in.length == 16 && in[3] == 1) mBound = false;
                if (in.length == 16 && in[0] == 1 && in[1] == 1) {
                    // into DFU mode: the band drops the link and starts its bootloader
                    later(() -> {
                        mLink.notifyDisconnection(mAddress);
                        enterBootloader();
                    }, REPLY_DELAY_MS);
                }
                break;
            case 0x07:  // call or message alert
                mAlerts.add(new String(in, StandardCharsets.UTF_8));
                status(cmd, ext, true);
                break;
            case 0x0C:  // GPS replies get no answer
                break;
            case 0x81:
                send(cmd, ext, timeFrame(), true);
                break;
            case 0x01:
                if (in.length >= 10) writeTime(in);
                status(cmd, ext, in.length >= 10);
                break;
            case 0x82:
                byte[] user = mUserInfo.clone();
                user[35] = (byte) mBattery;
                send(cmd, ext, user, true);
                break;
            case 0x02:
                if (in.length >= 37) mUserInfo = in;
                status(cmd, ext, in.length >= 37);
                break;
            case 0x83:
                send(cmd, ext, mAlarms, true);
                break;
            case 0x03:
                if (in.length == 240) mAlarms = in;
                status(cmd, ext, in.length == 240);
                break;
            case 0x84:
                send(cmd, ext, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) mFirmware).array(), true);
                break;
            case 0x85:
                ByteArrayOutputStream dates = new ByteArrayOutputStream();
                for (int n : recordedDays()) {
                    dates.write(date(4, day(n)).array(), 0, 4);
                }
                send(cmd, ext, dates.toByteArray(), true);
                break;
            case 0x89:
                sport(ext);
                break;
            default:
                send(cmd, ext, (cmd & 0x80) != 0 ? new byte[]{1, 1} : new byte[]{1}, false);
                break;
        }
    }

    private void status(byte cmd, byte ext, boolean ok) {
        send(cmd, ext, new byte[]{(byte) (ok ? 0 : 1)}, false);
    }

    /** Packets of up to 16 payload bytes; a read reply has none of exactly 2 (those carry an error code). */
    private void send(byte cmd, byte ext, byte[] payload, boolean read) {
        if (mLink == null || !mLink.isConnected()) return;
        int offset = 0;
        int seq = 1;
        do {
            int len = Math.min(16, payload.length - offset);
            if (read && payload.length - offset - len == 2) len = 15;
            byte[] packet = new byte[4 + len];
            packet[0] = cmd;
            packet[1] = ext;
            packet[2] = (byte) ((offset + len >= payload.length ? 0x80 : 0) | (seq & 0x7F));
            packet[3] = (byte) len;
            System.arraycopy(payload, offset, packet, 4, len);
            notifyApp(packet);
            offset += len;
            seq++;
        } while (offset < payload.length);
    }

    //------------------------- The bootloader -------------------------

    private void enterBootloader() {
        mObjects[1] = new byte[0];
        mObjects[2] = new byte[0];
        mObjectEnd[1] = 0;
        mObjectEnd[2] = 0;
        mExecutedData = 0;
        mAppSize = -1;
        mReceiptEvery = 0;
        mInBootloader = true;
        advertiseBootloader();
    }

    /** Advertises the bootloader to the running scans, on the app's main thread as the platform does, while it runs. */
    private void advertiseBootloader() {
        if (!mInBootloader) return;
        ScanResult result = scanResult(mDfuDevice, mDfuName);
        new Handler(Looper.getMainLooper()).post(() -> deliver(result));
        later(this::advertiseBootloader, 200);
    }

    private void onNewDfuConnection(BluetoothGatt gatt) {
        if (!mInBootloader) return;
        BluetoothGattService service = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(DFU_PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        accept(gatt, service, new BluetoothGattCharacteristic(DFU_CONTROL,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE), mDfuDevice.getAddress());
    }

    /** Control point op codes: 1 create, 2 packet receipt notification, 3 calculate checksum, 4 execute, 6 select. */
    private void control(byte[] op) {
        ByteBuffer in = ByteBuffer.wrap(op).order(ByteOrder.LITTLE_ENDIAN);
        int code = in.get() & 0xFF;
        if (code == 1 || code == 6) {
            int type = in.get();
            if (type != 1 && type != 2) {
                respond(code, 7);   // unsupported type
                return;
            }
            mType = type;
        }
        byte[] object = mObjects[mType];
        switch (code) {
            case 6:
                respond(code, 1, MAX_OBJECT[mType], object.length, crc(object));
                break;
            case 1:
                int size = in.getInt();
                if (size > MAX_OBJECT[mType]) {
                    respond(code, 4);   // insufficient resources
                } else if (mType == 2 && mAppSize < 0) {
                    respond(code, 8);   // not permitted: no init packet executed
                } else {
                    int start = mType == 1 ? 0 : mExecutedData;
                    mObjects[mType] = Arrays.copyOf(object, start);
                    mObjectEnd[mType] = start + size;
                    respond(code, 1);
                }
                break;
            case 2:
                mReceiptEvery = in.getShort() & 0xFFFF;
                mPackets = 0;
                respond(code, 1);
                break;
            case 3:
                respond(code, 1, object.length, crc(object));
                break;
            case 4:
                execute(object);
                break;
            default:
                respond(code, 2);   // op code not supported
                break;
        }
    }

    private void execute(byte[] object) {
        if (object.length != mObjectEnd[mType]) {
            respond(4, 8);   // not permitted: the object is not complete
        } else if (mType == 1) {
            mAppSize = appSize(object);
            mObjects[2] = new byte[0];
            mObjectEnd[2] = 0;
            mExecutedData = 0;
            respond(4, mAppSize < 0 ? 5 : 1);   // invalid object without an application size
        } else {
            mExecutedData = object.length;
            respond(4, 1);
            if (mExecutedData >= mAppSize) later(this::reset, REPLY_DELAY_MS);
        }
    }

    /** The image is complete: the bootloader keeps it, drops the link and starts the band. */
    private void reset() {
        mFirmwareImage = mObjects[2];
        mInBootloader = false;
        mLink.notifyDisconnection(mDfuDevice.getAddress());
        new Handler(Looper.getMainLooper()).post(this::advertise);
    }

    private void packet(byte[] value) {
        byte[] object = mObjects[mType];
        int length = Math.max(0, Math.min(value.length, mObjectEnd[mType] - object.length));
        object = Arrays.copyOf(object, object.length + length);
        System.arraycopy(value, 0, object, object.length - length, length);
        mObjects[mType] = object;
        if (mReceiptEvery > 0 && ++mPackets % mReceiptEvery == 0) respond(3, 1, object.length, crc(object));
    }

    /** A notification of the control point: response code, request op code, result, then values (little-endian). */
    private void respond(int request, int result, int... values) {
        if (mLink == null || !mLink.isConnected()) return;
        ByteBuffer b = ByteBuffer.allocate(3 + 4 * values.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x60).put((byte) request).put((byte) result);
        for (int value : values) b.putInt(value);
        notifyApp(b.array());
    }

    private static int crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return (int) crc.getValue();
    }

    /** InitCommand.app_size of the init packet (Packet.command or Packet.signed_command.command, then Command.init), or -1. */
    private static int appSize(byte[] init) {
        Object command = field(init, 1);
        Object signed = field(init, 2);
        if (command == null && signed instanceof byte[]) command = field((byte[]) signed, 1);
        Object initCommand = command instanceof byte[] ? field((byte[]) command, 2) : null;
        Object size = initCommand instanceof byte[] ? field((byte[]) initCommand, 7) : null;
        return size instanceof Long ? (int) (long) (Long) size : -1;
    }

    /** The first field of that number in a protocol-buffers message: a Long (varint) or the bytes (length-delimited); null if none. */
    private static Object field(byte[] message, int number) {
        int[] at = {0};
        while (at[0] < message.length) {
            long key = varint(message, at);
            Object value;
            switch ((int) (key & 7)) {
                case 0:
                    value = varint(message, at);
                    break;
                case 2:
                    int length = (int) varint(message, at);
                    if (at[0] + length > message.length) return null;
                    value = Arrays.copyOfRange(message, at[0], at[0] + length);
                    at[0] += length;
                    break;
                case 1:
                case 5:
                    value = null;
                    at[0] += (key & 7) == 1 ? 8 : 4;
                    break;
                default:
                    return null;
            }
            if (key >>> 3 == number) return value;
        }
        return null;
    }

    private static long varint(byte[] message, int[] at) {
        long value = 0;
        for (int shift = 0; at[0] < message.length; shift += 7) {
            byte b = message[at[0]++];
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) break;
        }
        return value;
    }

    //------------------------- State -------------------------

    private Calendar clock() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + mClockOffset);
        return calendar;
    }

    /** The date n days before the band's today. */
    private Calendar day(int n) {
        Calendar calendar = clock();
        calendar.add(Calendar.DAY_OF_YEAR, -n);
        return calendar;
    }

    private static ByteBuffer date(int size, Calendar c) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).putShort((short) c.get(Calendar.YEAR))
                .put((byte) (c.get(Calendar.MONTH) + 1)).put((byte) c.get(Calendar.DAY_OF_MONTH));
    }

    private byte[] timeFrame() {
        Calendar c = clock();
        return date(10, c).put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE))
                .put((byte) c.get(Calendar.SECOND)).put((byte) (c.get(Calendar.DAY_OF_WEEK) - 1))
                .put(mWeather).put(mTemperature).array();
    }

    private void writeTime(byte[] in) {
        ByteBuffer b = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(b.getShort(), b.get() - 1, b.get(), b.get(), b.get(), b.get());
        b.get();  // week day
        mWeather = b.get();
        mTemperature = b.get();
        mClockOffset = c.getTimeInMillis() - System.currentTimeMillis();
    }

    /** Days before today that have data, most recent first: entry i is history record i + 1. */
    private List<Integer> recordedDays() {
        List<Integer> days = new ArrayList<>();
        for (int n = 1; n < mDays.length; n++) {
            if (mDays[n] != null) days.add(n);
        }
        return days;
    }

    /** ext_cmd: record in the high nibble (0 today, 1-7 as in the record dates), type in the low one. */
    private void sport(byte ext) {
        int record = (ext >> 4) & 0x0F;
        int type = ext & 0x0F;
        List<Integer> recorded = recordedDays();
        int n = record == 0 ? 0 : record <= recorded.size() ? recorded.get(record - 1) : -1;
        if (n < 0 || type > 4) {
            send((byte) 0x89, ext, new byte[]{1, 1}, false);
            return;
        }
        Day d = mDays[n];
        Calendar date = day(n);
        byte[] frame;
        if (type == 0) frame = d.total(date);
        else if (type == 1) frame = d.steps(date);
        else if (type == 2) frame = d.heart(date);
        else if (type == 3) frame = d.sleep(date);
        else frame = d.exercise(date);
        send((byte) 0x89, ext, frame, true);
    }

    private int stride(boolean run) {
        return mUserInfo[run ? 3 : 2] & 0xFF;
    }

    /** In units of 10 m. */
    private static int distance(int steps, int strideCm) {
        return steps * strideCm / 1000;
    }

    /** The usual walking estimate: kcal = kg x km x 1.036. */
    private int kcal(int steps, int strideCm) {
        return (int) Math.round((mUserInfo[1] & 0xFF) * steps * strideCm / 100000.0 * 1.036);
    }

    private static int minute(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static List<String> entries(Properties p, String key) {
        String value = p.getProperty(key, "").trim();
        return value.isEmpty() ? Collections.emptyList() : Arrays.asList(value.split("\\s*[,;]\\s*"));
    }

    /** One day of the band's records, with its frames (protocol.md §4.6.6-10). */
    private final class Day {
        final int[] hourSteps = new int[24];
        /** Measured heart rate by minute of the day, 0 for none. */
        final int[] heart = new int[1440];
        /** Sleep stage by minute from 20:00 the day before (1 deep, 2 light, 3 awake). */
        final byte[] sleep = new byte[960];
        int sleepStart = -1;
        int sleepEnd;
        /** start minute, end minute, mode, steps */
        final List<int[]> exercises = new ArrayList<>();

        Day(Properties p, String prefix) {
            String[] steps = p.getProperty(prefix + "steps", "").trim().split("[\\s,]+");
            for (int h = 0; h < 24 && h < steps.length; h++) {
                if (!steps[h].isEmpty()) hourSteps[h] = Integer.parseInt(steps[h]);
            }
            for (String entry : entries(p, prefix + "heart")) {
                String[] f = entry.split("\\s+");
                heart[minute(f[0])] = Integer.parseInt(f[1]);
            }
            List<String> stages = entries(p, prefix + "sleep");
            for (int i = 0; i < stages.size(); i++) {
                String[] f = stages.get(i).split("\\s+");
                int stage = STAGES.indexOf(f[1]);
                if (stage < 0) throw new IllegalArgumentException("Unknown sleep stage " + f[1]);
                if (stage == 0) continue;
                int from = window(f[0]);
                int to = i + 1 < stages.size() ? window(stages.get(i + 1).split("\\s+")[0]) : sleep.length;
                Arrays.fill(sleep, from, to, (byte) stage);
                if (sleepStart < 0) sleepStart = from;
                sleepEnd = to;
            }
            for (String entry : entries(p, prefix + "exercise")) {
                String[] f = entry.split("\\s+");
                String[] span = f[0].split("-");
                exercises.add(new int[]{minute(span[0]), minute(span[1]), Integer.parseInt(f[1]), Integer.parseInt(f[2])});
            }
        }

        private int window(String hhmm) {
            return (minute(hhmm) + 4 * 60) % 1440;
        }

        private int count(int stage) {
            int minutes = 0;
            for (byte s : sleep) {
                if (s == stage) minutes++;
            }
            return minutes;
        }

        byte[] total(Calendar date) {
            int steps = 0;
            for (int s : hourSteps) steps += s;
            int exerciseMinutes = 0;
            for (int[] e : exercises) exerciseMinutes += e[1] - e[0];
            int latest = 0;
            for (int bpm : heart) {
                if (bpm > 0) latest = bpm;
            }
            return date(16, date).putShort((short) steps).putShort((short) kcal(steps, stride(false)))
                    .putShort((short) distance(steps, stride(false))).putShort((short) exerciseMinutes)
                    .putShort((short) (count(1) + count(2))).put((byte) latest).array();
        }

        /** Steps in each minute: each hour's steps spread evenly over its minutes. */
        byte[] steps(Calendar date) {
            ByteBuffer b = date(4 + 1440, date);
            for (int m = 0; m < 1440; m++) {
                int hour = hourSteps[m / 60];
                b.put((byte) Math.min(255, hour / 60 + (m % 60 < hour % 60 ? 1 : 0)));
            }
            return b.array();
        }

        /** One value per 10 minutes: the mean of the rates measured in them. */
        byte[] heart(Calendar date) {
            byte[] slots = new byte[144];
            int high = 0;
            int low = 0;
            int sum = 0;
            int count = 0;
            for (int s = 0; s < slots.length; s++) {
                int total = 0;
                int n = 0;
                for (int m = s * 10; m < s * 10 + 10; m++) {
                    if (heart[m] > 0) {
                        total += heart[m];
                        n++;
                    }
                }
                if (n == 0) continue;
                int bpm = total / n;
                slots[s] = (byte) bpm;
                high = Math.max(high, bpm);
                low = low == 0 ? bpm : Math.min(low, bpm);
                sum += bpm;
                count++;
            }
            return date(152, date).put((byte) 0).put((byte) high).put((byte) low)
                    .put((byte) (count == 0 ? 0 : sum / count)).put(slots).array();
        }

        byte[] sleep(Calendar date) {
            int start = sleepStart < 0 ? 0 : (sleepStart + 20 * 60) % 1440;
            int end = sleepStart < 0 ? 0 : (sleepEnd + 20 * 60) % 1440;
            ByteBuffer b = date(256, date).putShort((short) (count(1) + count(2))).putShort((short) count(1))
                    .putShort((short) count(2)).putShort((short) count(3))
                    .put((byte) (start / 60)).put((byte) (start % 60)).put((byte) (end / 60)).put((byte) (end % 60));
            for (int i = 0; i < sleep.length; i += 4) {
                b.put((byte) (sleep[i] | sleep[i + 1] << 2 | sleep[i + 2] << 4 | sleep[i + 3] << 6));
            }
            return b.array();
        }

        /** Ten 20-byte items (the first ones used), then a heart rate per minute of each used item. */
        byte[] exercise(Calendar date) {
            int count = Math.min(10, exercises.size());
            List<byte[]> hearts = new ArrayList<>();
            int size = 208;
            for (int i = 0; i < count; i++) {
                int[] e = exercises.get(i);
                byte[] rates = new byte[e[1] - e[0]];
                int current = 0;
                for (int m = 0; m < e[1]; m++) {
                    if (heart[m] > 0) current = heart[m];
                    if (m >= e[0]) rates[m - e[0]] = (byte) current;
                }
                hearts.add(rates);
                size += rates.length;
            }
            ByteBuffer b = date(size, date).putInt(count);
            for (int i = 0; i < 10; i++) {
                if (i >= count) {
                    b.position(b.position() + 20);
                    continue;
                }
                int[] e = exercises.get(i);
                int minutes = e[1] - e[0];
                boolean run = e[2] == 7 || e[2] == 138;  // running, indoor running
                int max = 0;
                int sum = 0;
                int n = 0;
                for (byte rate : hearts.get(i)) {
                    if (rate == 0) continue;
                    max = Math.max(max, rate & 0xFF);
                    sum += rate & 0xFF;
                    n++;
                }
                int spm = Math.min(255, minutes == 0 ? 0 : e[3] / minutes);
                b.putShort((short) e[2]).putShort((short) minutes)
                        .put((byte) (e[0] / 60)).put((byte) (e[0] % 60)).put((byte) (e[1] / 60)).put((byte) (e[1] % 60))
                        .putInt(e[3]).putShort((short) distance(e[3], stride(run))).putShort((short) kcal(e[3], stride(run)))
                        .put((byte) spm).put((byte) spm).put((byte) max).put((byte) (n == 0 ? 0 : sum / n));
            }
            for (byte[] rates : hearts) b.put(rates);
            return b.array();
        }
    }
}
