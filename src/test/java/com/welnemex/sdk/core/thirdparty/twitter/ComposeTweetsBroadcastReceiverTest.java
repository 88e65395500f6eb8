/*
 * Checks that the receivers declared in the manifest for the tweet composer's broadcast actions
 * turn each broadcast into a call on the ComposeTweetsCallback held by TwitterApi. It also checks
 * that a successful share is reported to the server as an event carrying the TweetsType set
 * beforehand. Each intent is delivered to a new receiver instance, so receivers reach the callback
 * and the type only through the TwitterApi singleton.
 */
package com.welnemex.sdk.core.thirdparty.twitter;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.testing.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ComposeTweetsBroadcastReceiverTest {

    @Test
    public void composerBroadcastsAnswerTheWaitingShare() throws Exception {
        SdkServer server = SdkTestSupport.startServer();
        List<String> heard = new ArrayList<>();
        TwitterApi.getInstance().TweetsType = "image";
        TwitterApi.getInstance().ComposeTweetsCallback = new ISDK.Callback<String>() {
            public void onSuccess(String id) { heard.add("ok " + id); }
            public void onError(ErrorInfo e) { heard.add(e.getState() + " " + e.getMsg()); }
            public void onCancel() { heard.add("cancel"); }
        };
        Application app = RuntimeEnvironment.getApplication();
        String action = "com.twitter.sdk.android.tweetcomposer.";
        Intent retry = new Intent("retry");
        // Covers a success with a tweet id, a failure with a retry intent, a failure without one,
        // and a cancel.
        Intent[] sent = {new Intent(action + "UPLOAD_SUCCESS").putExtra("EXTRA_TWEET_ID", 987654321L),
                new Intent(action + "UPLOAD_FAILURE").putExtra("EXTRA_RETRY_INTENT", retry),
                new Intent(action + "UPLOAD_FAILURE"), new Intent(action + "TWEET_COMPOSE_CANCEL")};
        for (Intent intent : sent) {
            // as the system does: a new instance of the receiver the manifest names for the action
            List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0);
            ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // The long tweet id arrives as its decimal string. Both failures give state -8001, with
        // the retry intent's toString as the message when one is attached and a fixed text
        // otherwise.
        assertEquals(List.of("ok 987654321", "-8001 " + retry, "-8001 the tweet could not be posted", "cancel"), heard);

        SdkTestSupport.waitFor(() -> !server.getReceived("/event/report").isEmpty(), 10000);
        Map<String, String> share = server.getReceived("/event/report").get(0);
        // The first event report must be the share, with platform twitter, the type set above and
        // result 1.
        assertEquals("share twitter image 1", share.get("event") + " " + share.get("share_platform") + " " + share.get("share_type") + " " + share.get("result"));
        server.stop();
        // Cleared because the singleton outlives the test and would otherwise still hold this
        // callback.
        TwitterApi.getInstance().ComposeTweetsCallback = null;
    }
}
