/*
 * An immutable pair of an int state and a message, built once and only read afterwards.
 */
package com.welnemex.sdk.frame.info;

/**
 * An error answered to a callback: a state (the server's, or one of ErrorCodes) and its message.
 */
public class ErrorInfo {

    private final int state;
    private final String msg;

    public ErrorInfo(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Used in log lines such as OneStorePurchaseHelper's pay error, so both fields appear in
        // the log.
        return "ErrorInfo{state=" + state + ", msg=" + msg + "}";
    }
}
