/*
 * Remembers, per subscription purchase token, the last original JSON seen, so callers can tell
 * whether a purchase changed since it was last seen. Each method works under the class lock and
 * closes the database when done.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnemex.sdk.core.thirdparty.google.iab.api.Purchase;

/**
 * The last known state (original JSON) of each subscription purchase, by purchase token.
 */
public class SubsOrderDbHelper extends SQLiteOpenHelper {

    private static final String TABLE = "subs_purchase";

    public SubsOrderDbHelper(Context context) {
        super(context.getApplicationContext(), "welnemex_subs_orders.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (token TEXT PRIMARY KEY, state TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** True for a purchase not seen before or whose state changed; the new state is kept. */
    public boolean isStateChangeOrder(Purchase purchase) {
        synchronized (SubsOrderDbHelper.class) {
            try {
                // A writable handle is taken up front because the same call may go on to write.
                SQLiteDatabase db = getWritableDatabase();
                try (Cursor c = db.query(TABLE, new String[]{"state"}, "token = ?", new String[]{purchase.getPurchaseToken()}, null, null, null)) {
                    // Only an exact JSON match counts as unchanged. Example: the first call for
                    // token T stores its JSON and answers true; a repeat with the same JSON
                    // answers false; a changed JSON replaces the row and answers true.
                    if (c.moveToFirst() && purchase.getOriginalJson().equals(c.getString(0))) {
                        return false;
                    }
                }
                ContentValues values = new ContentValues();
                values.put("token", purchase.getPurchaseToken());
                values.put("state", purchase.getOriginalJson());
                // CONFLICT_REPLACE overwrites the existing row for the token instead of failing on
                // the primary key.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                return true;
            } finally {
                // close runs on both returns, including the early false.
                close();
            }
        }
    }

    public void deletePurchase(Purchase purchase) {
        synchronized (SubsOrderDbHelper.class) {
            try {
                getWritableDatabase().delete(TABLE, "token = ?", new String[]{purchase.getPurchaseToken()});
            } finally {
                close();
            }
        }
    }
}
