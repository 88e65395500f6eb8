/*
 * startServer must run before SDK calls that reach the network: it loads GameConfig, builds the
 * server with the game's client secret and points IConfig at the address that start returns.
 */
package com.welnemex.sdk.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.info.GameConfig;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Starts the SDK server stand-in on this machine and points the SDK at it; waits for work that
 * other threads hand to the main looper.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    public static SdkServer startServer() throws Exception {
        GameConfig.initData(RuntimeEnvironment.getApplication());
        // The server gets the same client secret the SDK signs with, so it can check each
        // request's sign.
        SdkServer server = new SdkServer(GameConfig.getGameClientSecret());
        IConfig.setSdkServerUrl(server.start());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after timeoutMillis. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Each pass first runs every task queued on the main looper, so results posted by
            // worker threads reach their callbacks before the check, then sleeps 20 ms; a timeout
            // of 10000 ms allows about 500 passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws an AssertionError, so a condition that never holds ends the test instead of
        // returning quietly.
        fail("condition not met within " + timeoutMillis + " ms");
    }
}
