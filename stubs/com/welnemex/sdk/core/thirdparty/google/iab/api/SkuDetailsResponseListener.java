/*
 * Stand-in for Google Play Billing's SkuDetailsResponseListener (the SDK's copy of the library).
 */
package com.welnemex.sdk.core.thirdparty.google.iab.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
