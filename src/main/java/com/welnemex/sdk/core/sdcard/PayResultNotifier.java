/*
 * Both calls send through HttpRequester and reduce the returned text to a state through stateOf.
 * notifyPayResult sends the pay result itself to /pay/notify. report wraps it in a one-off request
 * to /pay/report that adds the step's state and message.
 */
package com.welnemex.sdk.core.sdcard;

import android.content.Context;
import android.text.TextUtils;

import com.welnemex.sdk.core.data.entity.request.SdkPayResult;
import com.welnemex.sdk.core.data.request.common.BaseRequest;
import com.welnemex.sdk.core.util.HttpRequester;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * Posts pay results to the SDK's server and answers the server's state: 1 taken, 107 not yet
 * consumed, 0 when there is no answer.
 */
public class PayResultNotifier {

    /** Reports a step of the pay result's handling: state 1 for its first notice, negative for a failure. */
    public static int report(Context context, final SdkPayResult payResult, final int state, final String msg) {
        return stateOf(HttpRequester.sendRequest(new BaseRequest(context) {
            @Override
            protected String getRequestPath() {
                return "/pay/report";
            }

            @Override
            public RequestParamsMap buildRequestParams() {
                // Starts from the pay result's own parameters, which already include the user id
                // and token. So the report carries the same order, purchase data, signature and
                // pay type as the notice.
                RequestParamsMap params = payResult.buildRequestParams();
                params.put("report_state", String.valueOf(state));
                params.put("report_msg", msg);
                return params;
            }
        }));
    }

    public static int notifyPayResult(Context context, SdkPayResult payResult) {
        return stateOf(HttpRequester.sendRequest(payResult));
    }

    private static int stateOf(String response) {
        // An empty or null answer counts as state 0 without parsing.
        return TextUtils.isEmpty(response) ? 0 : new BaseEntity.Response(response).getState();
    }
}
