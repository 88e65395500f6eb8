/*
 * Stand-in for ONE store's in-app purchase library (com.onestore.iap.api): the client of the
 * ONE store app. Listeners are answered on the main thread. A purchase does not go through (the
 * flow answers RESULT_FAIL) unless a test's own call makes it: approveNextPurchase() lets the next
 * launched purchase through, buy() puts a purchase in the store directly. Owned purchases stay
 * until consumed; an owned product can't be bought again (RESULT_ITEM_ALREADY_OWNED). The real
 * flow answers through the activity's result (handlePurchaseData); this one answers directly.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    private static final List<PurchaseData> owned = new ArrayList<>();
    private static boolean approveNext;
    private static int orderCount;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The public key is ignored, so no purchase signature is ever checked; the ONE store client
     * uses this key to verify the signatures of purchases it returns.
     */
    public PurchaseClient(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /** Test hook: the next launched purchase goes through. */
    public static synchronized void approveNextPurchase() {
        approveNext = true;
    }

    /** Test hook: the product is bought with the payload and stays owned until consumed. */
    public static synchronized PurchaseData buy(String packageName, String productId, String developerPayload) {
        PurchaseData purchase = new PurchaseData("ONESTORE." + (++orderCount), packageName, productId, developerPayload);
        owned.add(purchase);
        return purchase;
    }

    /** Test hook: the purchases owned and not yet consumed. */
    public static synchronized List<PurchaseData> getOwnedPurchases() {
        return new ArrayList<>(owned);
    }

    private static synchronized PurchaseData findOwned(String productId) {
        for (PurchaseData purchase : owned) {
            if (purchase.getProductId().equals(productId)) return purchase;
        }
        return null;
    }

    /**
     * Always answers onConnected without binding to any service, unlike the ONE store client,
     * which can report a disconnection or that the ONE store app needs an update.
     */
    public void connect(final ServiceConnectionListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, final String productId, String productName,
                                        String productType, final String devPayload, String gameUserId, boolean promotionApplicable,
                                        final PurchaseFlowListener listener) {
        final boolean approved;
        final boolean alreadyOwned = findOwned(productId) != null;
        synchronized (PurchaseClient.class) {
            approved = approveNext && !alreadyOwned;
            if (approved) approveNext = false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (alreadyOwned) {
                    listener.onError(IapResult.RESULT_ITEM_ALREADY_OWNED);
                } else if (approved) {
                    listener.onSuccess(buy(context.getPackageName(), productId, devPayload));
                } else {
                    listener.onError(IapResult.RESULT_FAIL);
                }
            }
        });
    }

    /**
     * productType is only passed back to the listener: every owned purchase is listed whatever its
     * type, while the ONE store client lists only purchases of the type asked for.
     */
    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(getOwnedPurchases(), productType);
            }
        });
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean removed;
                synchronized (PurchaseClient.class) {
                    removed = owned.remove(purchaseData);
                }
                if (removed) {
                    listener.onSuccess(purchaseData);
                } else {
                    listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
                }
            }
        });
    }
}
