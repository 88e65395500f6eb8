/*
 * Keeps Google Play pay results in a local SQLite table keyed by order id; IabOrderSender reads
 * them all and deletes each one the server accepts. Every method locks on the class, opens the
 * database, runs one query or change, and closes it again. So no connection stays open between
 * calls, and instances built on different contexts share one lock.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnemex.sdk.core.data.entity.request.SdkPayResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay results not yet taken by the SDK's server, one per platform order id.
 */
public class IabOrderDbHelper extends SQLiteOpenHelper {

    private static final String TABLE = "pay_result";
    private final Context context;

    public IabOrderDbHelper(Context context) {
        // The application context serves both the open helper and the SdkPayResult objects built
        // from rows.
        super(context.getApplicationContext(), "welnemex_iab_orders.db", null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // order_id is the primary key, so a second row for the same order is refused.
        db.execSQL("CREATE TABLE " + TABLE + " (order_id TEXT PRIMARY KEY, purchase_data TEXT, signature TEXT, pay_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean containsOrder(String orderId) {
        synchronized (IabOrderDbHelper.class) {
            try (Cursor c = getReadableDatabase().query(TABLE, null, "order_id = ?", new String[]{orderId}, null, null, null)) {
                return c.moveToFirst();
            } finally {
                close();
            }
        }
    }

    public void insertPayResult(SdkPayResult result) {
        ContentValues values = new ContentValues();
        values.put("order_id", result.getOrderId());
        values.put("purchase_data", result.getPurchaseData());
        values.put("signature", result.getSignature());
        values.put("pay_type", result.getPayType());
        synchronized (IabOrderDbHelper.class) {
            try {
                // insertOrThrow throws an SQLException when order_id is already stored; the
                // finally block still closes the database before the exception propagates.
                getWritableDatabase().insertOrThrow(TABLE, null, values);
            } finally {
                close();
            }
        }
    }

    public void deletePayResult(SdkPayResult result) {
        synchronized (IabOrderDbHelper.class) {
            try {
                getWritableDatabase().delete(TABLE, "order_id = ?", new String[]{result.getOrderId()});
            } finally {
                close();
            }
        }
    }

    public List<SdkPayResult> getPayResults() {
        List<SdkPayResult> list = new ArrayList<>();
        synchronized (IabOrderDbHelper.class) {
            try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    // Columns are read by position, which follows the CREATE TABLE order:
                    // order_id, purchase_data, signature, pay_type.
                    list.add(new SdkPayResult(context, c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
                }
            } finally {
                close();
            }
        }
        return list;
    }
}
