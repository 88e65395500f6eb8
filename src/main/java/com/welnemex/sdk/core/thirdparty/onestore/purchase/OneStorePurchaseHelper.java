/*
 * One process-wide instance holds, in its callback field, the answer owed for the current
 * purchase. takeCallback hands the callback out and clears it, so whichever of onOrderQuerySuccess
 * or onError comes first answers the game, and later calls do nothing. On an already-owned error,
 * the matching owned item goes to PurchaseDataHelper with relaunchAfterConsume set. The consume
 * report in onSuccess then starts buy again with the same callback.
 */
package com.welnemex.sdk.core.thirdparty.onestore.purchase;

import android.app.Activity;

import com.ixbevia.tools.log.BlackLog;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.data.pay.IabPayData;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.List;

/**
 * Buys through ONE store: a bought item goes to PurchaseDataHelper, which reports it to the SDK's
 * server and consumes it; an item still owned from before is consumed (its pay result is resent)
 * and the purchase launched again. The game's callback is answered once.
 */
public class OneStorePurchaseHelper implements PurchaseCallback {

    private static final String TAG = "OneStorePurchaseHelper";
    /**
     * Passed as the API version to every ONE store client call here.
     */
    static final int API_VERSION = 5;
    private static final int PURCHASE_REQUEST_CODE = 1101;

    private static OneStorePurchaseHelper instance;

    private ISDK.Callback<String> callback;
    /**
     * onSuccess compares this field by reference, so only this exact IabPayData object triggers a
     * relaunch.
     */
    private IabPayData relaunchAfterConsume;

    public static synchronized OneStorePurchaseHelper getInstance() {
        if (instance == null) {
            instance = new OneStorePurchaseHelper();
        }
        return instance;
    }

    public void buy(final Activity activity, final IabPayData iabPayData, ISDK.Callback<String> callback) {
        // Replacing the field drops any answer still owed to a previous buy on this shared
        // instance.
        this.callback = callback;
        final PurchaseClient client = new PurchaseClient(activity, GameConfig.getOneStoreLicenseKey());
        client.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                // The purchase flow is launched only after the service connects; a disconnect is
                // only logged and answers nothing.
                launchPurchase(activity, client, iabPayData);
            }

            @Override
            public void onDisconnected() {
                BlackLog.showLogW(TAG, "PurchaseClient disconnected");
            }

            @Override
            public void onErrorNeedUpdateException() {
                onError(activity, ErrorCodes.ONESTORE_NEED_UPDATE_ERROR);
            }
        });
    }

    private void launchPurchase(final Activity activity, final PurchaseClient client, final IabPayData iabPayData) {
        // The platform order id travels with the purchase request beside the product's id, name
        // and type.
        client.launchPurchaseFlowAsync(API_VERSION, activity, PURCHASE_REQUEST_CODE, iabPayData.productId, iabPayData.productName,
                iabPayData.skuType, iabPayData.platformOrderId, "", false, new PurchaseClient.PurchaseFlowListener() {
                    @Override
                    public void onSuccess(PurchaseData purchaseData) {
                        PurchaseDataHelper.notifyCurrentInAppPurchase(activity, OneStorePurchaseHelper.this, client, purchaseData, iabPayData);
                    }

                    @Override
                    public void onError(IapResult result) {
                        // Only the already-owned result leads to a consume and a retry; every
                        // other result is answered as an error with its code and description.
                        if (result == IapResult.RESULT_ITEM_ALREADY_OWNED) {
                            consumeOwned(activity, client, iabPayData, result);
                        } else {
                            OneStorePurchaseHelper.this.onError(activity, new ErrorInfo(result.getCode(), result.getDescription()));
                        }
                    }

                    @Override
                    public void onErrorRemoteException() {
                        OneStorePurchaseHelper.this.onError(activity, ErrorCodes.ONESTORE_REMOTE_ERROR);
                    }

                    @Override
                    public void onErrorSecurityException() {
                        OneStorePurchaseHelper.this.onError(activity, ErrorCodes.ONESTORE_SECURITY_ERROR);
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        OneStorePurchaseHelper.this.onError(activity, ErrorCodes.ONESTORE_NEED_UPDATE_ERROR);
                    }
                });
    }

    private void consumeOwned(final Activity activity, final PurchaseClient client, final IabPayData iabPayData, final IapResult owned) {
        client.queryPurchasesAsync(API_VERSION, iabPayData.skuType, new PurchaseClient.QueryPurchaseListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                for (PurchaseData purchase : purchaseDataList) {
                    // The first owned purchase with the same product id is taken.
                    // relaunchAfterConsume is set before the hand-off, so it is already in place
                    // when the consume report arrives.
                    if (iabPayData.productId.equals(purchase.getProductId())) {
                        relaunchAfterConsume = iabPayData;
                        PurchaseDataHelper.notifyNoConsumePurchase(activity, OneStorePurchaseHelper.this, client, purchase, iabPayData);
                        return;
                    }
                }
                // When no owned purchase matches, the game gets the original already-owned result,
                // not the query's.
                OneStorePurchaseHelper.this.onError(activity, new ErrorInfo(owned.getCode(), owned.getDescription()));
            }

            @Override
            public void onError(IapResult result) {
                OneStorePurchaseHelper.this.onError(activity, new ErrorInfo(result.getCode(), result.getDescription()));
            }

            @Override
            public void onErrorRemoteException() {
                OneStorePurchaseHelper.this.onError(activity, ErrorCodes.ONESTORE_REMOTE_ERROR);
            }

            @Override
            public void onErrorSecurityException() {
                OneStorePurchaseHelper.this.onError(activity, ErrorCodes.ONESTORE_SECURITY_ERROR);
            }

            @Override
            public void onErrorNeedUpdateException() {
                OneStorePurchaseHelper.this.onError(activity, ErrorCodes.ONESTORE_NEED_UPDATE_ERROR);
            }
        });
    }

    /** Takes the game's callback so that it is answered once. */
    private synchronized ISDK.Callback<String> takeCallback() {
        // synchronized, so two threads reporting at once cannot both get the callback.
        ISDK.Callback<String> taken = callback;
        callback = null;
        return taken;
    }

    @Override
    public void onSuccess(Activity activity, IabPayData iabPayData) {
        BlackLog.showLogD(TAG, "consumed, platformOrderId:" + iabPayData.platformOrderId);
        // Consumes of anything other than the pay data marked for relaunch are only logged here.
        if (relaunchAfterConsume == iabPayData) {
            relaunchAfterConsume = null;
            // takeCallback moves the answer into the new buy, which stores it again. Until then
            // the field is empty, so a report arriving in between answers nothing.
            buy(activity, iabPayData, takeCallback());
        }
    }

    @Override
    public void onOrderQuerySuccess(Activity activity, final IabPayData iabPayData) {
        final ISDK.Callback<String> answer = takeCallback();
        // A null answer means the game was already answered, so nothing more is posted.
        if (answer != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    answer.onSuccess(iabPayData.platformOrderId);
                }
            });
        }
    }

    @Override
    public void onError(Activity activity, final ErrorInfo errorInfo) {
        BlackLog.showLogE(TAG, "pay error: " + errorInfo);
        // The log line above is written even when no answer is left; the answer itself runs on the
        // UI thread.
        final ISDK.Callback<String> answer = takeCallback();
        if (answer != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    answer.onError(errorInfo);
                }
            });
        }
    }
}
