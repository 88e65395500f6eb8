/*
 * Sends the base parameters, with the user id and token, plus the given step to the /ads/config
 * path. The step is passed as given and is not checked against known values.
 */
package com.welnemex.sdk.core.data.request.ads;

import android.app.Activity;

import com.welnemex.sdk.core.data.request.common.BaseRequest;

/**
 * Asks the SDK's server which ad network and placement to use at a step ("adsready", "adsselect").
 */
public class AdsConfigRequest extends BaseRequest {

    private final String step;

    public AdsConfigRequest(Activity act, String step) {
        super(act);
        this.step = step;
    }

    @Override
    protected String getRequestPath() {
        return "/ads/config";
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        params.put("step", step);
        return params;
    }
}
