/*
 * Creates a plugin service by reflection from the "extra.class" intent extra, links it both ways
 * with the host Service, then starts its lifecycle. The host must implement BServiceAttachable,
 * and any failure is only printed.
 */
package com.welnemex.sdk.frame.proxy.internal;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.util.Log;


import java.lang.reflect.Constructor;

public class BServiceProxyImpl {
    private static final String TAG = "BServiceProxyImpl";
    private Service hostService;
    private BServicePlugin plugin;

    public BServiceProxyImpl(Service service) {
        this.hostService = service;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void init(Intent intent) {
        String packageName = intent.getStringExtra("extra.package");
        String className = intent.getStringExtra("extra.class");
        Log.d(TAG, "clazz=" + className + " packageName=" + packageName);
        try {
            // A missing class extra makes forName throw, which the catch below swallows, leaving
            // plugin null.
            Class<?> pluginClass = Class.forName(className);
            Constructor<?> constructor = pluginClass.getConstructor();
            Object instance = constructor.newInstance();
            plugin = (BServicePlugin) instance;
            //注入插件Service
            ((BServiceAttachable) hostService).attach(plugin);
            Log.d(TAG, "instance = " + instance);
            // 调用插件service的attach方法，传入宿主service和包名
            plugin.attach(hostService, packageName);
            // onCreate runs only after both attach calls, so the plugin already holds the host and
            // package name.
            plugin.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
