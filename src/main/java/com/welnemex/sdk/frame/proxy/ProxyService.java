/*
 * Hosts a plug-in service. Both entry points first call ensurePlugin, which builds a
 * BServiceProxyImpl around this service and initialises it from the intent, but only while no
 * plug-in is attached. The plug-in reference is set only through attach. Calls made while no
 * plug-in is present get the plain answers: no binder and not sticky.
 */
package com.welnemex.sdk.frame.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welnemex.sdk.frame.proxy.internal.BServiceAttachable;
import com.welnemex.sdk.frame.proxy.internal.BServicePlugin;
import com.welnemex.sdk.frame.proxy.internal.BServiceProxyImpl;

/**
 * The host service: the first binding or start command loads the plug-in service its intent
 * names, and both are handed to it.
 */
public class ProxyService extends Service implements BServiceAttachable {

    /**
     * Null until attach; once set, ensurePlugin never loads again for later intents.
     */
    private BServicePlugin mRemoteService;

    @Override
    public void attach(BServicePlugin pluginService) {
        mRemoteService = pluginService;
    }

    private void ensurePlugin(Intent intent) {
        // A null intent, which onStartCommand can receive on a restart, loads nothing and leaves
        // the service without a plug-in.
        if (mRemoteService == null && intent != null) {
            new BServiceProxyImpl(this).init(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        ensurePlugin(intent);
        // Checked after ensurePlugin, so the first call is forwarded if loading attached a plug-in
        // during it.
        return mRemoteService == null ? null : mRemoteService.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ensurePlugin(intent);
        return mRemoteService == null ? START_NOT_STICKY : mRemoteService.onStartCommand(intent, flags, startId);
    }
}
