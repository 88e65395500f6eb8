/*
 * Stand-in for Google Play Billing's BillingClientStateListener (the SDK's copy of the library).
 */
package com.welnemex.sdk.core.thirdparty.google.iab.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
