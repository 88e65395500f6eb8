/*
 * Each report builds an EventRequest with its own fields and hands it to RequestSender's shared
 * instance through requestAsync, with null as the second argument. Every method returns nothing,
 * so a report's outcome never reaches its caller.
 */
package com.welnemex.sdk.core.sdcard;

import android.app.Activity;
import android.content.Context;

import com.welnemex.sdk.core.data.request.event.EventRequest;

/**
 * Reports the SDK's own events (screen recording, ads, shares) to the SDK's server.
 */
public class EventReporter {

    public static void reportRecordEvent(Context ctx, String event, int result, long startTime, long fileSize) {
        RequestSender.getInstance().requestAsync(new EventRequest(ctx, event).put("result", result)
                .put("start_time", startTime).put("file_size", fileSize), null);
    }

    public static void reportAdsEvent(Activity act, String adsType, String adsPosition, String step, int result) {
        // The event name is "ads_" plus the step, so the step "ready" reports as "ads_ready".
        RequestSender.getInstance().requestAsync(new EventRequest(act, "ads_" + step).put("ads_type", adsType)
                .put("ads_position", adsPosition).put("result", result), null);
    }

    public static void reportShareResult(Context ctx, String platform, String type, int result) {
        RequestSender.getInstance().requestAsync(new EventRequest(ctx, "share").put("share_platform", platform)
                .put("share_type", type).put("result", result), null);
    }
}
