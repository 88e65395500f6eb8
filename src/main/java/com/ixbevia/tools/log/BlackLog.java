/*
 * Every one-argument method forwards to its two-argument form with the default tag. Each message
 * passes through String.valueOf, so a null message prints as "null" rather than failing. The debug
 * flag is a single static shared by all callers, and it starts off.
 */
package com.ixbevia.tools.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The SDK's log: debug, verbose and info lines are written only while debug output is on;
 * warnings and errors always.
 */
public class BlackLog {

    private static final String DEFAULT_TAG = "BlackLog";

    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void showLogV(String msg) {
        showLogV(DEFAULT_TAG, msg);
    }

    public static void showLogV(String tag, String msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }

    public static void showLogD(String msg) {
        showLogD(DEFAULT_TAG, msg);
    }

    public static void showLogD(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void showLogI(String msg) {
        showLogI(DEFAULT_TAG, msg);
    }

    public static void showLogI(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void showLogW(String msg) {
        showLogW(DEFAULT_TAG, msg);
    }

    public static void showLogW(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void showLogE(String msg) {
        showLogE(DEFAULT_TAG, msg);
    }

    public static void showLogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Always writes the message as a warning line first, so it is logged even when the context is
     * null and no toast can be shown. longTime picks LENGTH_LONG over LENGTH_SHORT.
     */
    public static void Toast(Context context, String msg, boolean longTime) {
        showLogW(DEFAULT_TAG, "Toast -> " + msg);
        if (context != null) {
            Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
