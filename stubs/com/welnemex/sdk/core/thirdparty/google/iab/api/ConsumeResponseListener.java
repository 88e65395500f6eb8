/*
 * Stand-in for Google Play Billing's ConsumeResponseListener (the SDK's copy of the library).
 */
package com.welnemex.sdk.core.thirdparty.google.iab.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
