/*
 * Carries a purchase's fields from the constructor into request parameters for the server's
 * /pay/order path, after the base user id and token. The amount arrives as a double and is turned
 * into text once, at construction.
 */
package com.welnemex.sdk.core.data.entity.request;

import android.content.Context;

import com.welnemex.sdk.core.data.request.common.BaseRequest;

/**
 * Asks the SDK's server for a platform order for the game's cp order: the goods, the store's
 * product (third goods id) and the amount. The answer's data holds "order_id" and "sku_type".
 */
public class PayOrderRequest extends BaseRequest {

    private final String cpTradeSn;
    private final String goodsId;
    private final String thirdGoodsId;
    private final String amount;
    private final String currency;
    private final String serverId;
    private final String roleId;
    private final String extData;

    public PayOrderRequest(Context ctx, String cpTradeSn, String goodsId, String thirdGoodsId, double amount, String currency,
                           String serverId, String roleId, String extData) {
        super(ctx);
        this.cpTradeSn = cpTradeSn;
        this.goodsId = goodsId;
        this.thirdGoodsId = thirdGoodsId;
        // String.valueOf gives Java's double text, so 4.99 is sent as "4.99" and 5 as "5.0". Very
        // large or very small amounts come out in exponent form, such as 1.0E7.
        this.amount = String.valueOf(amount);
        this.currency = currency;
        this.serverId = serverId;
        this.roleId = roleId;
        this.extData = extData;
    }

    @Override
    protected String getRequestPath() {
        return "/pay/order";
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        params.put("cp_trade_sn", cpTradeSn);
        params.put("goods_id", goodsId);
        params.put("third_goods_id", thirdGoodsId);
        params.put("amount", amount);
        params.put("currency", currency);
        // The server, role and ext-data keys reuse the shared names from the base entity, so they
        // match the names other requests send.
        params.put(_SERVER_ID, serverId);
        params.put(_ROLE_ID, roleId);
        params.put(_EXT_DATA, extData);
        return params;
    }
}
