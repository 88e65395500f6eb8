/*
 * Stand-in for Google Play Billing's SkuDetails (the SDK's copy of the library): a product's id and type.
 */
package com.welnemex.sdk.core.thirdparty.google.iab.api;

public class SkuDetails {

    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
