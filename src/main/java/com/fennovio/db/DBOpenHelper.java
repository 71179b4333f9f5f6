/*
 * Stores the pay SDK's players in an SQLite table keyed by username, through one lazily created
 * helper bound to the application context of the first caller. insertUser writes every UserInfo
 * field and replaces any row with the same name, and deleteUser removes a row by name.
 */
package com.fennovio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennovio.bean.UserInfo;
import com.fennovio.utils.Constant;

/**
 * The pay SDK's accounts on this device (account.db), one row per name.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static DBOpenHelper instance;

    private DBOpenHelper(Context context) {
        super(context.getApplicationContext(), Constant.DB_NAME, null, 1);
    }

    public static synchronized DBOpenHelper getInstance(Context context) {
        if (instance == null) {
            // Later calls ignore their context argument and return the helper made on the first
            // call.
            instance = new DBOpenHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists account (username text primary key, token text, password text, "
                + "cookie text, type integer, isbind integer, bindssontype text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertUser(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUserName());
        values.put("token", user.getToken());
        values.put("password", user.getPassWord());
        values.put("cookie", user.getCookie());
        values.put("type", user.getType());
        values.put("isbind", user.getIsBind());
        // Goes through getBindSSonType, so bind text that does not parse is saved as "[]".
        values.put("bindssontype", user.getBindSSonType().toString());
        // CONFLICT_REPLACE deletes any old row with this username before inserting, so the call
        // works as an upsert.
        getWritableDatabase().insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteUser(String userName) {
        // A name that is not stored deletes nothing.
        getWritableDatabase().delete("account", "username = ?", new String[]{userName});
    }
}
