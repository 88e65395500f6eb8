/*
 * Host side of the service pairing; ProxyService keeps what attach gives it and forwards bindings
 * and start commands there.
 */
package com.welnemex.sdk.frame.proxy.internal;

/**
 * A host service that runs a plug-in service.
 */
public interface BServiceAttachable {
    void attach(BServicePlugin pluginService);
}
