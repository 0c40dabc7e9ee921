/*
 * Feeds sport frames into BHDataManager's private read callback, as a command reply would arrive.
 * It then checks what lands in BHSQLiteOpenHelper and what observers see. Rows are keyed by a
 * "yyyy-MM-dd" date string taken from the frame's first four bytes. A per-date record flag gains
 * one bit for each kind of history frame stored. Today's total frame goes to observers of
 * "SportTotal" and is stored without setting a flag. Steps observers hear each new steps frame
 * once per registration until they are removed.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.zaltator.app.start.AppHost;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.models.BHStepsInfo;
import com.zaltator.protocol.models.BHTotalSportInfo;
import com.zaltator.protocol.test.BHTestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sport frames read from the band go through BHDataManager's read callback into the database.
 */
@RunWith(RobolectricTestRunner.class)
public class BHDataManagerSportStorageTest {

    private BHDataManager mDataManager;
    private BHSQLiteOpenHelper mDb;
    /**
     * Set by the "SportTotal" observer; it is null until a total frame has been parsed.
     */
    private BHTotalSportInfo mObservedTotal;

    @Before
    public void setUp() throws Exception {
        AppHost.quit(); // the singletons keep the context of the test that created them
        // These are fetched after quit so both singletons are built with this test's application.
        mDataManager = BHDataManager.getInstance(RuntimeEnvironment.getApplication());
        mDb = BHSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Delivers a 0x89 reply as the command manager does. */
    private void reply(int subCmd, byte[] frame) throws Exception {
        // The callback is private, so it is read by reflection; this path skips the command
        // manager and the Bluetooth link entirely.
        Field field = BHDataManager.class.getDeclaredField("mReadingCallback");
        field.setAccessible(true);
        BHMessage msg = new BHMessage();
        // 0x89 as a signed byte, the same id a read command holder reports.
        msg.what = -119;
        msg.arg1 = 0x89;
        msg.arg2 = subCmd;
        msg.arg3 = 0;
        msg.obj = frame;
        ((ICommandCallback) field.get(mDataManager)).onCommandCallBack(msg);
    }

    /**
     * Every byte is set to 0x2A so that only the date header differs between frames. The year is
     * little-endian: 2020 is 0x07E4, giving frame[0] 0xE4 and frame[1] 0x07.
     */
    private static byte[] frame(int length, int year, int month, int day) {
        byte[] frame = new byte[length];
        Arrays.fill(frame, (byte) 0x2A);
        frame[0] = (byte) year;
        frame[1] = (byte) (year >> 8);
        frame[2] = (byte) month;
        frame[3] = (byte) day;
        return frame;
    }

    @Test
    public void aHistoryFrameIsReadBackByItsDateAndSetsOnlyItsRecordFlag() throws Exception {
        byte[] heart = frame(152, 2020, 3, 15);
        reply(0x32, heart); // record 3, heart

        // The row is found by the frame's own date, so the stored bytes must equal the whole
        // frame.
        assertArrayEquals(heart, mDb.readSportInfo("2020-03-15", "SportHeart"));
        byte flag = mDb.queryRecordFlag("2020-03-15");
        assertTrue(BHSQLiteOpenHelper.hasHeartData(flag));
        assertFalse(BHSQLiteOpenHelper.hasTotalData(flag) || BHSQLiteOpenHelper.hasWalkData(flag)
                || BHSQLiteOpenHelper.hasSleepData(flag) || BHSQLiteOpenHelper.hasExerciseData(flag));

        // The flag is merged rather than replaced, so storing a total for the same date keeps the
        // heart bit already set.
        reply(0x30, frame(16, 2020, 3, 15)); // record 3, total: the heart bit stays
        flag = mDb.queryRecordFlag("2020-03-15");
        assertTrue(BHSQLiteOpenHelper.hasHeartData(flag) && BHSQLiteOpenHelper.hasTotalData(flag));
    }

    @Test
    public void aQueryOverSeveralDatesHasNullForTheDayWithoutARow() throws Exception {
        byte[] first = frame(16, 2020, 3, 14);
        byte[] third = frame(16, 2020, 3, 16);
        // The two frames arrive under different sub-commands, yet each is stored by the date in
        // its header, 14 and 16.
        reply(0x20, first);
        reply(0x10, third);

        // The result has one entry per requested date, in the same order, with null where no row
        // exists, so the length always matches the date list.
        ArrayList<byte[]> rows = mDb.querySportInfo("SportTotal",
                Arrays.asList("2020-03-14", "2020-03-15", "2020-03-16"));
        assertEquals(3, rows.size());
        assertArrayEquals(first, rows.get(0));
        assertNull(rows.get(1));
        assertArrayEquals(third, rows.get(2));

        // This overload takes the dates first and the column second and lines up with the dates in
        // the same way.
        rows = mDb.querySportInfo(new String[]{"2020-03-15", "2020-03-16"}, "SportTotal");
        assertNull(rows.get(0));
        assertArrayEquals(third, rows.get(1));
    }

    @Test
    public void todaysTotalFrameGivesTheHomeScreenItsValuesAndIsStoredWithoutFlag() throws Exception {
        mDataManager.addObserverForKey(new BaseJKVOObserver() {
            @Override
            public void observeValue(Object value, String keyPath, String kind) {
                mObservedTotal = (BHTotalSportInfo) value;
            }
        }, "SportTotal");
        byte[] total = BHTestServer.createTodayTotalInfo();
        // Sub-command 0x00 is today's total, which the data manager parses and publishes before
        // storing.
        reply(0x00, total);

        assertEquals(4567, mObservedTotal.todaySteps);
        assertEquals(0xA7, mObservedTotal.todayCalories);
        // The distance is compared within 0.001 because getDistanceInKm returns a float.
        assertEquals(2.44f, mObservedTotal.getDistanceInKm(), 0.001f);
        assertEquals(135, mObservedTotal.todayExerciseMinutes);
        assertEquals(530, mObservedTotal.todaySleepMinutes);

        // The row is keyed by the phone's current date rather than by a date in the frame, so
        // formatDateStr gives the same key the manager used.
        String today = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis());
        assertArrayEquals(total, mDb.readSportInfo(today, "SportTotal"));
        // Today's total is stored without any flag bit, so the flag for today stays 0.
        assertEquals(0, mDb.queryRecordFlag(today));
    }

    @Test
    public void aStepsObserverGetsEachNewValueUntilItIsRemoved() throws Exception {
        ArrayList<String> seen = new ArrayList<>();
        BaseJKVOObserver observer = new BaseJKVOObserver() {
            @Override
            public void observeValue(Object value, String keyPath, String kind) {
                // the kind that every screen compares against
                assertEquals("com.davergame.util.jkvo.kvo.did.change", kind);
                // The key path and frame[3] (the day) are recorded, giving "WalkStep:15" for a
                // frame dated the 15th.
                seen.add(keyPath + ":" + ((BHStepsInfo) value).day);
            }
        };
        mDataManager.addTodayStepsObserver(observer);
        // Adding the same observer again for the same key must not lead to a second call.
        mDataManager.addTodayStepsObserver(observer); // one registration per observer and key
        // A 1444-byte steps frame dated 2020-03-15.
        reply(0x01, frame(1444, 2020, 3, 15));
        assertEquals(Arrays.asList("WalkStep:15"), seen);

        mDataManager.removeTodayStepsObserver(observer);
        // After removal the frame for the 16th reaches no one, so the list still holds one entry.
        reply(0x01, frame(1444, 2020, 3, 16));
        assertEquals(1, seen.size());
    }
}
