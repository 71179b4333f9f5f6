/*
 * Opens the SQLCipher file haina_cipher.db at version 1 and creates the HainaDB table when the
 * file is first created.
 */
package com.platform.main.sdk.haina;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens the encrypted store of tracking lines that DBCipherManager reads and writes.
 */
public class DBCipherHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "haina_cipher.db";
    private static final int DB_VERSION = 1;

    public DBCipherHelper(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HainaDBTabels.HainaTable);
    }

    /**
     * Left empty, so raising DB_VERSION alone changes nothing in an existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
