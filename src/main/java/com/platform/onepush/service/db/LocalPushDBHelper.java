/*
 * Stores scheduled local push entries in a per-app SQLite table, one row per string key. Writers
 * go through insertData, which first looks the key up and then either updates the row or inserts a
 * new one, and through deleteData, which also checks that the key exists before deleting.
 * queryAllData reads every row back into LocalPushData objects. The mutating methods are
 * synchronized on the helper instance, so one call's lookup-then-write steps cannot interleave
 * with another mutating call. queryAllData is not synchronized.
 */
package com.platform.onepush.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.platform.onepush.service.log.OnePushLog;

import java.util.ArrayList;

public class LocalPushDBHelper extends SQLiteOpenHelper {
    public static final int VERSION = 1;
    public static final String DB_NAME = "onepush_local.db";
    public static final String TABLE_NAME = "onepush_local_table";

    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_REPEAT_INTERVAL = "repeatInterval";

    /**
     * Both onCreate and the constructor run this schema text, and "IF NOT EXISTS" makes the second
     * run harmless. Column order matters: Id is column 0, so the readers take key, time, message
     * and repeatInterval from indices 1 to 4.
     */
    public static String LocalPushTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_KEY + "      \t\t VARCHAR(64)," +
            COLUMN_TIME + "      \t\t BIGINT," +
            COLUMN_MESSAGE + " \t\t VARCHAR(64)," +
            COLUMN_REPEAT_INTERVAL + " INTEGER" +
            ")";

    /**
     * The file name is prefixed with the package name, so a package a.b gives
     * a.b.onepush_local.db. Opening the writable database here runs onCreate on first use. The
     * CREATE statement then runs again, so the table exists even when the file already existed
     * without it.
     */
    public LocalPushDBHelper(Context context) {
        super(context, context.getPackageName() + "." + DB_NAME, null, VERSION);
        getWriteDB().execSQL(LocalPushTable);        //创建表
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LocalPushTable);
        OnePushLog.d("create database:" + DB_NAME + "|" + VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private SQLiteDatabase getWriteDB() {
        return getWritableDatabase(); //获取写库
    }

    private SQLiteDatabase getReadDB() {
        return getReadableDatabase();
    }

    /**
     * Works as an upsert keyed by getKey(). An existing row is overwritten through updateData,
     * otherwise a new row is inserted, so repeated calls with one key keep one row. Calling the
     * synchronized updateData from here is fine because Java monitors are reentrant. The early
     * return skips the insert log line because updateData logs its own.
     */
    synchronized public void insertData(LocalPushData pushData) {
        LocalPushData temp = queryDataByKey(pushData.getKey());
        if (temp != null) {
            updateData(pushData);
            return;
        } else {
            ContentValues values = new ContentValues();
            values.put(LocalPushDBHelper.COLUMN_KEY, pushData.getKey());
            values.put(LocalPushDBHelper.COLUMN_TIME, pushData.getTime());
            values.put(LocalPushDBHelper.COLUMN_MESSAGE, pushData.getMessage());
            values.put(LocalPushDBHelper.COLUMN_REPEAT_INTERVAL, pushData.getRepeatInterval());

            getWriteDB().insert(TABLE_NAME, null, values);
        }
        OnePushLog.d("insert push database:" + pushData.toString());
    }

    /**
     * When no row has the key, this returns without deleting or logging, so deleting an unknown
     * key does nothing.
     */
    synchronized public void deleteData(String key) {
        LocalPushData temp = queryDataByKey(key);
        if (temp == null) {
            return;
        }
        String whereClause = LocalPushDBHelper.COLUMN_KEY+"=?";
        String[] whereArgs = {String.valueOf(key)};

        getWriteDB().delete(TABLE_NAME, whereClause, whereArgs);
        OnePushLog.d("delete push database:" + key);
    }

    /**
     * Overwrites every column of all rows whose key matches. When no row matches, update changes
     * zero rows and nothing is inserted, which is why insertData checks first.
     */
    synchronized public void updateData(LocalPushData pushData) {
        String whereClause = LocalPushDBHelper.COLUMN_KEY+"=?";
        String[] whereArgs = {String.valueOf(pushData.getKey())};
        ContentValues values = new ContentValues();

        values.put(LocalPushDBHelper.COLUMN_KEY, pushData.getKey());
        values.put(LocalPushDBHelper.COLUMN_TIME, pushData.getTime());
        values.put(LocalPushDBHelper.COLUMN_MESSAGE, pushData.getMessage());
        values.put(LocalPushDBHelper.COLUMN_REPEAT_INTERVAL, pushData.getRepeatInterval());

        getWriteDB().update(TABLE_NAME, values, whereClause, whereArgs);
        OnePushLog.d("update push database:" + pushData.toString());
    }

    /**
     * Reads the whole table with a null projection, so columns come back in schema order. An empty
     * table or a null cursor gives an empty list rather than null. Each row is logged as it is
     * converted.
     */
    public ArrayList<LocalPushData> queryAllData() {
        ArrayList<LocalPushData> tempList = new ArrayList<>();
        Cursor cursor = getReadDB().query(TABLE_NAME, null, null, null, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            return tempList;
        }

        do {
            LocalPushData data = new LocalPushData();
            data.setKey(cursor.getString(1));
            data.setTime(cursor.getLong(2));
            data.setMessage(cursor.getString(3));
            data.setRepeatInterval(cursor.getInt(4));

            tempList.add(data);
            OnePushLog.d("query All push database:" + data.toString());
        } while (cursor.moveToNext());
        cursor.close();

        return tempList;
    }

    /**
     * The mutators use this only to check whether a key exists. It returns the first matching row
     * or null, and it closes the cursor on both paths.
     */
    private LocalPushData queryDataByKey(String key) {
        String selection = LocalPushDBHelper.COLUMN_KEY + "=?";
        String[] selectionArgs = {String.valueOf(key)};
        Cursor cursor = getReadDB().query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            LocalPushData data = new LocalPushData();

            data.setKey(cursor.getString(1));
            data.setTime(cursor.getLong(2));
            data.setMessage(cursor.getString(3));
            data.setRepeatInterval(cursor.getInt(4));
            OnePushLog.d("query push database ByKey:" + data.toString());
            cursor.close();
            return data;
        }
        cursor.close();
        return null;
    }
}
