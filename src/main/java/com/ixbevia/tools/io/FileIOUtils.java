/*
 * Reports a file's length in bytes. An empty path, a missing path or a directory all count as size
 * 0.
 */
package com.ixbevia.tools.io;

import android.text.TextUtils;

import java.io.File;

public class FileIOUtils {

    /**
     * The size in bytes, or 0 when the path is empty or names no file.
     */
    public static long getFileSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        File file = new File(filePath);
        return file.isFile() ? file.length() : 0;
    }
}
