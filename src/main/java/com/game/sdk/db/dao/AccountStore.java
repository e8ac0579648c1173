/*
 * Keeps the login accounts saved on this device in one SQLite table in yxf_account.db, through a
 * single helper per process. saveAccount always inserts a new row, so the auto-increment _id
 * orders rows by save time. getLastAccount and getAllUsers both read through query, which sorts by
 * _id descending so the newest row comes first. hasAccount and removeAccount match on username
 * only, and removeAccount deletes every row with that name. Every public method is synchronized on
 * the one instance.
 */
package com.game.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.game.sdk.domain.YxfUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的登录帐号，按保存先后排序，最新的在前
 */
public class AccountStore extends SQLiteOpenHelper {
    private static final String TABLE = "account";
    /**
     * Created once per process from the application context, so a passed Activity is not held by
     * the singleton.
     */
    private static AccountStore instance;

    private AccountStore(Context context) {
        // Schema version 1 with an onUpgrade that does nothing, so a changed table definition
        // reaches only new installs.
        super(context, "yxf_account.db", null, 1);
    }

    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, memkey TEXT,"
                + " nickname TEXT, flag TEXT, mobile TEXT, username TEXT, password TEXT,"
                + " gameUsername TEXT, gameUserid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Does not look for an existing row with the same username; saving the same name twice leaves
     * two rows, and the later one is returned first.
     */
    public synchronized void saveAccount(String uid, String memkey, String nickname, String flag, String mobile,
                                         String username, String password, String gameUsername, String gameUserid) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("memkey", memkey);
        values.put("nickname", nickname);
        values.put("flag", flag);
        values.put("mobile", mobile);
        values.put("username", username);
        values.put("password", password);
        values.put("gameUsername", gameUsername);
        values.put("gameUserid", gameUserid);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized boolean hasAccount(String username) {
        // String.valueOf turns a null username into the text "null", so that call matches only a
        // row saved under that literal name, not rows whose username is NULL.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id"}, "username = ?",
                new String[]{String.valueOf(username)}, null, null, null);
        try {
            // moveToFirst is true when at least one row matched, whatever its contents.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public synchronized void removeAccount(String username) {
        getWritableDatabase().delete(TABLE, "username = ?", new String[]{String.valueOf(username)});
    }

    /** 最近保存的帐号，没有时返回 null */
    public synchronized YxfUserInfo getLastAccount() {
        // A limit of "1" makes SQLite return only the newest row, and an empty table maps to null.
        List<YxfUserInfo> users = query("1");
        return users.isEmpty() ? null : users.get(0);
    }

    public synchronized List<YxfUserInfo> getAllUsers() {
        return query(null);
    }

    private List<YxfUserInfo> query(String limit) {
        List<YxfUserInfo> users = new ArrayList<YxfUserInfo>();
        // _id DESC puts the newest row first, and a null limit returns every row.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC", limit);
        try {
            while (cursor.moveToNext()) {
                YxfUserInfo user = new YxfUserInfo();
                // Columns are looked up by name, so their order in the CREATE statement does not
                // matter; a missing column throws IllegalArgumentException.
                user.uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                user.memkey = cursor.getString(cursor.getColumnIndexOrThrow("memkey"));
                user.nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
                user.flag = cursor.getString(cursor.getColumnIndexOrThrow("flag"));
                user.mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
                user.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
                user.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
                user.gameUsername = cursor.getString(cursor.getColumnIndexOrThrow("gameUsername"));
                user.gameUserid = cursor.getString(cursor.getColumnIndexOrThrow("gameUserid"));
                users.add(user);
            }
        } finally {
            // The cursor is closed even when a column lookup throws partway through the rows.
            cursor.close();
        }
        return users;
    }
}
