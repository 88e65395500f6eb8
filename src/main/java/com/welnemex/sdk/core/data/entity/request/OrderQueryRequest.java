/*
 * Sends the base parameters, including the logged-in user's id and token, to the /pay/query path.
 * It adds the platform order id as "order_id" and the game's order id as "game_order_id".
 */
package com.welnemex.sdk.core.data.entity.request;

import android.content.Context;

import com.welnemex.sdk.core.data.request.common.BaseRequest;

/**
 * Asks the SDK's server whether a platform order has been paid and passed on to the game.
 */
public class OrderQueryRequest extends BaseRequest {

    private final String platformOrderId;
    private final String gameOrderId;

    public OrderQueryRequest(Context ctx, String platformOrderId, String gameOrderId) {
        super(ctx);
        this.platformOrderId = platformOrderId;
        this.gameOrderId = gameOrderId;
    }

    @Override
    protected String getRequestPath() {
        return "/pay/query";
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        params.put("order_id", platformOrderId);
        params.put("game_order_id", gameOrderId);
        return params;
    }
}
