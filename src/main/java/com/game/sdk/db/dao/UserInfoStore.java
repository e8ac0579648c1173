/*
 * Reads the username and password pairs kept in the userinfo table of userinfo.db, oldest first by
 * _id. Like AccountStore, it is one helper per process built on the application context.
 */
package com.game.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.game.sdk.domain.YxfUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版 SDK 保存帐号的库，首次安装时导入 AccountStore
 */
public class UserInfoStore extends SQLiteOpenHelper {
    private static UserInfoStore instance;

    private UserInfoStore(Context context) {
        super(context, "userinfo.db", null, 1);
    }

    public static synchronized UserInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this succeed on a file that already holds the userinfo table.
        db.execSQL("CREATE TABLE IF NOT EXISTS userinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only username and password are filled, by their positions 0 and 1 in the projection; every
     * other YxfUserInfo field stays at its default.
     */
    public synchronized List<YxfUserInfo> getAllUsers() {
        List<YxfUserInfo> users = new ArrayList<YxfUserInfo>();
        Cursor cursor = getReadableDatabase().query("userinfo", new String[]{"username", "password"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                YxfUserInfo user = new YxfUserInfo();
                user.username = cursor.getString(0);
                user.password = cursor.getString(1);
                users.add(user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }
}
