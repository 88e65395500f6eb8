/*
 * Turns the upload broadcasts from the Twitter tweet composer into calls on the
 * ComposeTweetsCallback held by the TwitterApi singleton. The success, failure and cancel actions
 * map to onSuccess, onError and onCancel. Any other action, or a missing callback, is ignored.
 */
package com.welnemex.sdk.core.thirdparty.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.sdcard.EventReporter;
import com.welnemex.sdk.frame.ISDK.Callback;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class ComposeTweetsBroadcastReceiver extends BroadcastReceiver {

    private static final String logTag = "ComposeTweetsBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        BlackLog.showLogI(logTag, "onReceive -> intent ： " + intent.toString());
        String intentAction = intent.getAction();
        String id = "";
        // The callback is read on every broadcast, so the one current at delivery time receives
        // the result.
        Callback<String> callback = TwitterApi.getInstance().ComposeTweetsCallback;
        if (null != intentAction && null != callback) {
            if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intentAction)) {

                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    // A tweet id of 0 is treated as absent and leaves id empty; for example, 12345
                    // becomes "12345".
                    long tweetId = bundle.getLong("EXTRA_TWEET_ID", 0);
                    if (tweetId != 0) {
                        id = "" + tweetId;
                    }
                }
                // The share result is reported with result 1 before the callback runs.
                EventReporter.reportShareResult(context, "twitter", TwitterApi.getInstance().TweetsType, 1);
                callback.onSuccess(id);
            } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intentAction)) {

                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    // When a retry intent is present, its toString becomes the error description
                    // under the TWITTER_SHARE_FAILED state; otherwise the plain
                    // TWITTER_SHARE_FAILED error is sent.
                    final Parcelable parcelable = bundle.getParcelable("EXTRA_RETRY_INTENT");
                    if (null != parcelable) {
                        callback.onError(new ErrorInfo(ErrorCodes.TWITTER_SHARE_FAILED.getState(), parcelable.toString()));
                        return;
                    }
                }
                callback.onError(ErrorCodes.TWITTER_SHARE_FAILED);

            } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intentAction)) {
                callback.onCancel();
            }
        }
    }
}
