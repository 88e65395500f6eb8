/*
 * Forwards a finished Google Play purchase to the SDK server and confirms it. For in-app items,
 * insertOffOrderToDb builds an SdkPayResult and stores it for resending. A background thread then
 * reports the result, consumes the purchase once the report succeeds, sends a second notification,
 * and starts pollOrderResult, which confirms the order before the helper is told of success.
 * Subscriptions take the same path through buildGoogleSubsPayResult and SubsOrderDbHelper, with no
 * consumption. If forwarding fails, the caller's helper gets an error, and for in-app orders
 * IabOrderSender takes over.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.data.entity.request.OrderQueryRequest;
import com.welnemex.sdk.core.data.entity.request.SdkPayResult;
import com.welnemex.sdk.core.data.entity.response.OrderQueryResult;
import com.welnemex.sdk.core.data.pay.IabPayData;
import com.welnemex.sdk.core.util.HttpRequester;
import com.welnemex.sdk.core.sdcard.PayResultNotifier;
import com.welnemex.sdk.core.sdcard.SdCardFileHelper;
import com.welnemex.sdk.core.thirdparty.google.iab.api.BillingClient;
import com.welnemex.sdk.core.thirdparty.google.iab.api.Purchase;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Holds only static methods and no instance state, so all coordination happens through the threads
 * and callbacks that each call creates.
 */
public class IabPurchaseHelper {

    private static final String TAG = "IabPurchaseHelper";

