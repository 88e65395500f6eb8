/*
 * Calls a host service makes on a plug-in service; attach supplies the host and package before the
 * others.
 */
package com.welnemex.sdk.frame.proxy.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plug-in service: the host service hands it its creation, bindings and start commands.
 */
public interface BServicePlugin {

    void attach(Service hostService, String packageName);

    void onCreate();

    IBinder onBind(Intent intent);

    int onStartCommand(Intent intent, int flags, int startId);
}
