/*
 * Checks whether the app holds a permission, with a shortcut for READ_PHONE_STATE.
 */
package com.ixbevia.tools.runtime;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    public static boolean isPermissionGranted(Context context, String permission) {
        // Before Android 6.0 (API 23), permissions are granted at install and there is no runtime
        // check, so the answer here is always true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReadPhoneStatePermissionGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
    }
}
