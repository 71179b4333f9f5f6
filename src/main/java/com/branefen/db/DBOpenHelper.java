/*
 * Keeps a device-local SQLite table of accounts, reached through a lazily created singleton bound
 * to the application context of GamePlatform's context. Every read goes through select, which
 * orders rows by LastLoginTime descending (ties by higher Id) and maps each row with read, so
 * COLUMNS and the indices in read must stay in step. Writes upsert by the unique UserName. Saving
 * an account flagged as default first clears the flag on every row, so the saved row is left as
 * the only default.
 */
package com.branefen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branefen.bean.UserTableBean;
import com.branefen.lib.GamePlatform;
import com.branefen.utils.Constants;

import java.util.ArrayList;

/**
 * The accounts this device has logged in with (gameuser.db, userInfoTable), the default one last
 * logged in among them.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String TABLE = Constants.USERLOGINTABLE;
    /**
     * Positions here are the indices read uses, from 0 for Id to 7 for Description.
     */
    private static final String COLUMNS = "Id, UserName, PassWord, LastLoginTime, Token, DelFlg, DefaultLogin, Description";
    /**
     * Created on the first getInstance call, so GamePlatform must already hold its context by
     * then.
     */
    private static DBOpenHelper instance;

    private DBOpenHelper() {
        // Version 1 with an empty onUpgrade, so raising this number would leave the existing table
        // unchanged.
        super(GamePlatform.getInstance().getContext().getApplicationContext(), Constants.USERSQL, null, 1);
    }

    /** The helper for the context GamePlatform.initSDK was given. */
    public static synchronized DBOpenHelper getInstance() {
        if (instance == null) {
            instance = new DBOpenHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique UserName is what lets insertUser and the name lookups treat the name as the
        // key; DelFlg is 0 for rows inserted without it.
        db.execSQL("create table if not exists " + TABLE + " (Id integer primary key autoincrement, "
                + "UserName text unique, PassWord text, LastLoginTime text, Token text, DelFlg integer default 0, "
                + "DefaultLogin text, Description text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static UserTableBean read(Cursor cursor) {
        UserTableBean bean = new UserTableBean();
        bean.setId(cursor.getString(0));
        bean.setUserName(cursor.getString(1));
        bean.setPassWord(cursor.getString(2));
        bean.setLastLoginTime(cursor.getString(3));
        bean.setToken(cursor.getString(4));
        // Stored as 0 or 1; any non-zero value reads as marked for deletion.
        bean.setDelFlg(cursor.getInt(5) != 0);
        bean.setDefaultLogin(cursor.getString(6));
        bean.setDescription(cursor.getString(7));
        return bean;
    }

    private ArrayList<UserTableBean> select(String where, String[] args) {
        ArrayList<UserTableBean> list = new ArrayList<>();
        // Try-with-resources closes the cursor even if mapping a row throws. A null where gives
        // every row. LastLoginTime is compared as text, which matches time order only for
        // fixed-width forms such as yyyy-MM-dd HH:mm:ss.
        try (Cursor cursor = getReadableDatabase().rawQuery("select " + COLUMNS + " from " + TABLE
                + (where == null ? "" : " where " + where) + " order by LastLoginTime desc, Id desc", args)) {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        }
        return list;
    }

    /** The default account, or an empty bean when there is none. */
    public UserTableBean selectDefaultUser() {
        // If several rows carried the flag, the latest login wins because of select's ordering.
        ArrayList<UserTableBean> list = select("DefaultLogin = ?", new String[]{Constants.FLG_DEFAULTLOGIN});
        // Returns an empty bean rather than null, so callers must test its fields, not the
        // reference.
        return list.isEmpty() ? new UserTableBean() : list.get(0);
    }

    /** The account with this name, or null. */
    public UserTableBean selectUser(String userName) {
        ArrayList<UserTableBean> list = select("UserName = ?", new String[]{userName});
        // UserName is unique, so the list holds at most one row.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The saved accounts, the last logged in first. */
    public ArrayList<UserTableBean> selectUserList() {
        return select(null, null);
    }

    /**
     * Saves the account by its name, replacing what was kept for that name; a default account
     * takes the default from any other.
     */
    public void insertUser(UserTableBean bean) {
        SQLiteDatabase db = getWritableDatabase();
        // Clearing before the write means the row saved below ends up as the only default.
        if (Constants.FLG_DEFAULTLOGIN.equals(bean.getDefaultLogin())) {
            updateDefaultLoginCancel();
        }
        ContentValues values = new ContentValues();
        values.put("UserName", bean.getUserName());
        values.put("PassWord", bean.getPassWord());
        values.put("LastLoginTime", bean.getLastLoginTime());
        values.put("Token", bean.getToken());
        values.put("DelFlg", bean.isDelFlg() ? 1 : 0);
        values.put("DefaultLogin", bean.getDefaultLogin());
        values.put("Description", bean.getDescription());
        // Upsert: update the row with this name, and insert only when no row matched. An existing
        // account keeps its Id because Id is not in the values.
        if (db.update(TABLE, values, "UserName = ?", new String[]{bean.getUserName()}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public void deleteUserByName(String userName) {
        // Deleting a name that is not stored affects no rows.
        getWritableDatabase().delete(TABLE, "UserName = ?", new String[]{userName});
    }

    /** No account is the default any more. */
    public void updateDefaultLoginCancel() {
        ContentValues values = new ContentValues();
        values.putNull("DefaultLogin");
        // A null where clause updates every row.
        getWritableDatabase().update(TABLE, values, null, null);
    }

    /** Renames an account; a non-empty password replaces the kept one. */
    public void changeUserNamePwd(String oldName, String newName, String passWord) {
        ContentValues values = new ContentValues();
        values.put("UserName", newName);
        // For a null or empty password only the name changes and the stored password stays.
        if (passWord != null && !passWord.isEmpty()) {
            values.put("PassWord", passWord);
        }
        // The row keeps its Id, DefaultLogin, DelFlg and LastLoginTime; only the name and perhaps
        // the password change.
        getWritableDatabase().update(TABLE, values, "UserName = ?", new String[]{oldName});
    }
}
