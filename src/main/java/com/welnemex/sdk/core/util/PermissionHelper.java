/*
 * Reports whether the app holds the external-storage write permission, by asking PermissionUtils
 * about WRITE_EXTERNAL_STORAGE.
 */
package com.welnemex.sdk.core.util;

import android.Manifest;
import android.content.Context;

import com.ixbevia.tools.runtime.PermissionUtils;

public class PermissionHelper {

    public static boolean hasStoragePermission(Context context) {
        return PermissionUtils.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
