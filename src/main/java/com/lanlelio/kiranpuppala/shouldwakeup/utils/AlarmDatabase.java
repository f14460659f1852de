/*
 * SQLite storage for Alarm rows in a single table, alarms, whose columns match Alarm's fields plus
 * an autoincrement id. Each public method opens the database, runs one insert, update, delete or
 * query, and closes it again. Reads go through query, which builds Alarm objects in id order.
 * Writes turn an Alarm into columns through toValues, and update and delete find the row by
 * alarm.getID().
 */
package com.lanlelio.kiranpuppala.shouldwakeup.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms table: one row per alarm day, keyed by an autoincrement id.
 */
public class AlarmDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "alarms.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ALARMS = "alarms";
    private static final String KEY_ID = "id";
    /**
     * The order matters: query reads columns by index, 0 for id through 7 for uniqueId, in the
     * same order as Alarm's constructor arguments.
     */
    private static final String[] COLUMNS = {KEY_ID, "time", "puzzle", "snooze", "status", "puzzlePref", "repeatDays", "uniqueId"};

    public AlarmDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every value is TEXT, including time, which Alarm parses back into millis.
        db.execSQL("CREATE TABLE " + TABLE_ALARMS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, puzzle TEXT, snooze TEXT, status TEXT, puzzlePref TEXT, repeatDays TEXT, uniqueId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table, and every saved alarm with it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARMS);
        onCreate(db);
    }

    /**
     * Returns the id of the new row. Each call opens the database and closes it again, since the
     * callers make a new helper for every use.
     */
    public int addAlarm(Alarm alarm) {
        SQLiteDatabase db = getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so an id of -1 means no row was added.
        int id = (int) db.insert(TABLE_ALARMS, null, toValues(alarm));
        db.close();
        return id;
    }

    /**
     * Returns null when no row has this id.
     */
    public Alarm getAlarm(int id) {
        List<Alarm> alarms = query(KEY_ID + " = ?", new String[]{String.valueOf(id)});
        // id is the primary key, so the list holds at most one row.
        return alarms.isEmpty() ? null : alarms.get(0);
    }

    public List<Alarm> getAllAlarms() {
        // A null selection reads every row.
        return query(null, null);
    }

    public void updateAlarm(Alarm alarm) {
        SQLiteDatabase db = getWritableDatabase();
        // An Alarm never given an id through setID keeps id 0, which no autoincrement row has, so
        // the update then changes nothing.
        db.update(TABLE_ALARMS, toValues(alarm), KEY_ID + " = ?", new String[]{String.valueOf(alarm.getID())});
        db.close();
    }

    public void deleteAlarm(Alarm alarm) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_ALARMS, KEY_ID + " = ?", new String[]{String.valueOf(alarm.getID())});
        db.close();
    }

    private List<Alarm> query(String selection, String[] selectionArgs) {
        List<Alarm> alarms = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordered by id, so rows come back in insert order.
        Cursor cursor = db.query(TABLE_ALARMS, COLUMNS, selection, selectionArgs, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            Alarm alarm = new Alarm(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
            // id is not a constructor argument, so it is set afterwards.
            alarm.setID(cursor.getInt(0));
            alarms.add(alarm);
        }
        cursor.close();
        db.close();
        return alarms;
    }

    private ContentValues toValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        // id is left out, so insert lets SQLite assign it and update leaves the row's own id
        // alone.
        values.put("time", alarm.getTime());
        values.put("puzzle", alarm.getPuzzle());
        values.put("snooze", alarm.getSnooze());
        values.put("status", alarm.getStatus());
        values.put("puzzlePref", alarm.getPuzzlePref());
        values.put("repeatDays", alarm.getrepeatDays());
        values.put("uniqueId", alarm.getUniqueId());
        return values;
    }
}
