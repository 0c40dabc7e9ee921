package com.zaltator.protocol.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;

import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.host.band.ShadowWristbandGatt;
import com.zaltator.host.band.Wristband;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.models.BHSleepInfo;
import com.zaltator.protocol.models.BHStepsInfo;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.ExtendedBluetoothDevice;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Scanning for the band and binding to it through the app's own BLE code, against the wristband stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWristbandGatt.class)
public class BandBindingTest {

    private Application mApp;
    private Wristband mBand;
    private ServiceController<BHUartService> mService;

    @Before
    public void setUp() throws Exception {
        // the singletons keep the context of the test that created them
        for (Class<?> type : new Class<?>[]{BHSQLiteOpenHelper.class, BHDataManager.class, BHUartBinder.class}) {
            Field field = type.getDeclaredField("ourInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        if (mService != null) mService.destroy();
        if (mBand != null) mBand.close();
    }

    /** Runs the main looper's due tasks until the condition holds, as the app's threads post to it. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /** As MainActivity starts the data manager and the binder, and as ScanningFragment connects a listed band. */
    private BHDataManager bind() throws Exception {
        BHDataManager dm = BHDataManager.getInstance(mApp);
        dm.onMainActivityCreated();
        await(() -> dm.userInfo != null && dm.deviceInfo != null);
        mService = Robolectric.buildService(BHUartService.class).create();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, BHUartService.class), mService.get().onBind(null));
        BHUartBinder binder = BHUartBinder.getInstance();
        binder.onMainActivityCreated(mApp);
        shadowOf(Looper.getMainLooper()).idle();
        binder.connect(mBand.getAddress());
        await(() -> binder.getUartConnectionState() == UartBinderHelper.STATE_CONNECTED && dm.todayTotalInfo != null);
        return dm;
    }

    @Test
    public void theScanListsTheBandUnderAZaltatorFilter() throws Exception {
        mBand = Wristband.fromFile("stubs/host/com/zaltator/host/band/z7-band.properties");
        List<ExtendedBluetoothDevice> found = new ArrayList<>();
        BluetoothScanner scanner = BluetoothScanner.create(new IBluetoothScannerDelegate() {
            @Override
            public void onScanStateChanged(BluetoothScanner s, int state) {
            }

            @Override
            public void onScanResult(BluetoothScanner s, ScanResult result) {
                found.add(new ExtendedBluetoothDevice(result));
            }
        });
        scanner.startScan();
        mBand.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        scanner.stopScan();

        assertEquals(1, found.size());
        assertEquals("Z7 A1B2", found.get(0).name);
        assertEquals("C4:7C:8D:6A:A1:B2", found.get(0).device.getAddress());
        assertTrue(BHFilterManager.getInstance().isDeviceMatched(found.get(0).name));
    }

    @Test
    public void bindingSyncsDeviceInfoBatteryTodayAndHistoryFromTheBandsData() throws Exception {
        mBand = Wristband.fromArgs("name=Z7 TEST", "address=C4:7C:8D:00:12:34", "firmware=23", "battery=64",
                "day.0.steps=0 0 0 0 0 0 0 1200 800", "day.0.heart=8:00 70, 9:05 95",
                "day.2.steps=0 0 0 0 0 0 0 0 0 0 630 0 0 0 0 0 0 0 0 0 0 0 0 60",
                "day.2.sleep=23:00 light, 1:00 deep, 6:30 end");
        BHDataManager dm = bind();
        // the only recorded day, the day before yesterday, is history record 1: its reads come last
        BHSQLiteOpenHelper db = BHSQLiteOpenHelper.getInstance(mApp);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -2);
        String date = BHSQLiteOpenHelper.formatDateStr(day.getTimeInMillis());
        await(() -> BHSQLiteOpenHelper.hasExerciseData(db.queryRecordFlag(date)));

        assertEquals("Z7 TEST", dm.deviceInfo.getDeviceName());
        assertEquals("C4:7C:8D:00:12:34", dm.deviceInfo.getMacAddress());
        assertEquals(23, dm.deviceInfo.dev_version);
        assertEquals(64, dm.userInfo.batterLevel);
        assertEquals(2000, dm.todayTotalInfo.todaySteps);
        assertEquals(95, dm.todayTotalInfo.latesHeart);

        BHStepsInfo steps = new BHStepsInfo();
        steps.parseWithBytes(db.readSportInfo(date, "SportWalk"));
        assertEquals(630, steps.getHourStepsArray()[10]);
        assertEquals(60, steps.getHourStepsArray()[23]);
        BHSleepInfo sleep = new BHSleepInfo();
        sleep.parseWithBytes(db.readSportInfo(date, "SportSleep"));
        assertEquals(450, sleep.totalSleepMinutes);
        assertEquals(330, sleep.deepSleepMinutes);
        assertEquals(23, sleep.startHour);
        assertEquals(6, sleep.endHour);
        assertEquals(30, sleep.endMinute);
    }

    @Test
    public void theTotalsTheBandPushesReachTheDataManagersObservers() throws Exception {
        mBand = Wristband.fromArgs("name=Z7 TEST", "address=C4:7C:8D:00:12:34", "firmware=23", "battery=64",
                "day.0.steps=0 0 0 0 0 0 0 1200 800");
        AtomicInteger totals = new AtomicInteger();
        BHDataManager.getInstance(mApp).addObserverForKey(new BaseJKVOObserver() {
            @Override
            public void observeValue(Object value, String keyPath, String kind) {
                totals.incrementAndGet();
            }
        }, BHDataManager.VAR_TODAY_TOTAL);
        bind();
        await(() -> totals.get() == 1); // the sync's read

        mBand.pushTodayTotals();
        await(() -> totals.get() == 2);
    }
}
