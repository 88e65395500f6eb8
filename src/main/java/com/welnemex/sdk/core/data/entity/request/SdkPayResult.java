/*
 * Holds one store purchase's result. It serves both as the /pay/notify request and as a record
 * read back through its getters. The four-argument constructor sets the pay type to "google".
 * PayResultNotifier sends it as is and also reuses its parameters inside /pay/report requests, so
 * a key added here goes into both.
 */
package com.welnemex.sdk.core.data.entity.request;

import android.content.Context;

import com.welnemex.sdk.core.data.request.common.BaseRequest;

/**
 * A store purchase's result for the SDK's server: the platform order id, the store's purchase data
 * and signature, and the pay type ("google", "googleSubs", "onestore").
 */
public class SdkPayResult extends BaseRequest {

    private final String orderId;
    private final String purchaseData;
    private final String signature;
    private final String payType;

    public SdkPayResult(Context ctx, String orderId, String purchaseData, String signature) {
        this(ctx, orderId, purchaseData, signature, "google");
    }

    public SdkPayResult(Context ctx, String orderId, String purchaseData, String signature, String payType) {
        super(ctx);
        this.orderId = orderId;
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.payType = payType;
    }

    @Override
    protected String getRequestPath() {
        return "/pay/notify";
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        // Starts from the base parameters, so every notice carries the logged-in user's id and
        // token as they are at send time, not at construction.
        RequestParamsMap params = super.buildRequestParams();
        params.put("order_id", orderId);
        params.put("purchase_data", purchaseData);
        params.put("signature", signature);
        params.put("pay_type", payType);
        return params;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getPayType() {
        return payType;
    }
}
