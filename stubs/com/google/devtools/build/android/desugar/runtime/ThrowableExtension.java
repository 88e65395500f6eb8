/*
 * Stand-in for the desugar runtime of Android's build tool (not served by any registry).
 * Only the member the project calls: it prints the throwable's stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
