/*
 * Keeps one shared Google Play billing client and uses it to find purchases the user still owns
 * and send them to the SDK server again. resubmitOrders reuses a ready client, or connects a new
 * one whose setup callback runs the same queries. Unconsumed in-app purchases are stored through
 * insertOffOrderToDb before IabOrderSender starts, while subscriptions are checked for state
 * changes and notified on a background thread. Purchases with neither a payload nor a Google order
 * id are kept, one per sku, and their sku details are loaded into a map for getSkuDetails.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.entity.request.SdkPayResult;
import com.welnemex.sdk.core.sdcard.PayResultNotifier;
import com.welnemex.sdk.core.thirdparty.google.iab.api.BillingClient;
import com.welnemex.sdk.core.thirdparty.google.iab.api.BillingClientStateListener;
import com.welnemex.sdk.core.thirdparty.google.iab.api.Purchase;
import com.welnemex.sdk.core.thirdparty.google.iab.api.PurchasesUpdatedListener;
import com.welnemex.sdk.core.thirdparty.google.iab.api.SkuDetails;
import com.welnemex.sdk.core.thirdparty.google.iab.api.SkuDetailsParams;
import com.welnemex.sdk.core.thirdparty.google.iab.api.SkuDetailsResponseListener;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class IabRefillOrderHelper {
    private final static String TAG = "IabRefillOrderHelper";

    /**
     * Created lazily; every caller of getInstance shares the client, map and list below.
     */
    private static IabRefillOrderHelper instance;
    /**
     * Null until startBillingConnection runs and replaced on each reconnect; both query methods
     * dereference it directly.
     */
    private BillingClient billingClient;
    private HashMap<String, SkuDetails> skuDetailsMap;
    /**
     * Rebuilt by each successful in-app query; it holds at most one purchase per sku, only those
     * lacking both a payload and a Google order id, and stays null when none match.
     */
    private List<Purchase> unconsumedPurchases;

    private IabRefillOrderHelper() {
    }

    /**
     * Double-checked creation takes the lock only while instance is still null.
     */
    public static IabRefillOrderHelper getInstance() {
        if (null == instance) {
            synchronized (IabRefillOrderHelper.class) {
                if (null == instance) {
                    instance = new IabRefillOrderHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Runs synchronously on the caller's thread. A response code other than OK leaves the previous
     * list and the sku details untouched and starts no sender.
     */
    private void queryUnconsumedInappPurchases(Context context) {
        BlackLog.showLogD("---queryUnConsumePurchases starts---");
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases("inapp");
        if (queryPurchases != null && queryPurchases.getResponseCode() == BillingClient.OK) {
            // Cleared first so the list reflects only this query.
            unconsumedPurchases = null;

            List<Purchase> purchasesList = queryPurchases.getPurchasesList();
            if (purchasesList == null) return;

            int size = purchasesList.size();
            if (size <= 0) return;

            IabOrderDbHelper orderDbHelper = new IabOrderDbHelper(context);
            for (int j = 0; j < size; j++) {
                Purchase purchase = purchasesList.get(j);
                // A null entry ends the whole scan, which also skips the sku lookup and the sender
                // start.
                if (purchase == null) return;

                String productId = purchase.getSku();

                String payloadOrderId = purchase.getDeveloperPayload();
                String googleOrderId = purchase.getOrderId();
                if (TextUtils.isEmpty(payloadOrderId) && TextUtils.isEmpty(googleOrderId) && !TextUtils.isEmpty(productId)) {
                    if (unconsumedPurchases == null) {
                        unconsumedPurchases = new ArrayList<>();
                    }

                    boolean result = false;
                    // Keeps only the first purchase per sku; for example, two such purchases of
                    // the same sku leave one entry.
                    for (int i = 0; i < unconsumedPurchases.size(); i++) {
                        if (productId.equals(unconsumedPurchases.get(i).getSku())) {
                            result = true;
                            break;
                        }
                    }
                    if (!result) {
                        unconsumedPurchases.add(purchase);
                    }
                }
                // Every purchase is passed with an empty platform order id, so only those with a
                // developer payload are stored for resending.
                IabPurchaseHelper.insertOffOrderToDb(context, purchase, orderDbHelper, "");
            }
            queryPurchasesInfo();

            IabOrderSender.startSending(context);
        }
    }

    /**
     * Ends any earlier client before building a new one; purchase updates delivered to this client
     * are ignored.
     */
    private void startBillingConnection(final Context context) {
        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
            billingClient = BillingClient.newBuilder(context)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {

                        }
                    })
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponseCode) {
                    // The queries run only after setup reports OK; any other code is only logged,
                    // and nothing is queried.
                    if (billingResponseCode == BillingClient.OK) {
                        BlackLog.showLogD(TAG, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                        //查询未消耗的inapp订单，重发给游戏服务器
                        queryUnconsumedInappPurchases(context);
                        //查询订阅订单，重发给游戏服务器
                        querySubsPurchases(context);
                    } else {
                        BlackLog.showLogE(TAG, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    BlackLog.showLogD(TAG, "startConnection -> onBillingServiceDisconnected ");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogE("exception when setup");
        }
    }

    /**
     * Queries at once if the client is connected; otherwise the queries wait for the setup
     * callback of a new connection.
     */
    public void resubmitOrders(Context context) {
        BlackLog.showLogD("---resubmitOrder starts---");
        BlackLog.showLogD("---exists orders to resubmit");
        BlackLog.showLogD("---google iab starts to set up---");
        if (billingClient != null && billingClient.isReady()) {
            //查询未消耗的inapp订单，重发给游戏服务器
            queryUnconsumedInappPurchases(context);
            //查询订阅订单，重发给游戏服务器
            querySubsPurchases(context);
        } else {
            // 创建Google客户端(setup)
            startBillingConnection(context);
        }
    }
    private void querySubsPurchases(final Context context) {
        BlackLog.showLogD("---querySubsPurchases starts---");
        // Unlike the in-app query, each early exit here is logged as a warning.
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases("subs");
        if (queryPurchases == null) {
            BlackLog.showLogW(TAG, "querySubsPurchases queryPurchases == null");
            return;
        }
        if (queryPurchases.getResponseCode() != BillingClient.OK) {
            BlackLog.showLogW(TAG, "querySubsPurchases queryPurchases.getResponseCode() != BillingResponse.OK");
            return;
        }

        final List<Purchase> purchasesList = queryPurchases.getPurchasesList();
        if (purchasesList == null) {
            BlackLog.showLogW(TAG, "querySubsPurchases purchasesList == null");
            return;
        }

        final int size = purchasesList.size();
        if (size <= 0) {
            BlackLog.showLogW(TAG, "querySubsPurchases purchasesList.size() <= 0");
            return;
        }

        // Notification runs off the calling thread. Each subscription with a state change is sent
        // under its developer payload and removed from the store only when the notify returns
        // STATE_SUCCESS.
        Thread refillOrderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SubsOrderDbHelper subsOrderDbHelper = new SubsOrderDbHelper(context);
                for (int j = 0; j < size; j++) {
                    Purchase purchase = purchasesList.get(j);
                    if (purchase != null) {
                        BlackLog.showLogD(TAG, "querySubsPurchases purchase : " + purchase.toString() + " index:" + j);
                        boolean isStateChangeOrder = subsOrderDbHelper.isStateChangeOrder(purchase);
                        BlackLog.showLogD(TAG, "querySubsPurchases isStateChangeOrder:" + isStateChangeOrder);
                        if (isStateChangeOrder) {
                            String outTradeNo = purchase.getDeveloperPayload();
                            SdkPayResult googlePayResult = new SdkPayResult(context, outTradeNo,
                                    purchase.getOriginalJson(), purchase.getSignature(), "googleSubs");
                            int result = PayResultNotifier.notifyPayResult(context, googlePayResult);
                            boolean notifyResult = (result == BaseEntity.Response.STATE_SUCCESS);
                            if (notifyResult) {
                                subsOrderDbHelper.deletePurchase(purchase);
                            }
                        }
                    }
                }
            }
        });
        refillOrderThread.start();
    }

    /**
     * Returns null until queryPurchasesInfo has loaded details, or when the sku is empty or
     * unknown.
     */
    public SkuDetails getSkuDetails(String sku) {
        if (skuDetailsMap == null || TextUtils.isEmpty(sku)) {
            return null;
        }
        return skuDetailsMap.get(sku);
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * May be null before any successful in-app query or when no purchase matched.
     */
    public List<Purchase> getUnconsumedPurchases() {
        return unconsumedPurchases;
    }

    /**
     * Requests in-app details only for the skus in unconsumedPurchases, skipping empty skus;
     * nothing is requested when the list is null or empty.
     */
    private void queryPurchasesInfo() {
        BlackLog.showLogD("---queryPurchasesInfo starts---");
        if (unconsumedPurchases != null && unconsumedPurchases.size() > 0) {
            List<String> skuList = new ArrayList<>();
            ListIterator<Purchase> unconsumedIterator = unconsumedPurchases.listIterator();
            while (unconsumedIterator.hasNext()) {
                Purchase p = unconsumedIterator.next();
                String pid = p.getSku();
                if (TextUtils.isEmpty(pid)) {
                    continue;
                }
                skuList.add(pid);
            }

            //SkuInappDetailsList
            SkuDetailsParams params =
                    SkuDetailsParams.newBuilder()
                            .setSkusList(skuList)
                            .setType("inapp")
                            .build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    if (responseCode == BillingClient.OK) {
                        BlackLog.showLogI(TAG, "SkuInappDetailsList -> load response success");
                        if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                            BlackLog.showLogE(TAG, "SkuInappDetailsList -> skuDetailsList == null || skuDetailsList.size() <= 0");
                            return;
                        }
                        BlackLog.showLogI(TAG, "skuDetailsList -> size: " + skuDetailsList.size());
                        if (skuDetailsMap == null) {
                            skuDetailsMap = new HashMap<>();
                        }
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (skuDetails == null) continue;

                            String id = skuDetails.getSku();
                            // A sku already in the map is replaced by the newer details, so the
                            // map keeps growing across calls and is never cleared.
                            if (skuDetailsMap.containsKey(id)) {
                                skuDetailsMap.remove(id);
                            }
                            skuDetailsMap.put(id, skuDetails);
                        }
                    } else {
                        BlackLog.showLogE(TAG, "SkuInappDetailsList -> load response fail!");
                    }
                }
            });
        }
    }
}
