package com.zaltator.protocol.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The sport database. Each sport table keeps the raw device frame of a day under its date
 * ("yyyy-MM-dd"); RecordFlag keeps per date which history frames are stored, one bit per table
 * in sub_cmd type order (total, walk, heart, sleep, exercise).
 */
public class BHSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "BHSports.db";
    private static final int DB_VERSION = 1;

    private static final String[] SPORT_TABLES = {"SportTotal", "SportWalk", "SportHeart", "SportSleep", "SportExercise"};
    private static final String TABLE_RECORD_FLAG = "RecordFlag";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_FLAG = "flag";

    private static final byte FLAG_TOTAL = 0x01;
    private static final byte FLAG_WALK = 0x02;
    private static final byte FLAG_HEART = 0x04;
    private static final byte FLAG_SLEEP = 0x08;
    private static final byte FLAG_EXERCISE = 0x10;

    private static BHSQLiteOpenHelper ourInstance;

    private BHSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized BHSQLiteOpenHelper getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new BHSQLiteOpenHelper(context.getApplicationContext());
        }
        return ourInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : SPORT_TABLES) {
            db.execSQL("CREATE TABLE " + table + " (date TEXT PRIMARY KEY NOT NULL, data BLOB NOT NULL)");
        }
        db.execSQL("CREATE TABLE RecordFlag (date TEXT PRIMARY KEY NOT NULL, flag INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only schema
    }

    /**
     * The local calendar day of millis.
     */
    public static String formatDateStr(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return formatDateStr(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatDateStr(int year, int month, int day) {
        return StringUtils.format("%04d-%02d-%02d", year, month, day);
    }

    public static boolean hasTotalData(byte flag) {
        return (flag & FLAG_TOTAL) != 0;
    }

    public static boolean hasWalkData(byte flag) {
        return (flag & FLAG_WALK) != 0;
    }

    public static boolean hasHeartData(byte flag) {
        return (flag & FLAG_HEART) != 0;
    }

    public static boolean hasSleepData(byte flag) {
        return (flag & FLAG_SLEEP) != 0;
    }

    public static boolean hasExerciseData(byte flag) {
        return (flag & FLAG_EXERCISE) != 0;
    }

    /**
     * @return the frame stored for date in table, or null
     */
    public synchronized byte[] readSportInfo(String date, String table) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{COLUMN_DATA},
                COLUMN_DATE + "=?", new String[]{date}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores today's frame. The day is still in progress, so its record flag is not set.
     */
    public synchronized void insertTodaySportInfo(String table, String date, byte[] data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_DATA, data);
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores a history frame and sets the table's bit in the date's record flag.
     */
    public synchronized void insertOldSportInfo(String table, String date, byte[] data) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            insertTodaySportInfo(table, date, data);
            ContentValues values = new ContentValues();
            values.put(COLUMN_DATE, date);
            values.put(COLUMN_FLAG, queryRecordFlag(date) | (1 << Arrays.asList(SPORT_TABLES).indexOf(table)));
            db.insertWithOnConflict(TABLE_RECORD_FLAG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return the record flag of date, 0 when none is stored
     */
    public synchronized byte queryRecordFlag(String date) {
        Cursor cursor = getReadableDatabase().query(TABLE_RECORD_FLAG, new String[]{COLUMN_FLAG},
                COLUMN_DATE + "=?", new String[]{date}, null, null, null);
        try {
            return cursor.moveToFirst() ? (byte) cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes every sport row and record flag; the tables stay.
     */
    public synchronized void deleteTable() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : SPORT_TABLES) {
                db.delete(table, null, null);
            }
            db.delete(TABLE_RECORD_FLAG, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return one entry per date, in order, null for a date without a row
     */
    public synchronized ArrayList<byte[]> querySportInfo(String table, List<String> dates) {
        ArrayList<byte[]> result = new ArrayList<>();
        for (String date : dates) {
            result.add(readSportInfo(date, table));
        }
        return result;
    }

    public ArrayList<byte[]> querySportInfo(String[] dates, String table) {
        return querySportInfo(table, Arrays.asList(dates));
    }

    /**
     * @return one entry per table, in order, null for a table without a row for date
     */
    public synchronized ArrayList<byte[]> querySportInfoWithKeys(String[] tables, String date) {
        ArrayList<byte[]> result = new ArrayList<>();
        for (String table : tables) {
            result.add(readSportInfo(date, table));
        }
        return result;
    }

    /**
     * @return every frame of table, oldest date first
     */
    public synchronized ArrayList<byte[]> queryAllRowsForKey(String table) {
        ArrayList<byte[]> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{COLUMN_DATA},
                null, null, null, null, COLUMN_DATE);
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getBlob(0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Logs the row count of every table.
     */
    public synchronized void queryTableRows() {
        SQLiteDatabase db = getReadableDatabase();
        for (String table : SPORT_TABLES) {
            Logger.d("%s: %d rows", table, DatabaseUtils.queryNumEntries(db, table));
        }
        Logger.d("%s: %d rows", TABLE_RECORD_FLAG, DatabaseUtils.queryNumEntries(db, TABLE_RECORD_FLAG));
    }
}
