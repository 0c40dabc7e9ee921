/*
 * Keeps AGps tracks in one SQLite table, one row per track, and turns rows into AgpsTrack objects
 * and back. Each public method opens the database, runs one query or write, and closes the helper
 * in a finally block, so calls stand alone and can come in any order. Rows are matched by start
 * time: the update, delete and point-query methods find nothing until insertAGpsTrack has stored a
 * row with that start time. Listing reads only the summary columns; the JSON columns are loaded
 * later, one track at a time.
 */
package com.zaltator.app.features.agps.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltator.app.features.agps.data.AgpsTrack;

import java.util.ArrayList;

/**
 * The saved AGps tracks, one row each, keyed by the start time. Points and heart rates are kept
 * as JSON and read only by queryPointsAndHrs.
 */
public class AGpsSqlHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "agps.db";
    /**
     * onCreate builds the table on the first open at this version; a changed schema needs a higher
     * number to reach onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_TRACK = "agps_track";

    private static final String COLUMN_START_TIME = "startTime";
    private static final String COLUMN_TRACK_POINTS = "trackPoints";
    private static final String COLUMN_HEART_RATES = "heartRates";
    /**
     * Every single-row operation binds the start time to this placeholder through startTimeArgs.
     */
    private static final String WHERE_START_TIME = COLUMN_START_TIME + "=?";

    /**
     * The summary columns, in the order readSummary reads them.
     */
    private static final String[] SUMMARY_COLUMNS = {COLUMN_START_TIME, "endTime", "distance",
            "sportType", "name", "comment", "description", "source", "steps", "calories", "sfMax",
            "sfAvg", "heartRateMax", "heartRateAvg"};

    public AGpsSqlHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because startTime is the INTEGER PRIMARY KEY it is unique, which lets CONFLICT_REPLACE
        // in insertAGpsTrack swap out a row with the same start time.
        db.execSQL("CREATE TABLE " + TABLE_TRACK + " (" + COLUMN_START_TIME + " INTEGER PRIMARY KEY, "
                + "endTime INTEGER, distance REAL, sportType INTEGER, name TEXT, comment TEXT, "
                + "description TEXT, source TEXT, steps INTEGER, calories INTEGER, sfMax INTEGER, "
                + "sfAvg INTEGER, heartRateMax INTEGER, heartRateAvg INTEGER, "
                + COLUMN_TRACK_POINTS + " TEXT, " + COLUMN_HEART_RATES + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves a finished track with its points; a track with the same start time is replaced.
     */
    public void insertAGpsTrack(AgpsTrack track) {
        // Starting from exerciseValues means a new row also carries the steps, calories, sf,
        // heart-rate fields and the heart-rate JSON; the summary and point columns are added on
        // top.
        ContentValues values = exerciseValues(track);
        values.put(COLUMN_START_TIME, track.startTime);
        values.put("endTime", track.endTime);
        values.put("distance", track.distance);
        values.put("sportType", track.sportType);
        values.put("name", track.name);
        values.put("comment", track.comment);
        values.put("description", track.desc);
        values.put("source", track.source);
        values.put(COLUMN_TRACK_POINTS, track.trackPointsToJson());
        try {
            getWritableDatabase().insertWithOnConflict(TABLE_TRACK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            close();
        }
    }

    /**
     * All tracks, newest first, without their points and heart rates.
     */
    public ArrayList<AgpsTrack> listAllAGpsTrack() {
        ArrayList<AgpsTrack> tracks = new ArrayList<>();
        // Sorted by start time, descending. try-with-resources closes the cursor before the
        // finally block closes the helper.
        try (Cursor cursor = getReadableDatabase().query(TABLE_TRACK, SUMMARY_COLUMNS, null, null,
                null, null, COLUMN_START_TIME + " DESC")) {
            while (cursor.moveToNext()) {
                tracks.add(readSummary(cursor));
            }
        } finally {
            close();
        }
        return tracks;
    }

    private AgpsTrack readSummary(Cursor cursor) {
        // The indexes follow SUMMARY_COLUMNS; index 3 is sportType, which the constructor needs,
        // and index 0 is the start time.
        AgpsTrack track = new AgpsTrack(cursor.getInt(3));
        track.startTime = cursor.getLong(0);
        track.endTime = cursor.getLong(1);
        track.distance = cursor.getDouble(2);
        track.name = cursor.getString(4);
        track.comment = cursor.getString(5);
        track.desc = cursor.getString(6);
        track.source = cursor.getString(7);
        track.steps = cursor.getInt(8);
        track.calories = cursor.getInt(9);
        track.sfMax = cursor.getInt(10);
        track.sfAvg = cursor.getInt(11);
        track.heartRateMax = cursor.getInt(12);
        track.heartRateAvg = cursor.getInt(13);
        return track;
    }

    /**
     * Fills the track's points and heart rates from its row. The point list is never left null.
     */
    public void queryPointsAndHrs(AgpsTrack track) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_TRACK,
                new String[]{COLUMN_TRACK_POINTS, COLUMN_HEART_RATES}, WHERE_START_TIME,
                startTimeArgs(track), null, null, null)) {
            // With no matching row the track's fields stay as they were, and only the null-point
            // check below changes it.
            if (cursor.moveToFirst()) {
                track.jsonToTrackPoints(cursor.getString(0));
                track.jsonToHeartRates(cursor.getString(1));
            }
        } finally {
            close();
        }
        if (track.trackPoints == null) {
            track.trackPoints = new ArrayList<>();
        }
    }

    /**
     * True when the track's row was deleted.
     */
    public boolean delete(AgpsTrack track) {
        // The start time is the primary key, so the count is 0 or 1.
        return deleteRows(WHERE_START_TIME, startTimeArgs(track)) > 0;
    }

    /**
     * Stores the track's name in the given column.
     */
    public void updateAGpsTrackName(AgpsTrack track, String columnName) {
        ContentValues values = new ContentValues();
        // The value written is always track.name; only the target column changes, so passing
        // "comment" stores the name there.
        values.put(columnName, track.name);
        update(track, values);
    }

    /**
     * Stores the exercise data the band reported for the track.
     */
    public void updateAGpsTrackExercise(AgpsTrack track) {
        // Only the exercise columns and the heart-rate JSON change; the points and summary columns
        // stay as stored.
        update(track, exerciseValues(track));
    }

    /**
     * Deletes every track.
     */
    public void clearTable() {
        // A null where clause removes every row.
        deleteRows(null, null);
    }

    private int deleteRows(String whereClause, String[] whereArgs) {
        try {
            return getWritableDatabase().delete(TABLE_TRACK, whereClause, whereArgs);
        } finally {
            close();
        }
    }

    private ContentValues exerciseValues(AgpsTrack track) {
        ContentValues values = new ContentValues();
        values.put("steps", track.steps);
        values.put("calories", track.calories);
        values.put("sfMax", track.sfMax);
        values.put("sfAvg", track.sfAvg);
        values.put("heartRateMax", track.heartRateMax);
        values.put("heartRateAvg", track.heartRateAvg);
        values.put(COLUMN_HEART_RATES, track.heartRatesToJson());
        return values;
    }

    private void update(AgpsTrack track, ContentValues values) {
        try {
            // A start time with no row updates nothing and does not create a row.
            getWritableDatabase().update(TABLE_TRACK, values, WHERE_START_TIME, startTimeArgs(track));
        } finally {
            close();
        }
    }

    private static String[] startTimeArgs(AgpsTrack track) {
        // For example, a start time of 1500000000000 is bound as the text "1500000000000"; the
        // INTEGER affinity of the key column makes it compare as a number.
        return new String[]{Long.toString(track.startTime)};
    }
}
