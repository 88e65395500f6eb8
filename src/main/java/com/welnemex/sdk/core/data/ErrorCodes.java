/*
 * Groups fixed ErrorInfo values for failures the SDK detects itself, shared as constants so every
 * caller reports the same code and message. The codes fall into blocks by area: the -1000s for
 * server requests, the -6000s for pay results, the -7000s for ONE store billing and the -8000s for
 * sharing.
 */
package com.welnemex.sdk.core.data;

import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * The SDK's own errors: a negative state and its message.
 */
public class ErrorCodes {

    public static final ErrorInfo RESPONSE_EMPTY = new ErrorInfo(-1001, "empty response from the server");
    public static final ErrorInfo RESPONSE_ERROR = new ErrorInfo(-1002, "the server refused the request");
    public static final ErrorInfo INVALID_PARAMS = new ErrorInfo(-1003, "invalid parameters");

    public static final ErrorInfo PAY_RESULT_NULL = new ErrorInfo(-6001, "no pay result could be built for the purchase");
    public static final ErrorInfo PAY_RESULT_NOTIFY_FAILED = new ErrorInfo(-6009, "the pay result did not reach the server");

    public static final ErrorInfo ONESTORE_CONSUME_NULL_ERROR = new ErrorInfo(-7001, "ONE store consume failed without a result");
    public static final ErrorInfo ONESTORE_NEED_UPDATE_ERROR = new ErrorInfo(-7002, "ONE store service needs an update");
    public static final ErrorInfo ONESTORE_REMOTE_ERROR = new ErrorInfo(-7003, "ONE store service is unreachable");
    public static final ErrorInfo ONESTORE_SECURITY_ERROR = new ErrorInfo(-7004, "ONE store refused the app's signature");
    public static final ErrorInfo ONESTORE_ORDER_NOT_SAVED = new ErrorInfo(-7005, "the ONE store order could not be saved");

    public static final ErrorInfo TWITTER_SHARE_FAILED = new ErrorInfo(-8001, "the tweet could not be posted");
}
