/*
 * Eagerly created singleton that starts a plug-in from a calling activity using the BIntent that
 * names it.
 */
package com.welnemex.sdk.frame.proxy;

import android.app.Activity;

import com.welnemex.sdk.frame.proxy.internal.BIntent;

public class ProxyManager {

    /**
     * Built at class load, so getInstance needs no locking.
     */
    private static final ProxyManager instance = new ProxyManager();

    public static ProxyManager getInstance() {
        return instance;
    }

    /**
     * Starts the host activity, which runs the plug-in the intent names.
     */
    public void startPluginActivity(Activity activity, BIntent intent) {
        // The component started is the one BIntent's constructor chose from the plug-in class.
        activity.startActivity(intent);
    }
}
