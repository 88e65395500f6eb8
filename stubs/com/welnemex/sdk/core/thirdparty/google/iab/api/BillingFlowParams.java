/*
 * Stand-in for Google Play Billing's BillingFlowParams (the SDK's copy of the library, which carries
 * a developer payload with the purchase).
 */
package com.welnemex.sdk.core.thirdparty.google.iab.api;

public class BillingFlowParams {

    private String sku;
    private String type;
    private String payload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return type;
    }

    public String getDeveloperPayload() {
        return payload;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public Builder setDeveloperPayload(String payload) {
            params.payload = payload;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
