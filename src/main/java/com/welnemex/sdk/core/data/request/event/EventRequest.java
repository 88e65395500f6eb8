/*
 * Builds an event report for /event/report: the base parameters, then the event name under
 * "event", then each field added through put. Fields are kept in a TreeMap, so they go out in key
 * order, and a key put twice keeps only its last value.
 */
package com.welnemex.sdk.core.data.request.event;

import android.content.Context;

import com.welnemex.sdk.core.data.request.common.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * One event reported to the SDK's server: its name and its own fields.
 */
public class EventRequest extends BaseRequest {

    public static final String _EVENT = "event";
    /**
     * Re-exports the base entity's key names, so event builders use the same keys other requests
     * send.
     */
    public static final String GAME_NAME = _GAME_NAME;
    public static final String SERVER_ID = _SERVER_ID;
    public static final String SERVER_NAME = _SERVER_NAME;
    public static final String ROLE_ID = _ROLE_ID;
    public static final String ROLE_NAME = _ROLE_NAME;
    public static final String ROLE_LEVEL = _ROLE_LEVEL;

    private final String event;
    private final Map<String, String> fields = new TreeMap<>();

    public EventRequest(Context ctx, String event) {
        super(ctx);
        this.event = event;
    }

    public EventRequest put(String key, Object value) {
        // String.valueOf turns every value into text, so 42 is sent as "42" and null as "null".
        // Returning this lets puts be chained.
        fields.put(key, String.valueOf(value));
        return this;
    }

    @Override
    protected String getRequestPath() {
        return "/event/report";
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        params.put(_EVENT, event);
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        return params;
    }
}
