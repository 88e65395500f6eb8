/*
 * Callback for the end of a download: the file and its size on success, or the error.
 */
package com.welnemex.sdk.core.listener.file;

import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;

public interface DownloadListener {
    void onSuccess(File file, long fileSize);

    void onError(ErrorInfo errorInfo);
}
