/*
 * Declares the services the SDK core gives its plug-ins, and the listener interfaces through which
 * asynchronous results come back.
 */
package com.welnemex.sdk.frame;

import android.app.Activity;
import android.graphics.Bitmap;

import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * What the SDK offers its plug-ins, and the listener types it answers through.
 */
public interface ISDK {

    /**
     * A request ends in a result, an ErrorInfo with a state and a message, or a cancel that
     * carries no data; the shown helpers all use T = String.
     */
    interface Callback<T> {
        void onSuccess(T t);

        void onError(ErrorInfo errorInfo);

        void onCancel();
    }

    interface AdsListener {
        void onAdsReady(boolean ready);
    }

    interface RecordListener {
        void onRecordStop(String outputPath);
    }

    /**
     * Asks for those of the permissions not yet granted; answers onSuccess once all are. When the
     * user refuses, the rationale is shown and, with openSettings, the app's settings screen opens.
     */
    void requestPermissions(Activity activity, int requestCode, String[] permissions, String rationale, boolean openSettings, Callback<String> callback);

    /** The SDK's splash image, or null when there is none. */
    Bitmap makeSplashBitmap(Activity activity);
}
