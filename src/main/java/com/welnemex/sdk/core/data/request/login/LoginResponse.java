/*
 * Parses a login answer's data object into the user's id, name and token, which are read back
 * through getters.
 */
package com.welnemex.sdk.core.data.request.login;

import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

/**
 * The server's answer to a login: the user's id, name and token.
 */
public class LoginResponse extends BaseEntity.Response {

    // no initializers: the super constructor sets these through parseDataJSON
    private String userId;
    private String userName;
    private String token;

    public LoginResponse(String strJson) {
        super(strJson);
    }

    @Override
    protected void parseDataJSON(JSONObject data) {
        // A missing key gives an empty string, not null. If parseDataJSON never runs, the fields
        // stay null.
        userId = data.optString(_USER_ID, "");
        userName = data.optString(_USER_NAME, "");
        token = data.optString(_TOKEN, "");
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
