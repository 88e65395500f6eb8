/*
 * Looks up a named meta-data value in the manifest through the package manager, either from the
 * application's entry or from the calling activity's entry. Both public lookups share valueOf, so
 * a missing bundle, a missing key or an unknown package or component all yield the caller's
 * default. Only the unknown package or component is logged, as an error.
 */
package com.ixbevia.tools.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixbevia.tools.log.BlackLog;

/**
 * Reads meta-data from AndroidManifest.xml: the application's, or one activity's.
 */
public class ManifestUtils {

    public static Object getMetaDataValueByName(Context context, String name, Object defaultValue) {
        try {
            // Without GET_META_DATA the returned info's metaData is null, and every lookup would
            // fall back to the default.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return valueOf(info.metaData, name, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            BlackLog.showLogE("ManifestUtils -> " + e.toString());
            return defaultValue;
        }
    }

    public static Object getMetaDataByNameOfActivity(Activity activity, String name, Object defaultValue) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            return valueOf(info.metaData, name, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            BlackLog.showLogE("ManifestUtils -> " + e.toString());
            return defaultValue;
        }
    }

    /**
     * null stays null; anything else becomes its text.
     */
    public static String convertObjectValueToString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static Object valueOf(Bundle metaData, String name, Object defaultValue) {
        if (metaData == null || !metaData.containsKey(name)) {
            return defaultValue;
        }
        return metaData.get(name);
    }
}