    /**
     * Google inapp建单后消耗回调通知
     */
    static void notifyNoConsumePurchase(final Activity act, final InappIabHelper iabHelper, final BillingClient mBillingClient, final Purchase purchase, final String skuType, final String data) {
        // Only in-app purchases are handled here; any other sku type returns at once with no
        // callback to the helper.
        if (!"inapp".equals(skuType)) {
            return;
        }
        BlackLog.showLogD("notifyNoConsumePurchaseToSdkServer() is called");
        // Passes an empty platform order id, so a purchase without a developer payload yields no
        // stored order; the returned result is ignored.
        insertOffOrderToDb(act.getApplicationContext(), purchase, null, "");

        // The sender is started before consuming, so the stored order is forwarded whatever the
        // consume outcome is.
        IabOrderSender.startSending(act.getApplicationContext());
        String purchaseToken = purchase.getPurchaseToken();
        BlackLog.showLogD("notifyNoConsumePurchaseToSdkServer() purchaseToken -> " + purchaseToken);
        // Consumption must finish before continuePurchase re-runs the normal buy flow for the same
        // sku; an error is rewrapped with its state and a fixed message and is not retried, and a
        // cancel is passed to the helper as is.
        IabConsumeHelper.consumeAsync(mBillingClient, purchaseToken, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                //consume成功后，关键点：这里复用现有流程继续向SDK游戏服务器发单
                iabHelper.continuePurchase(act, purchase.getSku(), skuType, data);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                //consume失败，不重试
                iabHelper.notifyError(act, new ErrorInfo(errorInfo.getState(), "buyInapp consumeAsync fail"));
            }

            @Override
            public void onCancel() {
                iabHelper.notifyCancel(act);
            }
        });
    }

    /**
     * Google inapp建单后消耗回调通知
     */
    public static void notifyCurrentInAppPurchase(final Activity act, final InappIabHelper iabHelper, final BillingClient mBillingClient, final Purchase purchase, final IabPayData iabPayData) {
        // Subscriptions and other sku types return without notifying the helper.
        if (!"inapp".equals(iabPayData.skuType)) {
            return;
        }
        BlackLog.showLogD("notifyCurrentInAppPurchaseToSdkServer() is called");
        // Passing the platform order id lets a purchase that has neither a payload nor a Google
        // order id still produce a result; null means nothing can be notified and ends as
        // PAY_RESULT_NULL.
        final SdkPayResult googlePayResult = insertOffOrderToDb(act.getApplicationContext(), purchase, null, iabPayData.platformOrderId);
        if (googlePayResult == null) {
            if (iabHelper != null) {
                iabHelper.notifyError(act, ErrorCodes.PAY_RESULT_NULL);
            }
            return;
        }
        // All network calls run on this thread, and the lock and paused flag below let it wait for
        // the asynchronous consume callback before notifying again.
        Thread orderNoticeThread = new Thread() {

            private final Object lock = new Object();
            // True while a consume request is in flight; the run loop waits on lock until it is
            // cleared.
            private boolean paused = false;

            void pauseThread() {
                paused = true;
            }


            // Clears the flag before waking the thread, so the run loop's while check sees false
            // and leaves its wait.
            void resumeThread() {
                paused = false;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            // Blocks until resumeThread calls notifyAll; an interrupt is only logged, and the
            // caller's while loop re-checks paused.
            void onPause() {
                synchronized (lock) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Starts consumption and marks the thread paused, and each callback outcome resumes
            // it, so success, error and cancel all let the loop go on. On success resubmitOrders
            // also runs, which picks up other purchases that still wait to be consumed.
            void purchaseConsume(String purchaseToken) {
                ISDK.Callback<String> consumeCallback = new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        BlackLog.showLogI(TAG, "buyInapp consumeAsync success! data:" + s);
                        IabRefillOrderHelper.getInstance().resubmitOrders(act);

                        resumeThread();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        BlackLog.showLogE(TAG, "buyInapp consumeAsync fail! error:" + (errorInfo == null ? "Null" : errorInfo.toString()));

                        resumeThread();
                    }

                    @Override
                    public void onCancel() {
                        BlackLog.showLogW(TAG, "buyInapp consumeAsync cancel!");

                        resumeThread();
                    }
                };

                IabConsumeHelper.consumeAsync(mBillingClient, purchaseToken, consumeCallback);
                pauseThread();
            }

            @Override
            public void run() {
                try {
                    // Waits one second before the first report; an interrupt only shortens the
                    // wait.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean notifyResult = false;
                String sendFlag = "First Notice of order";
                int statusResult = 0;
                // 1. 第一次闪电转发
                int orderSaveRetryTimes = 4;
                String purchaseToken = purchase.getPurchaseToken();
                // Rounds are counted only after the first report has succeeded. For example, if
                // the report fails twice and then succeeds, four notify attempts still follow.
                while (orderSaveRetryTimes > 0) {
                    // 等待consume回调时，暂停当前转发线程
                    while (paused) {
                        onPause();
                    }
                    if (statusResult != BaseEntity.Response.STATE_SUCCESS) {
                        // 第一次向SDK服务器发单，成功前不计入重试次数
                        statusResult = PayResultNotifier.report(act.getApplicationContext(), googlePayResult, 1, sendFlag);
                        // A successful report starts consumption; the continue then returns to the
                        // paused check at the top, so the second notification runs only after the
                        // consume callback.
                        if (statusResult == BaseEntity.Response.STATE_SUCCESS) {
                            purchaseConsume(purchaseToken); // 消耗商品
                        }
                        continue;
                    } else {
                        try {
                            // 再次向SDK服务器通知支付结果
                            int notifyState = PayResultNotifier.notifyPayResult(act.getApplicationContext(), googlePayResult);
                            notifyResult = (notifyState == BaseEntity.Response.STATE_SUCCESS);
                            if (notifyResult) {
                                BlackLog.showLogE(TAG, "Time - Start = " + System.currentTimeMillis() + " platformOrderId:" + googlePayResult.getOrderId());
                                // The poll runs on its own thread, so this loop breaks and deletes
                                // the DB record without waiting for it; the helper hears of
                                // success only if the query result reports success.
                                pollOrderResult(act, iabPayData, new ISDK.Callback<OrderQueryResult>() {
                                    @Override
                                    public void onSuccess(OrderQueryResult orderQueryResult) {
                                        BlackLog.showLogD(TAG, "getOrderQueryResult - onSuccess" + orderQueryResult.getRawResponse());
                                        if (orderQueryResult.isSuccess()) {
                                            if (iabHelper != null) {
                                                iabHelper.notifySuccess(act, iabPayData);
                                            }
                                            BlackLog.showLogE(TAG, "Time - End = " + System.currentTimeMillis());
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        BlackLog.showLogE(TAG, "getOrderQueryResult - onError error:" + errorInfo.toString());
                                    }

                                    @Override
                                    public void onCancel() {
                                        BlackLog.showLogW(TAG, "getOrderQueryResult - onCancel");
                                    }
                                });
                            } else {
                                // 返回107时进行消耗
                                if (BaseEntity.Response.STATE_GOOGLE_UNCONSUME == notifyState) {
                                    // STATE_GOOGLE_UNCONSUME triggers another consume, and the
                                    // next round waits for its callback before notifying again.
                                    purchaseConsume(purchaseToken);
                                }
                            }
                        } catch (Exception e) {
                            // An exception is reported under its own code and uses up a round like
                            // a failed notify.
                            PayResultNotifier.report(act.getApplicationContext(), googlePayResult, -6008, "NotifySDKServer Exception");
                            e.printStackTrace();
                        }
                    }
                    if (notifyResult) {
                        break;
                    }
                    orderSaveRetryTimes--;
                }

                // 2. 处理转发结果
                if (notifyResult) {
                    // 2.1 闪电转发成功，删除DB订单记录
                    BlackLog.showLogD("pay result is successfully sent to the server this time,now delete it from the db");
                    try {
                        // Reached only after a successful notify; a failed delete is only logged.
                        IabOrderDbHelper orderDb = new IabOrderDbHelper(act.getApplicationContext());
                        orderDb.deletePayResult(googlePayResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // 2.2 转发失败，启动发送线程
                    BlackLog.showLogE("failed to send pay result to the server this time,now start the sending thread to handle it");
                    // When all four rounds fail, the stored order goes to the background sender,
                    // the failure is reported, and the helper receives PAY_RESULT_NOTIFY_FAILED.
                    IabOrderSender.startSending(act.getApplicationContext());
                    PayResultNotifier.report(act.getApplicationContext(), googlePayResult, -6009, "NotifyResult == false");
                    if (iabHelper != null) {
                        iabHelper.notifyError(act, ErrorCodes.PAY_RESULT_NOTIFY_FAILED);
                    }
                }
            }
        };
        orderNoticeThread.start();
    }

    /**
     * Queries the order state up to three times, one second apart, after an initial one-second
     * delay. Each empty or unsuccessful reply calls onError, and the first successful reply calls
     * onSuccess and stops. If all three fail, onSuccess is still called once with a fixed response
     * carrying state 1, so a caller always gets exactly one onSuccess, possibly after several
     * onError calls.
     */
    private static void pollOrderResult(final Activity act, final IabPayData iabPayData, final ISDK.Callback<OrderQueryResult> orderPollCb) {
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                boolean notifyResult = false;
                int retry = 3;
                while (retry > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each round sends a fresh query built from the platform and game order ids.
                    String orderResult = HttpRequester.sendRequest(new OrderQueryRequest(act, iabPayData.platformOrderId, iabPayData.gameOrderId));

                    // An empty reply is reported as RESPONSE_EMPTY and uses up a round.
                    if (TextUtils.isEmpty(orderResult)) {
                        orderPollCb.onError(ErrorCodes.RESPONSE_EMPTY);
                    } else {
                        BaseEntity.Response entityResponse = new BaseEntity.Response(orderResult);

                        if (entityResponse.isSuccess()) {
                            orderPollCb.onSuccess(new OrderQueryResult(orderResult));
                            notifyResult = true;
                        } else {
                            ErrorInfo errorInfo = entityResponse.getError();
                            orderPollCb.onError(errorInfo);
                        }
                    }
                    if (notifyResult) {
                        break;
                    }
                    retry--;
                }

                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!notifyResult) {
                    orderPollCb.onSuccess(new OrderQueryResult("{\"state\":1,\"message\":\"Order Notification Game Success\",\"data\":[]}"));
                }
            }
        }.start();
    }

    /**
     * 订阅建单后回调通知
     */
    public static void notifyCurrentSubsPurchase(final Activity act, final SubsIabHelper subsIabHelper, final Purchase purchase, final IabPayData iabPayData) {
        if (!"subs".equals(iabPayData.skuType)) {
            return;
        }
        BlackLog.showLogD("notifyCurrentSubsPurchaseToSdkServer() is called");
        // Returns null unless SubsOrderDbHelper reports a state change for this subscription, so
        // an unchanged one ends as PAY_RESULT_NULL.
        final SdkPayResult googlePayResult = buildGoogleSubsPayResult(act.getApplicationContext(), purchase, iabPayData.platformOrderId);
        if (googlePayResult == null) {
            if (subsIabHelper != null) {
                subsIabHelper.notifyError(act, ErrorCodes.PAY_RESULT_NULL);
            }
            return;
        }
        // Same report-then-notify loop as the in-app path, but there is no consumption and no
        // pause, so a successful report is followed directly by up to four notify attempts.
        Thread orderNoticeThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean notifyResult = false;
                String sendFlag = "First Notice of order";
                int statusResult = 0;
                // 1. 第一次闪电转发
                int orderSaveRetryTimes = 4;
                // The first report repeats without using up a round until it returns
                // STATE_SUCCESS.
                while (orderSaveRetryTimes > 0) {
                    if (statusResult != BaseEntity.Response.STATE_SUCCESS) {
                        // 第一次向SDK服务器发单，成功前不计入重试次数
                        statusResult = PayResultNotifier.report(act.getApplicationContext(), googlePayResult, 1, sendFlag);
                        continue;
                    } else {
                        try {
                            // 再次向SDK服务器通知支付结果
                            notifyResult = (PayResultNotifier.notifyPayResult(act.getApplicationContext(), googlePayResult) == BaseEntity.Response.STATE_SUCCESS);
                            if (notifyResult) {
                                BlackLog.showLogE(TAG, "Time - Start = " + System.currentTimeMillis() + " platformOrderId:" + googlePayResult.getOrderId());
                                pollOrderResult(act, iabPayData, new ISDK.Callback<OrderQueryResult>() {
                                    @Override
                                    public void onSuccess(OrderQueryResult orderQueryResult) {
                                        BlackLog.showLogD(TAG, "getOrderQueryResult - onSuccess" + orderQueryResult.getRawResponse());
                                        if (orderQueryResult.isSuccess()) {
                                            if (subsIabHelper != null) {
                                                subsIabHelper.notifySuccess(act);
                                            }
                                            BlackLog.showLogE(TAG, "Time - End = " + System.currentTimeMillis());
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        BlackLog.showLogE(TAG, "getOrderQueryResult - onError error:" + errorInfo.toString());
                                    }

                                    @Override
                                    public void onCancel() {
                                        BlackLog.showLogW(TAG, "getOrderQueryResult - onCancel");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            PayResultNotifier.report(act.getApplicationContext(), googlePayResult, -6008, "NotifySDKServer Exception");
                            e.printStackTrace();
                        }
                    }
                    if (notifyResult) {
                        break;
                    }
                    orderSaveRetryTimes--;
                }

                // 2. 处理转发结果
                if (notifyResult) {
                    // 2.1 闪电转发成功，删除DB订单记录
                    BlackLog.showLogD("pay result is successfully sent to the server this time,now delete it from the db");
                    try {
                        SubsOrderDbHelper orderDb = new SubsOrderDbHelper(act.getApplicationContext());
                        // Deletes by purchase from the subscription store, whereas the in-app path
                        // deletes by pay result.
                        orderDb.deletePurchase(purchase);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // 2.2
                    BlackLog.showLogE("failed to send pay result to the server this time,now start the sending thread to handle it");
                    // The failure is reported and the helper gets PAY_RESULT_NOTIFY_FAILED; no
                    // sender is started on this path.
                    PayResultNotifier.report(act.getApplicationContext(), googlePayResult, -6009, "NotifyResult == false");
                    if (subsIabHelper != null) {
                        subsIabHelper.notifyError(act, ErrorCodes.PAY_RESULT_NOTIFY_FAILED);
                    }
                }
            }
        };
        orderNoticeThread.start();
    }

    /**
     * 构建订阅信息对象
     */
    static SdkPayResult buildGoogleSubsPayResult(Context context, Purchase purchase, String platformOrderId) {
        // Chooses the order id to notify. The developer payload is used if present. Otherwise
        // platformOrderId is used, but only when the Google order id is empty and both the sku and
        // platformOrderId are set. For example, an empty payload with a non-empty Google order id
        // returns null.
        BlackLog.showLogD("buildGoogleSubsPayResultRequest() is called -> platformOrderId:" + platformOrderId);
        if (purchase == null) {
            return null;
        }
        BlackLog.showLogD("buildGoogleSubsPayResultRequest purchase -> " + purchase.toString());

        String payloadOrderId = purchase.getDeveloperPayload();
        String googleOrderId = purchase.getOrderId();
        String productId = purchase.getSku();
        String subsDataPurchase = purchase.getOriginalJson();
        String subsDataSign = purchase.getSignature();

        String notifyOrderId = null;
        if (TextUtils.isEmpty(payloadOrderId)) {
            if (TextUtils.isEmpty(googleOrderId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(platformOrderId)) {
                BlackLog.showLogD("buildGoogleSubsPayResultRequest payloadOrderId is missed, so notify with platformOrderId -> " + platformOrderId);
                notifyOrderId = platformOrderId;
            } else {
                return null;
            }
        } else {
            BlackLog.showLogD("buildGoogleSubsPayResultRequest payloadOrderId = " + payloadOrderId);
            notifyOrderId = payloadOrderId;
        }

        if (!TextUtils.isEmpty(notifyOrderId)) {
            SubsOrderDbHelper subsOrderDbHelper = new SubsOrderDbHelper(context);
            // Only a subscription reported as a state change is written to the sd-card order file
            // and returned; otherwise the method falls through to null.
            boolean isStateChangeOrder = subsOrderDbHelper.isStateChangeOrder(purchase);
            if (isStateChangeOrder) {
                String inappInfo = "G-OrderId = " + googleOrderId + " G-ProductId = " + productId;
                SdCardFileHelper.saveIabOrder(context, notifyOrderId, inappInfo, "google");
                BlackLog.showLogD("buildGoogleSubsPayResultRequest orderContent -> " + inappInfo);
                return new SdkPayResult(context, notifyOrderId, subsDataPurchase, subsDataSign, "googleSubs");
            }
            BlackLog.showLogD("buildGoogleSubsPayResultRequest isStateChangeOrder -> orderId:" + googleOrderId + " payloadOrderId:" + notifyOrderId);
        }
        return null;
    }

    /**
     * 补单操作
     */
    static SdkPayResult insertOffOrderToDb(Context context, Purchase purchase, IabOrderDbHelper daoHelper, String platformOrderId) {
        // Builds the in-app pay result and stores it for resending. With a developer payload, the
        // order is logged to the sd-card file and inserted into the order DB only if that payload
        // id is absent; an order already present returns null. Without a payload, a result under
        // platformOrderId is returned only if the Google order id is empty and the sku and
        // platformOrderId are set, and no DB write is made. For example, an empty platformOrderId
        // with no payload returns null.
        BlackLog.showLogD("insertOrderOffToDB() is called -> platformOrderId:" + platformOrderId);
        if (purchase == null) {
            return null;
        }
        BlackLog.showLogD("insertOrderOffToDB purchase -> " + purchase.toString());

        String payloadOrderId = purchase.getDeveloperPayload();
        String googleOrderId = purchase.getOrderId();
        String productId = purchase.getSku();
        String inappDataPurchase = purchase.getOriginalJson();
        String inappDataSign = purchase.getSignature();

        if (TextUtils.isEmpty(payloadOrderId)) {
            if (TextUtils.isEmpty(googleOrderId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(platformOrderId)) {
                // 缺少payload订单号时，直接以平台订单号构建，不写入DB
                String inappInfo = "G-OrderId = " + googleOrderId + " G-ProductId = " + productId;
                SdCardFileHelper.saveIabOrder(context, platformOrderId, inappInfo, "google");
                BlackLog.showLogD("insertOrderOffToDB orderContent -> " + inappInfo);
                return new SdkPayResult(context, platformOrderId, inappDataPurchase, inappDataSign);
            }
        } else {
            String inappInfo = "G-OrderId = " + googleOrderId + " G-ProductId = " + productId;
            SdCardFileHelper.saveIabOrder(context, payloadOrderId, inappInfo, "google");
            BlackLog.showLogD("insertOrderOffToDB orderContent -> " + inappInfo);
            // A caller can pass a helper so that one instance serves a whole batch of purchases.
            if (daoHelper == null) {
                daoHelper = new IabOrderDbHelper(context);
            }
            if (!daoHelper.containsOrder(payloadOrderId)) {
                BlackLog.showLogD("insertOrderOffToDB order = " + payloadOrderId + " is missed, so notify OffOrder To SDK Server");
                SdkPayResult sdkPayResult = new SdkPayResult(context, payloadOrderId, inappDataPurchase, inappDataSign);
                try {
                    daoHelper.insertPayResult(sdkPayResult);
                } catch (Exception e) {
                    // A failed insert is reported, but the result is still returned so the caller
                    // can notify anyway.
                    PayResultNotifier.report(context, sdkPayResult, -6006, "DB InsertNewPayResult Exception");
                }
                return sdkPayResult;
            }
        }
        return null;
    }

}
