/*
 * Stand-in for Tencent Bugly's crash reporter (its service reports to the vendor's servers).
 * initCrashReport installs a handler that logs an uncaught exception locally and hands it on to
 * the handler that was there before.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static String appId;

    /**
     * isDebug is ignored here; in Bugly it turns on the SDK's own debug logging.
     */
    public static void initCrashReport(Context context, String appIdValue, boolean isDebug) {
        appId = appIdValue;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Reporter) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Reporter(previous));
    }

    private static final class Reporter implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Reporter(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e("CrashReport", "crash in " + thread.getName() + " (app " + appId + ")", throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
