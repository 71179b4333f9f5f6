/*
 * Keeps tracking records in a plain SQLite database named after the app's package plus
 * ".haina_track.db". The HainaDB table carries a Sign column in addition to timestamp, Url, AppID
 * and content. Each operation opens the database, does its work and closes it again, and it
 * swallows any exception, so callers only ever see -1, null or an empty vector. Content is
 * Base64-encoded on insert and decoded when read, and deletion is keyed on timestamp rather than
 * on the row id.
 */
package com.platform.main.sdk.haina;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.util.Vector;

import newsdk.base.BTLog;

public class HainaDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "HainaDBHelper";
    /**
     * onUpgrade is empty, so raising this version would run no migration.
     */
    private static final int Version = 1;

    private static final int BASE64_FLAG = Base64.DEFAULT;

    public HainaDBHelper(Context context) {
        super(context, context.getPackageName() + ".haina_track.db", null, Version);
        // Runs the table SQL again on every construction, outside onCreate. Whatever it throws is
        // caught and ignored in createData.
        createData();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HainaDBTabels.HainaTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void createData() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(HainaDBTabels.HainaTable);
            BTLog.i(TAG, "数据库:createData");
        } catch (Exception e) {

        }
    }

    /**
     * 插入一条埋点数据
     *
     * @param data 埋点数据
     * @return the new row's id, or -1 when the insert failed and the caller should retry
     */
    public synchronized long insertData(HainaBean data) {
        long id = -1;
        // The Base64 flag is shared with both query methods, so decoding always matches encoding.
        String en_Content = Base64.encodeToString(data.getContent().getBytes(), BASE64_FLAG);
        ContentValues cv = new ContentValues();
        cv.put("timestamp", data.getTimestamp());
        cv.put("Url", data.getUrl());
        cv.put("AppID", data.getAppid());
        cv.put("Content", en_Content);
        cv.put("Sign", data.getSign());

        try {
            SQLiteDatabase db = getWritableDatabase();
            id = db.insert("HainaDB", null, cv);
            // The database is closed after each call, so the next call reopens it through the
            // helper.
            db.close();
            BTLog.i(TAG, "插入:" + data.toString());
        } catch (Exception e) {

        }
        return id;
    }

    /**
     * 删除一条埋点数据
     *
     * @param id 埋点数据的时间戳
     */
    public synchronized void deleteData(String id) {
        String[] args = {String.valueOf(id)};
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Deletes every row whose timestamp equals the argument, so records that share a
            // timestamp are removed together.
            db.delete("HainaDB", "timestamp=?", args);
            db.close();
            BTLog.i(TAG, "删除:" + id);
        } catch (Exception e) {

        }
    }

    /**
     * 查找第一条埋点数据
     *
     * @return 埋点数据
     */
    public synchronized HainaBean queryFirstData() {
        Cursor cursor = null;
        HainaBean queryData = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The query has no filter or order, so the first row is whatever SQLite returns first.
            // An empty table leaves queryData null.
            cursor = db.query("HainaDB", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Positional reads assume the column order id, timestamp, Url, AppID, Content,
                // Sign.
                String contentDB = cursor.getString(4);

                String content = new String(Base64.decode(contentDB, BASE64_FLAG));

                queryData = new HainaBean();
                queryData.setId(cursor.getInt(0));
                queryData.setTimestamp(cursor.getString(1));
                queryData.setUrl(cursor.getString(2));
                queryData.setAppid(cursor.getString(3));
                queryData.setContent(content);
                queryData.setSign(cursor.getString(5));
                BTLog.i(TAG, "查找:" + queryData.toString());
            }
            db.close();
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return queryData;
    }

    /**
     * 查找全部埋点数据(最多十条)
     *
     * @return 埋点数据集合
     */
    public synchronized Vector<HainaBean> queryAllData() {
        Cursor cursor = null;
        Vector<HainaBean> vector = new Vector<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("HainaDB", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String contentDB = cursor.getString(4);

                    String content = new String(Base64.decode(contentDB, BASE64_FLAG));

                    HainaBean queryData = new HainaBean();
                    queryData.setId(cursor.getInt(0));
                    queryData.setTimestamp(cursor.getString(1));
                    queryData.setUrl(cursor.getString(2));
                    queryData.setAppid(cursor.getString(3));
                    queryData.setContent(content);
                    queryData.setSign(cursor.getString(5));
                    vector.add(queryData);

                    BTLog.i(TAG, "查找:" + queryData.toString());
                } while (cursor.moveToNext() && vector.size() < 10);
            }
            db.close();
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        BTLog.i(TAG, "查找全部个数:" + vector.size());
        return vector;
    }
}
