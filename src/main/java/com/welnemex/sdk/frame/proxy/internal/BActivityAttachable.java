/*
 * Host side of the activity pairing; ProxyActivity stores what attach gives it and forwards its
 * callbacks there.
 */
package com.welnemex.sdk.frame.proxy.internal;

/**
 * A host activity that runs a plug-in activity.
 */
public interface BActivityAttachable {
    void attach(BActivityPlugin pluginActivity);
}
