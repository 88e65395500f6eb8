/*
 * Keeps saved accounts in a SQLite table keyed by user name, through one shared helper tied to the
 * application context. The list query returns every column of every row as text maps. The
 * single-field getters share getField, which returns null for an unsaved account, so each getter
 * can substitute its own default. addAccount inserts or replaces a whole row; updateAccount
 * changes only the password and save time of an existing row.
 */
package com.welnemex.sdk.core.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnemex.sdk.core.data.request.login.LoginRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved accounts: name, password (encrypted, in Base64), login type and save time, newest first.
 */
public class DataStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "welnemex_accounts.db";
    private static final String TABLE = "accounts";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SAVE_TIME = "save_time";

    private static DataStore instance;
    private final Context appContext;

    private DataStore(Context context) {
        super(context, DB_NAME, null, 1);
        appContext = context;
    }

    /**
     * Rebuilds the helper when the caller's application context differs from the one it was built
     * with. The method is synchronized so two threads cannot build two helpers at once.
     */
    public static synchronized DataStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DataStore(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The user name is the primary key, so each account has at most one row. The save time is
        // stored as text.
        db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_USER_NAME + " TEXT PRIMARY KEY, "
                + KEY_PASSWORD + " TEXT, " + KEY_TYPE + " INTEGER, " + KEY_SAVE_TIME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized List<Map<String, String>> getAccountList() {
        List<Map<String, String>> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null,
                "CAST(" + KEY_SAVE_TIME + " AS INTEGER) DESC");
        try {
            while (cursor.moveToNext()) {
                Map<String, String> account = new HashMap<>();
                for (String column : cursor.getColumnNames()) {
                    account.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
                }
                list.add(account);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public boolean hasAccount(String userName) {
        return getField(userName, KEY_USER_NAME) != null;
    }

    /** The save time in milliseconds as text, "0" when the account is not saved. */
    public String getSaveTime(String userName) {
        String time = getField(userName, KEY_SAVE_TIME);
        return time == null ? "0" : time;
    }

    /** The encrypted password in Base64, "" when the account is not saved. */
    public String getPassword(String userName) {
        String password = getField(userName, KEY_PASSWORD);
        return password == null ? "" : password;
    }

    /** The login type, 0 when the account is not saved. */
    public int getAccountType(String userName) {
        String type = getField(userName, KEY_TYPE);
        // The type is stored as INTEGER but getField reads it as text, so it is parsed back.
        // addAccount always stores 1.
        return type == null ? 0 : Integer.parseInt(type);
    }

    /** Saves an account of login type 1 (account and password). */
    public synchronized void addAccount(String userName, String password, String time) {
        ContentValues values = new ContentValues();
        values.put(KEY_USER_NAME, userName);
        values.put(KEY_PASSWORD, password);
        values.put(KEY_TYPE, LoginRequest.TYPE_ACCOUNT);
        values.put(KEY_SAVE_TIME, time);
        // CONFLICT_REPLACE removes any row with the same user name before inserting this one, so
        // saving again overwrites the password, type and time.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateAccount(String userName, String password, String time) {
        ContentValues values = new ContentValues();
        values.put(KEY_PASSWORD, password);
        values.put(KEY_SAVE_TIME, time);
        // Touches no row if the user name is not saved, and leaves the login type as it was.
        getWritableDatabase().update(TABLE, values, KEY_USER_NAME + " = ?", new String[]{userName});
    }

    private synchronized String getField(String userName, String column) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{column}, KEY_USER_NAME + " = ?",
                new String[]{userName}, null, null, null);
        try {
            // Only the first row is read; the primary key allows no second.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
