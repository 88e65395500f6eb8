/*
 * Reuses InappIabHelper's connect and launch steps for subscriptions, changing only what happens
 * to a bought item and to one already owned.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;

import com.welnemex.sdk.core.thirdparty.google.iab.api.BillingClient;
import com.welnemex.sdk.core.thirdparty.google.iab.api.Purchase;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Buys one Google Play subscription; the purchase is reported to the SDK's server, not consumed.
 */
public class SubsIabHelper extends InappIabHelper {

    public SubsIabHelper(ISDK.Callback<String> callback) {
        super(callback);
    }

    @Override
    protected void onPurchased(Purchase purchase) {
        IabPurchaseHelper.notifyCurrentSubsPurchase(activity, this, purchase, iabPayData);
    }

    @Override
    protected void onItemOwned() {
        // An owned subscription is neither bought again nor passed on; the game gets the owned
        // code as an error.
        notifyError(activity, new ErrorInfo(BillingClient.ITEM_ALREADY_OWNED, "subscription already owned"));
    }

    /**
     * Answers success with the pay data stored by buy, so callers need not pass it in.
     */
    void notifySuccess(Activity act) {
        notifySuccess(act, iabPayData);
    }
}
