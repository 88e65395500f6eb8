/*
 * Raises the stored version to SDK_VERSION when it is lower and otherwise leaves it alone, so the
 * stored value never goes down.
 */
package com.welnemex.sdk.frame.info;

import android.content.Context;

import com.welnemex.sdk.core.sdcard.PrefsStore;

/**
 * The SDK's version: the newest one this device has run, kept in the SDK's preferences.
 */
public class VersionInfo {

    public static final int SDK_VERSION = 142;

    private static final String KEY_NEWEST = "SdkNewestVersion";

    public static int getSdkNewestVersionOfSp(Context context) {
        int saved = PrefsStore.getInt(context, KEY_NEWEST, 0);
        // Example: a first run reads 0, stores 142 and returns 142; a saved 150 from a newer SDK
        // returns 150 and writes nothing.
        if (saved < SDK_VERSION) {
            PrefsStore.putInt(context, KEY_NEWEST, SDK_VERSION);
            return SDK_VERSION;
        }
        return saved;
    }
}
