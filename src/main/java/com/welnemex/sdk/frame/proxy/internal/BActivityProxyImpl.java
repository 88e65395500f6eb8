/*
 * Starts a plugin activity inside a host Activity that delegates to it. launch reads the target
 * class and package from the intent extras, falling back to SplashActivity in the host's own
 * package when no class is given. launchTargetActivity then creates the class by reflection
 * through its public no-argument constructor and attaches host and plugin to each other. The host
 * must implement BActivityAttachable. All failures are only printed, so callers must check
 * getRemoteActivity() for null.
 */
package com.welnemex.sdk.frame.proxy.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.welnemex.sdk.component.SplashActivity;

import java.lang.reflect.Constructor;

/**
 * 代理activity的代理
 */
public class BActivityProxyImpl {

    private static final String TAG = "BActivityProxyImpl";
    private Activity hostActivity;
    private String packageName;
    private String className;
    /**
     * Null until launchTargetActivity gets past the cast; if the host cast or attach then throws,
     * it stays set but not fully attached.
     */
    protected BActivityPlugin mPluginActivity;

    public BActivityProxyImpl(Activity activity) {
        hostActivity = activity;
    }

    public BActivityPlugin getRemoteActivity() {
        return mPluginActivity;
    }

    /**
     * Builds a new Bundle on every call holding only "extra.from" = 1; no state is read.
     */
    public Bundle getSavedInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putInt("extra.from", 1);
        return bundle;
    }

    public void launch(Intent intent) {
        //拿到类名
        packageName = intent.getStringExtra("extra.package");
        className = intent.getStringExtra("extra.class");
        Log.d(TAG, "mClass=" + className + " mPackageName=" + packageName);
        // Only a missing class name triggers the fallback, and then any package extra is replaced
        // by the host's package.
        if (null == className) {
            packageName = hostActivity.getPackageName();
            className = SplashActivity.class.getName();
            Log.i(TAG, "Default Launch SplashActivity.class");
            Log.i(TAG, "mClass=" + className + " mPackageName=" + packageName);
        }
        launchTargetActivity();
    }

    /**
     * 启动插件的Activity
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void launchTargetActivity() {
        try {
            Log.d(TAG, "mClass = " + className);
            // The single-argument forName resolves through this class's own loader, so the target
            // must be visible to it.
            Class<?> pluginClass = Class.forName(className);
            //实例化加载的Activity
            Constructor<?> constructor = pluginClass.getConstructor();
            Object instance = constructor.newInstance();
            //给加载的Activity赋值
            mPluginActivity = (BActivityPlugin) instance;
            //注入插件Activity
            ((BActivityAttachable) hostActivity).attach(mPluginActivity);
            Log.d(TAG, "instance = " + instance);
            //调用插件activity的attach方法，传入宿主activity和包名
            mPluginActivity.attach(hostActivity, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
