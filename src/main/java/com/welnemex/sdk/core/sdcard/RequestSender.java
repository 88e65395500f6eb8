/*
 * Runs each request's HTTP post on one shared background thread and hands the reply text to the
 * callback on the main thread. An empty reply is turned into an error. With a single executor,
 * requests run one at a time in the order requestAsync was called.
 */
package com.welnemex.sdk.core.sdcard;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.util.HttpRequester;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts requests to the SDK's server on a worker thread and answers on the main thread.
 */
public class RequestSender {

    private static final String TAG = "RequestSender";
    private static final RequestSender instance = new RequestSender();

    /**
     * With only one thread, a slow request delays every request queued after it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RequestSender getInstance() {
        return instance;
    }

    public void requestAsync(final BaseEntity.Request request, final ISDK.Callback<String> callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final String body = HttpRequester.sendRequest(request);
                BlackLog.showLogD(TAG, "reply : " + body);
                // With no callback the request is still sent, and the reply is only logged.
                if (callback == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // TextUtils.isEmpty is true for null as well as "", so a null reply is
                        // also answered with RESPONSE_EMPTY.
                        if (TextUtils.isEmpty(body)) {
                            callback.onError(ErrorCodes.RESPONSE_EMPTY);
                        } else {
                            callback.onSuccess(body);
                        }
                    }
                });
            }
        });
    }
}
