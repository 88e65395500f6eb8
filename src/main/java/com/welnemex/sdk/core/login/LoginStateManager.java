/*
 * Static state shared by the whole SDK, set on login and cleared on logout. Request parameters
 * read it when they are built.
 */
package com.welnemex.sdk.core.login;

/**
 * Who is logged in: the user id, name and token the SDK's server issued.
 */
public class LoginStateManager {

    private static boolean firstLogin = false;
    private static String userId = "";
    private static String userName = "";
    private static String token = "";

    public static void setFirstLogin(boolean first) {
        firstLogin = first;
    }

    public static boolean isFirstLogin() {
        return firstLogin;
    }

    public static void setLogin(String id, String name, String loginToken) {
        // Null becomes an empty string, so the getters never return null and callers need test
        // only for emptiness.
        userId = id == null ? "" : id;
        userName = name == null ? "" : name;
        token = loginToken == null ? "" : loginToken;
    }

    /**
     * Clears the id, name and token but leaves the first-login flag unchanged.
     */
    public static void logout() {
        setLogin("", "", "");
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getToken() {
        return token;
    }
}
