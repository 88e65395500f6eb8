/*
 * Closes any Closeable quietly: null is ignored, and an IOException from close is printed, not
 * thrown.
 */
package com.ixbevia.tools.io;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
