/*
 * Reads the device ids from the SDK's preferences through PrefsStore; only the UUID is ever
 * written here.
 */
package com.welnemex.sdk.frame.info;

import android.content.Context;

import com.welnemex.sdk.core.sdcard.PrefsStore;

import java.util.UUID;

/**
 * The device's ids for the SDK: a UUID made at the first call and kept, and the Google ad id
 * ("" until one is known).
 */
public class SoleIdInfo {

    private static final String KEY_UUID = "SoleIdUuid";
    private static final String KEY_GOOGLE_AD_ID = "SoleIdGoogleAdId";

    /**
     * synchronized, so two threads making the first call cannot each create and store a different
     * UUID. The second caller reads the stored value from the in-memory preferences.
     */
    public static synchronized String getUuId(Context context) {
        String uuid = PrefsStore.getString(context, KEY_UUID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            PrefsStore.putString(context, KEY_UUID, uuid);
        }
        return uuid;
    }

    public static String getGoogleAdId(Context context) {
        return PrefsStore.getString(context, KEY_GOOGLE_AD_ID, "");
    }
}
