/*
 * Stand-in for Google Play Billing's BillingClient (the SDK's copy of the billing library; the Play
 * store is outside). One store per process: it keeps owned purchases until they are consumed. A
 * purchase goes through only after a test's own call to payNextPurchase(); otherwise the flow
 * answers BILLING_UNAVAILABLE (unpaid). An owned item bought again answers ITEM_ALREADY_OWNED.
 * Listeners are answered on the main looper, as the library does.
 */
package com.welnemex.sdk.core.thirdparty.google.iab.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean payNext;
    private static int purchaseCount;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** A test's call: the next launched purchase goes through. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** A test's call: a purchase made earlier (e.g. before the app stopped), owned and unconsumed. */
    public static synchronized Purchase addOwnedPurchase(String sku, String skuType, String payload) {
        return own(sku, skuType, payload);
    }

    public static synchronized boolean isOwned(String sku) {
        return owned.containsKey(sku);
    }

    public static synchronized void reset() {
        owned.clear();
        payNext = false;
    }

    private static Purchase own(String sku, String skuType, String payload) {
        purchaseCount++;
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA." + System.currentTimeMillis() + "-" + purchaseCount)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", "token-" + purchaseCount + "-" + sku).put("developerPayload", payload)
                    .put("autoRenewing", "subs".equals(skuType)).put("type", skuType);
            // The signature is a hex hash of the JSON, not one made with Google's key.
            Purchase purchase = new Purchase(json.toString(), Integer.toHexString(json.toString().hashCode()));
            owned.put(sku, purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even when no listener was set, unlike Play Billing, whose build() throws when no
         * purchases-updated listener is given.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, unlike the library, which
     * can report a failed setup.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers from the owned purchases whether or not the connection is ready; the library answers
     * SERVICE_DISCONNECTED before setup finishes.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : owned.values()) {
                if (skuType.equals(p.getType())) list.add(p);
            }
        }
        return new Purchase.PurchasesResult(OK, list);
    }

    /**
     * Every requested sku gets details holding only its id and type; the library lists only
     * products the store knows, with their price and title.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) list.add(new SkuDetails(sku, params.getSkuType()));
        post(new Runnable() {
            @Override
            public void run() {
                l.onSkuDetailsResponse(OK, list);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code;
        Purchase bought = null;
        synchronized (BillingClient.class) {
            if (owned.containsKey(params.getSku())) {
                code = ITEM_ALREADY_OWNED;
            } else if (payNext) {
                payNext = false;
                bought = own(params.getSku(), params.getSkuType(), params.getDeveloperPayload());
                code = OK;
            } else {
                code = BILLING_UNAVAILABLE;
            }
        }
        final List<Purchase> purchases = bought == null ? null : Collections.singletonList(bought);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(code, purchases);
            }
        });
        return OK;
    }

    /** Answers after a short delay from another thread, as the store's service does. */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener l) {
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(100);
                } catch (InterruptedException ignored) {
                }
                int code = ITEM_NOT_OWNED;
                synchronized (BillingClient.class) {
                    for (Map.Entry<String, Purchase> e : owned.entrySet()) {
                        if (e.getValue().getPurchaseToken().equals(purchaseToken)) {
                            owned.remove(e.getKey());
                            code = OK;
                            break;
                        }
                    }
                }
                final int result = code;
                post(new Runnable() {
                    @Override
                    public void run() {
                        l.onConsumeResponse(result, purchaseToken);
                    }
                });
            }
        }.start();
    }
}
