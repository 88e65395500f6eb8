/*
 * Connects a new billing client on every buy and launches the purchase flow once setup succeeds.
 * The listener's codes are sorted into purchased, owned, canceled and error paths. The fields set
 * by buy are read by the later callbacks, so one instance serves one purchase at a time.
 * Subclasses change only onPurchased and onItemOwned.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.pay.IabPayData;
import com.welnemex.sdk.core.thirdparty.google.iab.api.BillingClient;
import com.welnemex.sdk.core.thirdparty.google.iab.api.BillingClientStateListener;
import com.welnemex.sdk.core.thirdparty.google.iab.api.BillingFlowParams;
import com.welnemex.sdk.core.thirdparty.google.iab.api.Purchase;
import com.welnemex.sdk.core.thirdparty.google.iab.api.PurchasesUpdatedListener;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.List;

/**
 * Buys one Google Play in-app product with the platform order id as the purchase's payload and
 * answers the game's callback (on the UI thread) once IabPurchaseHelper has passed it on.
 */
public class InappIabHelper implements PurchasesUpdatedListener {

    private static final String TAG = "InappIabHelper";

    private final ISDK.Callback<String> callback;
    protected Activity activity;
    protected IabPayData iabPayData;
    protected BillingClient billingClient;

    public InappIabHelper(ISDK.Callback<String> callback) {
        this.callback = callback;
    }

    /**
     * A second buy on the same instance replaces the activity, pay data and client, so callbacks
     * still pending from the first buy then read the second one's state.
     */
    public void buy(final Activity act, final IabPayData payData) {
        activity = act;
        iabPayData = payData;
        // This instance is the client's purchase listener, so onPurchasesUpdated receives the
        // results of the flow launched below.
        billingClient = BillingClient.newBuilder(act).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // The flow starts only after a successful setup; any other setup code is answered
                // as an error carrying that code.
                if (billingResponseCode == BillingClient.OK) {
                    continuePurchase(act, payData.productId, payData.skuType, payData.platformOrderId);
                } else {
                    notifyError(act, new ErrorInfo(billingResponseCode, "billing setup failed"));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged: no answer reaches the game and no reconnect is made
                // here.
                BlackLog.showLogW(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * The platform order id goes in as the developer payload, which ties the store purchase to the
     * SDK's order.
     */
    void continuePurchase(Activity act, String sku, String skuType, String payload) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).setDeveloperPayload(payload).build();
        int code = billingClient.launchBillingFlow(act, params);
        // Only a failing launch is answered here; a launched flow reports through
        // onPurchasesUpdated.
        if (code != BillingClient.OK) {
            notifyError(act, new ErrorInfo(code, "launchBillingFlow failed"));
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        BlackLog.showLogD(TAG, "onPurchasesUpdated responseCode: " + responseCode);
        // Purchases of other SKUs in the list are skipped. An OK code with a null list matches
        // none of the branches and is answered as "purchase failed", carrying code OK.
        if (responseCode == BillingClient.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (iabPayData.productId.equals(purchase.getSku())) {
                    onPurchased(purchase);
                }
            }
        } else if (responseCode == BillingClient.ITEM_ALREADY_OWNED) {
            onItemOwned();
        } else if (responseCode == BillingClient.USER_CANCELED) {
            notifyCancel(activity);
        } else {
            notifyError(activity, new ErrorInfo(responseCode, "purchase failed"));
        }
    }

    protected void onPurchased(Purchase purchase) {
        IabPurchaseHelper.notifyCurrentInAppPurchase(activity, this, billingClient, purchase, iabPayData);
    }

    /** The item is owned from an earlier purchase: pass that one on and consume it, then buy again. */
    protected void onItemOwned() {
        // Only the first owned purchase with the same SKU is passed on; if there is none, the
        // owned code is answered as an error.
        for (Purchase purchase : billingClient.queryPurchases(iabPayData.skuType).getPurchasesList()) {
            if (iabPayData.productId.equals(purchase.getSku())) {
                IabPurchaseHelper.notifyNoConsumePurchase(activity, this, billingClient, purchase, iabPayData.skuType, iabPayData.platformOrderId);
                return;
            }
        }
        notifyError(activity, new ErrorInfo(BillingClient.ITEM_ALREADY_OWNED, "item already owned"));
    }

    void notifySuccess(Activity act, final IabPayData payData) {
        // runOnUiThread runs the callback at once when already on the UI thread, and otherwise
        // posts it.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(payData.platformOrderId);
            }
        });
    }

    void notifyError(Activity act, final ErrorInfo errorInfo) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorInfo);
            }
        });
    }

    void notifyCancel(Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }
}
