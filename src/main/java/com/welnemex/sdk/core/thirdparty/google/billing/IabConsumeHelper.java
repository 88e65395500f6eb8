/*
 * Consumes a Google Play purchase by its token and turns the billing client's answer into the SDK
 * callback. An OK code answers with the token; any other code answers with an ErrorInfo carrying
 * that code.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.welnemex.sdk.core.thirdparty.google.iab.api.BillingClient;
import com.welnemex.sdk.core.thirdparty.google.iab.api.ConsumeResponseListener;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Consumes a bought item so it can be bought again; answers the purchase token.
 */
public class IabConsumeHelper {

    public static void consumeAsync(BillingClient billingClient, String purchaseToken, final ISDK.Callback<String> callback) {
        // Without a client, the error is answered at once on the calling thread. callback must not
        // be null, either here or later in the listener.
        if (billingClient == null) {
            callback.onError(new ErrorInfo(-6010, "no billing client to consume with"));
            return;
        }
        billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                if (responseCode == BillingClient.OK) {
                    callback.onSuccess(token);
                } else {
                    callback.onError(new ErrorInfo(responseCode, "consume failed"));
                }
            }
        });
    }
}
