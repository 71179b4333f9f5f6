/*
 * Stores, removes and reads tracking records in an encrypted SQLCipher table named HainaDB,
 * opening the database through DBCipherHelper with the same fixed password on every call. Content
 * is Base64-encoded on insert and decoded on read. All three public methods are synchronized on
 * the manager, so calls through one instance run one at a time.
 */
package com.platform.main.sdk.haina;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import java.util.Vector;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import newsdk.base.BTLog;

public class DBCipherManager {
    private static final String TAG = "HainaReport";

    // 数据库加密密码
    private static final String DB_PASSWORD = "YOUR_DB_PASSWORD";

    private DBCipherHelper dbHelper;

    public DBCipherManager(Context context) {
        // Passing the application context means the helper never holds the Activity or other
        // short-lived context the caller supplied.
        dbHelper = new DBCipherHelper(context.getApplicationContext());
    }

    /**
     * 插入一条埋点数据
     *
     * @param data 埋点数据
     */
    public synchronized long insertData(HainaBean data) {
        long id = -1;
        try {
            // Content is stored as the Base64 text of its default-charset bytes, and queryAllData
            // reverses this with Base64.decode and new String.
            String en_Content = Base64.encodeToString(data.getContent().getBytes(), Base64.DEFAULT);

            SQLiteDatabase db = dbHelper.getWritableDatabase(DB_PASSWORD);
            ContentValues cv = new ContentValues();
            cv.put("timestamp", data.getTimestamp());
            cv.put("Url", data.getUrl());
            cv.put("AppID", data.getAppid());
            cv.put("Content", en_Content);
            // On a read-only database the insert is skipped and id stays -1, which is also the
            // result when any exception is caught.
            if (!db.isReadOnly()) {
                id = db.insert("HainaDB", null, cv);
                BTLog.i(TAG, "插入:" + data.toString() + "id=" + id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 删除一条埋点数据
     *
     * @param id 唯一标识
     */
    public synchronized void deleteData(String id) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("id");
            stringBuffer.append(" = ");
            stringBuffer.append("?");

            SQLiteDatabase db = dbHelper.getWritableDatabase(DB_PASSWORD);

            if (!db.isReadOnly()) {
                // Matches the id column through a bound argument, so an id with no row deletes
                // nothing but is still logged.
                db.delete("HainaDB", stringBuffer.toString(), new String[]{id});
                BTLog.i(TAG, "删除:" + id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找埋点数据(如果埋点数据的条目大于10，只取前10条)
     *
     * @return 埋点数据集合
     */
    public synchronized Vector<HainaBean> queryAllData() {
        Cursor cursor = null;
        Vector<HainaBean> vector = new Vector<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase(DB_PASSWORD);
            // Returns at most ten rows, and with no ORDER BY they come in whatever order SQLite
            // scans them.
            cursor = db.rawQuery("select * from HainaDB limit 10", null);
            while (cursor.moveToNext()) {
                // Columns are read by position (0 id, 1 timestamp, 2 Url, 3 AppID, 4 Base64
                // Content), so this depends on the table's column order, not its names.
                String contentDB = cursor.getString(4);

                String content = new String(Base64.decode(contentDB, Base64.DEFAULT));

                HainaBean queryData = new HainaBean();
                queryData.setId(cursor.getInt(0));
                queryData.setTimestamp(cursor.getString(1));
                queryData.setUrl(cursor.getString(2));
                queryData.setAppid(cursor.getString(3));
                queryData.setContent(content);
                vector.add(queryData);

                BTLog.d(TAG, "查找:" + queryData.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (vector.size() > 0) {
            BTLog.i(TAG, "找到数据个数:" + vector.size());
        }
        // After an exception the rows read so far are still returned, so the result is never null
        // but may be empty.
        return vector;
    }
}
