/*
 * Default plug-in service: attach stores the host service and package, and the hooks give a plain
 * service's neutral answers, no binder and not sticky, until a subclass overrides them.
 */
package com.welnemex.sdk.frame.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welnemex.sdk.frame.proxy.internal.BServicePlugin;

/**
 * The base of the SDK's plug-in services; {@code that} is the host service.
 */
public class BasePluginService implements BServicePlugin {

    /**
     * Re-exported so a plug-in can return the platform's sticky mode without importing Service.
     */
    public static final int START_STICKY = Service.START_STICKY;

    protected Service that;
    protected String packageName;

    @Override
    public void attach(Service hostService, String packageName) {
        this.that = hostService;
        this.packageName = packageName;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky by default, so the system doesn't restart the host with a null intent for
        // this plug-in after killing it.
        return Service.START_NOT_STICKY;
    }
}
