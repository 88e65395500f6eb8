/*
 * Builds an intent that targets a host component while naming the plug-in by package and class
 * name. The host reads the plug-in from two extras whose keys are public constants here. The
 * component is chosen from the plug-in's type alone.
 */
package com.welnemex.sdk.frame.proxy.internal;

import android.content.Context;
import android.content.Intent;

import com.welnemex.sdk.component.BasicAcivity;
import com.welnemex.sdk.frame.proxy.ProxyService;

/**
 * An intent for the host that runs a plug-in: the host service for a plug-in service, else the
 * host activity. It carries the plug-in's package and class under the keys the hosts read.
 */
public class BIntent extends Intent {

    /**
     * Keys shared with the code that reads the intent; changing them breaks loading of plug-ins.
     */
    public static final String EXTRA_PACKAGE = "extra.package";
    public static final String EXTRA_CLASS = "extra.class";

    public BIntent(Context context, Class<?> pluginClass) {
        // Example: a class implementing BServicePlugin targets ProxyService; any other class, an
        // activity plug-in included, targets BasicAcivity.
        super(context, BServicePlugin.class.isAssignableFrom(pluginClass) ? ProxyService.class : BasicAcivity.class);
        // The package is the caller's own, taken from the context, not from the plug-in class.
        putExtra(EXTRA_PACKAGE, context.getPackageName());
        putExtra(EXTRA_CLASS, pluginClass.getName());
    }
}
