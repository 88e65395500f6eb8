/*
 * Stand-in for ONE store's in-app purchase library (com.onestore.iap.api): one purchase, as the
 * store's JSON (getPurchaseData) and a signature computed from it.
 */
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {

    private final JSONObject json = new JSONObject();

    PurchaseData(String orderId, String packageName, String productId, String developerPayload) {
        try {
            json.put("orderId", orderId).put("packageName", packageName).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("developerPayload", developerPayload)
                    .put("purchaseState", 0);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPurchaseData() {
        return json.toString();
    }

    /**
     * A hex hash of the JSON, not a signature made with ONE store's key.
     */
    public String getSignature() {
        return Integer.toHexString(getPurchaseData().hashCode());
    }

    @Override
    public String toString() {
        return getPurchaseData();
    }
}
