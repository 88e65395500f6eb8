/*
 * Built only through the account and guest factories, each of which fills the fields its type uses
 * and leaves the others null. An account login carries a name and password; a guest login carries
 * a token that getGuestToken derives from the open id. All four keys are put whatever the type.
 */
package com.welnemex.sdk.core.data.request.login;

import android.content.Context;

import com.welnemex.sdk.core.data.request.common.BaseRequest;

/**
 * Logs in with the SDK's server: login type 1 with an account and password, or type 4 as a guest
 * with the device's id.
 */
public class LoginRequest extends BaseRequest {

    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_GUEST = 4;

    private static final String _LOGIN_TYPE = "login_type";

    private final int loginType;
    private final String userName;
    private final String password;
    private final String guestToken;

    private LoginRequest(Context ctx, int loginType, String userName, String password, String openId) {
        super(ctx);
        this.loginType = loginType;
        this.userName = userName;
        this.password = password;
        // getGuestToken comes from the base entity. A null open id skips it, so account logins
        // carry a null guest token.
        this.guestToken = openId == null ? null : getGuestToken(openId);
    }

    public static LoginRequest account(Context ctx, String userName, String password) {
        return new LoginRequest(ctx, TYPE_ACCOUNT, userName, password, null);
    }

    public static LoginRequest guest(Context ctx, String openId) {
        return new LoginRequest(ctx, TYPE_GUEST, null, null, openId);
    }

    public int getLoginType() {
        return loginType;
    }

    @Override
    protected String getRequestPath() {
        return "/user/login";
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        // The type is sent as text, so a guest login sends "4".
        params.put(_LOGIN_TYPE, "" + loginType);
        params.put(_USER_NAME, userName);
        params.put(_PASSWORD, password);
        params.put(_GUEST_TOKEN, guestToken);
        return params;
    }
}
