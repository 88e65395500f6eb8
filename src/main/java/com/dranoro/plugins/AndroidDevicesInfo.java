/*
 * Gathers device and app facts into one JSON string for a caller, through a single shared
 * instance. Init must run first: it keeps the application context, which GetDevicesInfo passes to
 * each DeviceUtils lookup that needs one. The model, MAC and OS version lookups take no context.
 */
package com.dranoro.plugins;

import android.content.Context;

import com.ixbevia.tools.data.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts Unity asks for, as one JSON object.
 */
public class AndroidDevicesInfo {

    private static final AndroidDevicesInfo instance = new AndroidDevicesInfo();

    private Context context;

    public static AndroidDevicesInfo instance() {
        return instance;
    }

    public void Init(Context context) {
        // Keeps the application context rather than the one passed in, so the shared instance
        // holds no activity alive.
        this.context = context.getApplicationContext();
    }

    public String GetDevicesInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("androidId", DeviceUtils.getAndroidId(context));
        info.put("model", DeviceUtils.getModel());
        info.put("mac", DeviceUtils.getMac());
        info.put("network", DeviceUtils.getNetworkName(context));
        info.put("osVersion", DeviceUtils.getOsVersion());
        info.put("imei", DeviceUtils.getTelephonyIMEI(context));
        info.put("targetSdkVersion", DeviceUtils.getTargetSdkVersion(context));
        info.put("versionCode", DeviceUtils.getVersionCode(context));
        info.put("versionName", DeviceUtils.getVersionName(context));
        return info.toString();
    }
}
