/*
 * Works around Android 8.0 (API 26), which rejects fixed orientations on translucent or floating
 * activities for apps targeting API 26 or later. Before the parent's onCreate runs, it detects a
 * translucent window through internal framework reflection and resets the activity info's
 * orientation to unspecified. Later orientation requests on such windows are dropped. Both
 * reflection helpers swallow exceptions, so a failed lookup reads as an opaque window or an
 * unchanged orientation.
 */
package com.welnemex.sdk.component;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.proxy.ProxyActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BasicAcivity  extends ProxyActivity{
    /**
     * Reads Activity's private mActivityInfo by reflection and overwrites its screenOrientation
     * with unspecified. Returns true after the write and the log, and false if the lookup, the
     * access or a null info throws.
     */
    private boolean clearFixedOrientation() {
        boolean result = false;
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            // mActivityInfo.screenOrientation
            final int first = activityInfo.screenOrientation;
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            // mActivityInfo.screenOrientation
            final int then = activityInfo.screenOrientation;
            field.setAccessible(false);
            result = true;
            BlackLog.showLogW("avoid calling fixOrientation when Oreo. screenOrientation First:" + first + " Last:" + then);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Resolves the internal Window styleable attributes against this activity's theme and passes
     * them to the static isTranslucentOrFloating helper, hence the null receiver. Any reflection
     * failure yields false.
     */
    private boolean isTranslucentWindow() {
        boolean translucent = false;
        try {
            Class<?> styleable = Class.forName("com.android.internal.R$styleable");
            Field field = styleable.getField("Window");
            int[] windowStyle = (int[]) field.get(null);
            TypedArray typedArray = this.obtainStyledAttributes(windowStyle);
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            translucent = (Boolean) method.invoke(null, typedArray);
            typedArray.recycle();
            method.setAccessible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return translucent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int sdkTarget = getApplicationInfo().targetSdkVersion;
        // On Oreo, clear the fixed orientation of translucent windows
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (sdkTarget >= Build.VERSION_CODES.O && isTranslucentWindow()) {
                boolean clear = clearFixedOrientation();
                BlackLog.showLogW("onCreate fixOrientation when Oreo, result = " + clear + " sdkInt:"
                        + Build.VERSION.SDK_INT
                        + " targetSdkVersion:"
                        + sdkTarget);
            }
        }
        // The reset runs before super.onCreate so that the parent's creation sees an unspecified
        // orientation.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        int sdkTarget = getApplicationInfo().targetSdkVersion;
        // On Oreo, translucent windows ignore orientation requests
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            if (isTranslucentWindow()) {
                BlackLog.showLogW("avoid calling setRequestedOrientation when Oreo. sdkInt:"
                        + Build.VERSION.SDK_INT
                        + " targetSdkVersion:"
                        + sdkTarget);
                // Returning here drops the request, so the current orientation stays.
                return;
            }
        }
        BlackLog.showLogV("avoid calling setRequestedOrientation when Oreo.");
        // Other API levels and opaque windows pass the request through unchanged.
        super.setRequestedOrientation(requestedOrientation);
    }
}
