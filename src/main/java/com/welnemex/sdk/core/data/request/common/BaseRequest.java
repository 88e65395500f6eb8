/*
 * A subclass names only its path; the full address is the configured server URL with that path
 * appended. Parameter building chains: each subclass calls this version first. This version adds
 * the current user id and token, read from LoginStateManager at build time. When nobody is logged
 * in, those are empty strings.
 */
package com.welnemex.sdk.core.data.request.common;

import android.content.Context;
import android.text.TextUtils;

import com.welnemex.sdk.core.login.LoginStateManager;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * A request to the SDK's server at a path under its address, carrying the logged-in user's id and
 * token when there is one.
 */
public abstract class BaseRequest extends BaseEntity.Request {

    public BaseRequest(Context ctx) {
        super(ctx);
    }

    /** The path under the server's address, such as "/user/login". */
    protected abstract String getRequestPath();

    @Override
    public String getRequestUrl() {
        return IConfig.getSdkServerUrl() + getRequestPath();
    }

    public boolean isHaveUserId() {
        return !TextUtils.isEmpty(LoginStateManager.getUserId());
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        params.put(_USER_ID, LoginStateManager.getUserId());
        params.put(_TOKEN, LoginStateManager.getToken());
        return params;
    }
}
