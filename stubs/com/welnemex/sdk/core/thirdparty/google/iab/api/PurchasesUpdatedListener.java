/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (the SDK's copy of the library).
 */
package com.welnemex.sdk.core.thirdparty.google.iab.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
