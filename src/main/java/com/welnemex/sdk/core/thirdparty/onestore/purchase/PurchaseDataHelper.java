/*
 * Records OneStore purchases locally and reports them to the SDK server before the items are
 * consumed. notifyCurrentInAppPurchase saves an in-app purchase through insertOrderOffToDb. It
 * then hands the returned request to NotifyPayResultThread, which reports the order, consumes the
 * item on the UI thread while it waits, then confirms the payment and starts queryOrder's polling.
 * notifyNoConsumePurchase handles purchases the server never received: it saves the order, starts
 * IabOrderSender and consumes the item at once. Every outcome reaches the caller through
 * PurchaseCallback.
 */
package com.welnemex.sdk.core.thirdparty.onestore.purchase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.data.pay.IabPayData;
import com.welnemex.sdk.core.data.entity.response.OrderQueryResult;
import com.welnemex.sdk.core.data.entity.request.SdkPayResult;
import com.welnemex.sdk.core.data.entity.request.OrderQueryRequest;
import com.welnemex.sdk.core.util.HttpRequester;
import com.welnemex.sdk.core.sdcard.PayResultNotifier;
import com.welnemex.sdk.core.thirdparty.google.billing.IabOrderDbHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.IabOrderSender;
import com.welnemex.sdk.core.sdcard.SdCardFileHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class PurchaseDataHelper {
    private static final String logTag = "OneStoreApi_PurchaseDataHelper";

    /**
     * SDK服务器未收到支付回传订单的情况，则调用该方法
     * 将订单写入数据库并消耗商品
     */
    static void notifyNoConsumePurchase(final Activity act, final PurchaseCallback helper, PurchaseClient client, PurchaseData purchase, final IabPayData iabPayData) {

        // An empty platformOrderId and a null db are passed, so a purchase without a developer
        // payload is neither saved nor turned into a request here, and insertOrderOffToDb opens
        // its own IabOrderDbHelper; the returned request is discarded.
        BlackLog.showLogD("notifyNoConsumePurchaseToSdkServer() is called");
        // SDK 服务器未成功返回结果,插入数据库，启动提单线程（如果未启动）
        insertOrderOffToDb(act.getApplicationContext(), purchase, null, "");
        IabOrderSender.startSending(act.getApplicationContext());

        BlackLog.showLogD("notifyNoConsumePurchaseToSdkServer() purchaseString -> " + purchase.toString());

        // Consumption starts right after saving, without waiting for the server; each listener
        // outcome ends in exactly one helper call, and a null IapResult is mapped to
        // ONESTORE_CONSUME_NULL_ERROR so the caller always receives an ErrorInfo.
        client.consumeAsync(OneStorePurchaseHelper.API_VERSION, purchase, new PurchaseClient.ConsumeListener() {
            @Override
            public void onError(IapResult error) {
                if (error != null) {
                    BlackLog.showLogD(logTag, "consumeAsync onError -> " + error.toString());
                    helper.onError(act, new ErrorInfo(error.getCode(), error.getDescription()));
                } else {
                    BlackLog.showLogW(logTag, "consumeAsync onError -> Null");
                    helper.onError(act, ErrorCodes.ONESTORE_CONSUME_NULL_ERROR);
                }
            }

            @Override
            public void onErrorNeedUpdateException() {
                BlackLog.showLogD(logTag, "consumeAsync onErrorNeedUpdateException");
                helper.onError(act, ErrorCodes.ONESTORE_NEED_UPDATE_ERROR);
            }

            @Override
            public void onErrorRemoteException() {
                BlackLog.showLogD(logTag, "consumeAsync onErrorRemoteException");
                helper.onError(act, ErrorCodes.ONESTORE_REMOTE_ERROR);
            }

            @Override
            public void onErrorSecurityException() {
                BlackLog.showLogD(logTag, "consumeAsync onErrorSecurityException");
                helper.onError(act, ErrorCodes.ONESTORE_SECURITY_ERROR);
            }

            @Override
            public void onSuccess(PurchaseData purchaseData) {
                BlackLog.showLogD(logTag, "consumeAsync onSuccess");
                // The caller receives the original iabPayData, not the PurchaseData returned by
                // the consume call.
                helper.onSuccess(act, iabPayData);
            }
        });

    }

    /**
     * 将未处理的IAP订单写入SD卡和数据库，返回需要通知SDK服务器的请求
     */

    static SdkPayResult insertOrderOffToDb(Context context, PurchaseData purchase, IabOrderDbHelper db, String platformOrderId) {
        // The developer payload is used as the SDK order id. A request is returned only when
        // something new must be sent, and null otherwise: for a null purchase, for a payload
        // already in the database, or when the empty-payload conditions below are not met.
        BlackLog.showLogD("insertOrderOffToDB() is called -> platformOrderId:" + platformOrderId);

        if (purchase == null) {
            return null;
        }
        BlackLog.showLogD("insertOrderOffToDB purchase -> " + purchase.toString());
        String order = purchase.getDeveloperPayload();
        String orderId = purchase.getOrderId();
        String pid = purchase.getProductId();
        String purchaseData = purchase.getPurchaseData();
        String signature = purchase.getSignature();
        if (TextUtils.isEmpty(order)) {
            // Empty payload: platformOrderId becomes the key, but only when the OneStore order id
            // is also empty and both the product id and platformOrderId are set; this path writes
            // the SD card record but never touches the database.
            if (TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(pid) && !TextUtils.isEmpty(platformOrderId)) {
                //使用这个value 和 ProductId
                String value = "OneStore-OrderId = " + orderId + " OneStore-ProductId = " + pid;
                SdCardFileHelper.saveIabOrder(context, platformOrderId, value, "onestore");
                BlackLog.showLogD("insertOrderOffToDB orderContent -> " + value);

                return new SdkPayResult(context, platformOrderId, purchaseData, signature, "onestore");
            }
        } else {
            //使用这个order 和 ProductId
            String value = "OneStore-OrderId = " + orderId + " OneStore-ProductId = " + pid;

            // The SD card record is keyed by the payload and tagged "onestore", and it is written
            // before the duplicate check, so it is rewritten even for orders already in the
            // database.
            SdCardFileHelper.saveIabOrder(context, order, value, "onestore");
            BlackLog.showLogD("insertOrderOffToDB orderContent -> " + value);

            // A caller-supplied helper is reused; otherwise a new one is opened for this call.
            if (db == null) {
                db = new IabOrderDbHelper(context);
            }
            // A payload already stored yields null, which notifyCurrentInAppPurchase reports as
            // ONESTORE_ORDER_NOT_SAVED.
            if (!db.containsOrder(order)) {
                BlackLog.showLogD("insertOrderOffToDB order = " + order + " is missed, so notify OffOrder To SDK Server");
                SdkPayResult req = new SdkPayResult(context, order, purchaseData, signature, "onestore");
                // A failed insert is reported with code -6006, but the request is still returned,
                // so notifying the server goes ahead even without a database copy.
                try {
                    db.insertPayResult(req);
                } catch (Exception ignored) {
                    PayResultNotifier.report(context, req, -6006, "OneStoreDB InsertNewPayResult Exception");
                }
                return req;
            }

        }

        return null;
    }

    /**
     * Polls the SDK server on a new thread and passes every attempt's outcome to callback, so
     * onError may fire several times before onSuccess. Timing: a 1 s start delay, then up to 3
     * queries each preceded by 1 s, so attempts fall at about 2, 3 and 4 s.
     */
    static void queryOrder(final Activity act, final IabPayData iabPayData, final ISDK.Callback<OrderQueryResult> callback) {
        Thread checkOrderThread = new Thread() {
            @Override
            public void run() {
                //启动线程的时候先睡1秒
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int queryCount = 3;
                boolean queryNotifyResult = false;
                String msg;
                while (queryCount > 0) {
                    queryCount--;
                    //每次查询前睡1秒
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    msg = HttpRequester.sendRequest(new OrderQueryRequest(act, iabPayData.platformOrderId, iabPayData.productId));
                    // An empty response counts as a failed attempt and is reported as
                    // RESPONSE_EMPTY.
                    if (TextUtils.isEmpty(msg)) {
                        callback.onError(ErrorCodes.RESPONSE_EMPTY);
                    } else {
                        BaseEntity.Response response = new BaseEntity.Response(msg);
                        if (response.isSuccess()) {
                            callback.onSuccess(new OrderQueryResult(msg));
                            queryNotifyResult = true;
                        } else {
                            ErrorInfo error = response.getError();
                            callback.onError(error);
                        }
                    }

                    // The first successful response ends polling early; for example, success on
                    // the second query skips the third.
                    if (queryNotifyResult) {
                        break;
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // If all three attempts failed, callback still gets onSuccess built from a fixed
                // JSON body with state 1 and an empty data array, so every run ends with exactly
                // one onSuccess call.
                if (!queryNotifyResult) {

                    callback.onSuccess(new OrderQueryResult("{\"state\":1,\"message\":\"Order Notification Game Success\",\"data\":[]}"));
                }
            }
        };
        checkOrderThread.start();
    }

    /**
     * 通知SDK服务器当前IAP的消费性商品信息
     */

    public static void notifyCurrentInAppPurchase(final Activity activity, final PurchaseCallback helper, PurchaseClient client, final PurchaseData purchase, final IabPayData iabPayData) {
        // Only skuType "inapp" is handled; any other type returns without calling helper.
        if (!"inapp".equals(iabPayData.skuType)) {
            return;
        }
        BlackLog.showLogD("notifyCurrentInAppPurchaseToSdkServer() is called");
        SdkPayResult req = insertOrderOffToDb(activity.getApplicationContext(), purchase, null, iabPayData.platformOrderId);
        // A null request means nothing new was saved: a null purchase, a duplicate payload, or an
        // empty payload that did not meet the fallback conditions.
        if (req == null) {
            if (helper != null) {
                helper.onError(activity, ErrorCodes.ONESTORE_ORDER_NOT_SAVED);
            }
        } else {
            // The network calls and waiting happen on this worker, not on the caller's thread.
            NotifyPayResultThread thread = new NotifyPayResultThread(activity, client,
                    req, purchase, iabPayData, helper);
            thread.start();
        }
    }


    /**
     * Drives one order through three steps: the first notice, then consumption, then confirmation.
     * The fields are fixed at construction. The paused flag and lock let run block while an
     * asynchronous consume, posted to the UI thread, is still running.
     */
    static final class NotifyPayResultThread extends Thread {
        final Activity act;
        final PurchaseClient client;
        final IabPayData iabPayData;
        final PurchaseCallback helper;
        final SdkPayResult iabPayResultRequest;
        final PurchaseData purchaseData;

        private final Object lock = new Object();
        private boolean paused = false;


        NotifyPayResultThread(Activity activity, PurchaseClient client, SdkPayResult req, PurchaseData purchase, IabPayData iabPayData, PurchaseCallback helper) {
            this.act = activity;
            this.client = client;
            this.iabPayResultRequest = req;
            this.purchaseData = purchase;
            this.iabPayData = iabPayData;
            this.helper = helper;
        }

        /**
         * Blocks the worker on lock until resumeThread calls notifyAll; run calls it in a loop
         * while paused is true, so a wake-up with paused still set waits again.
         */
        void onPause() {
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        void pauseThread() {
            paused = true;
        }

        void purchaseConsume(final PurchaseData purchase) {
            // consumeAsync is posted to the UI thread; pauseThread then marks the worker paused,
            // so the next pass of run waits. Every listener outcome tells helper first and then
            // calls resumeThread, so the worker continues whether consumption succeeded or failed.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    client.consumeAsync(OneStorePurchaseHelper.API_VERSION, purchase, new PurchaseClient.ConsumeListener() {
                        @Override
                        public void onError(IapResult error) {
                            if (error == null) {
                                BlackLog.showLogD(logTag, "consumeAsync onError -> null");
                                helper.onError(act, ErrorCodes.ONESTORE_CONSUME_NULL_ERROR);
                            } else {
                                BlackLog.showLogD(logTag, "consumeAsync onError -> " + error.toString());
                                helper.onError(act, new ErrorInfo(error.getCode(), error.getDescription()));
                            }
                            resumeThread();
                        }

                        @Override
                        public void onErrorNeedUpdateException() {
                            BlackLog.showLogD(logTag, "consumeAsync onErrorNeedUpdateException");
                            helper.onError(act, ErrorCodes.ONESTORE_NEED_UPDATE_ERROR);
                            resumeThread();
                        }

                        @Override
                        public void onErrorRemoteException() {
                            BlackLog.showLogD(logTag, "consumeAsync onErrorRemoteException");
                            helper.onError(act, ErrorCodes.ONESTORE_REMOTE_ERROR);
                            resumeThread();
                        }

                        @Override
                        public void onErrorSecurityException() {
                            BlackLog.showLogD(logTag, "consumeAsync onErrorSecurityException");
                            helper.onError(act, ErrorCodes.ONESTORE_SECURITY_ERROR);
                            resumeThread();
                        }

                        @Override
                        public void onSuccess(PurchaseData purchaseData) {
                            // The caller receives the stored iabPayData rather than the
                            // PurchaseData returned by the consume call.
                            helper.onSuccess(act, iabPayData);
                            resumeThread();
                        }

                    });

                }
            });
            pauseThread();
        }

        void resumeThread() {
            // The flag is cleared before notifying, so the woken worker leaves its while loop
            // instead of waiting again.
            paused = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // queryCount allows four confirmation attempts; flag holds the last first-notice
            // result and starts at 0.
            int queryCount = 4;
            boolean notifyResult = false;

            int flag = 0;
            //最多提交4次
            while (queryCount > 0) {
                //消耗商品期间暂停，消耗完成后继续
                while (this.paused) {
                    onPause();
                }

                // Until the first notice returns STATE_SUCCESS, each pass resends it and, once it
                // succeeds, starts consumption; continue skips the decrement, so these passes do
                // not count among the four attempts.
                if (BaseEntity.Response.STATE_SUCCESS != flag) {
                    //首次通知订单，成功后消耗商品
                    flag = PayResultNotifier.report(act.getApplicationContext(), iabPayResultRequest, 1, "First Notice of order");
                    if (BaseEntity.Response.STATE_SUCCESS == flag) {
                        purchaseConsume(purchaseData);
                    }
                    continue;
                }

                try {
                    //获取SDK提单结果
                    int result = PayResultNotifier.notifyPayResult(act.getApplicationContext(), iabPayResultRequest);
                    // Only STATE_SUCCESS counts as confirmed; any other code leaves notifyResult
                    // false for this pass.
                    notifyResult = BaseEntity.Response.STATE_SUCCESS == result;

                    //检查提单结果是否成功
                    if (notifyResult) {
                        BlackLog.showLogE(logTag, "Time - Start = " + System.currentTimeMillis()
                                + " platformOrderId:" + iabPayResultRequest.getOrderId());

                        // queryOrder runs on its own thread, and run does not wait for it before
                        // deleting the record; helper hears onOrderQuerySuccess only when the
                        // query result reports isSuccess.
                        queryOrder(act, iabPayData, new ISDK.Callback<OrderQueryResult>() {
                            @Override
                            public void onCancel() {
                                BlackLog.showLogW(logTag, "getOrderQueryResult - onCancel");
                            }

                            @Override
                            public void onError(ErrorInfo error) {
                                BlackLog.showLogE(logTag, "getOrderQueryResult - onError error:" + error.toString());
                            }

                            @Override
                            public void onSuccess(OrderQueryResult orderQueryResult) {
                                BlackLog.showLogD(logTag, "getOrderQueryResult - onSuccess" + orderQueryResult.getRawResponse());
                                //Success
                                if (orderQueryResult.isSuccess()) {
                                    if (helper != null) {
                                        helper.onOrderQuerySuccess(act, iabPayData);
                                    }
                                    BlackLog.showLogE(logTag, "Time - End = " + System.currentTimeMillis());
                                }
                            }
                        });
                        //检查错误情况
                    } else if (BaseEntity.Response.STATE_GOOGLE_UNCONSUME == result) {
                        // The server reports the purchase as still unconsumed, so it is consumed
                        // again, and the next pass waits for that before retrying the
                        // confirmation.
                        purchaseConsume(purchaseData);
                    }
                } catch (Exception e) {
                    //错误上报
                    PayResultNotifier.report(act.getApplicationContext(), iabPayResultRequest, -6008, "NotifySDKServer Exception");
                    e.printStackTrace();
                }


                //如果提单成功,跳出
                if (notifyResult)
                    break;
                // Reached only after a failed confirmation; four failures end the loop.
                queryCount--;
            }//while END
            //提单成功或者提单次数用完
            if (notifyResult) {
                //日志记录
                BlackLog.showLogD("pay result is successfully sent to the server this time,now delete it from the db");
                //从db中移除订单
                try {
                    // A failed deletion is only printed, and the record stays in the database.
                    new IabOrderDbHelper(act.getApplicationContext()).deletePayResult(iabPayResultRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//Error情况，通知服务端失败
                // After four failed confirmations the record is kept in the database,
                // IabOrderSender is started, -6009 is reported, and helper receives
                // PAY_RESULT_NOTIFY_FAILED.
                BlackLog.showLogE("failed to send pay result to the server this time,now start the sending thread to handle it");
                IabOrderSender.startSending(act.getApplicationContext());
                //错误上报
                PayResultNotifier.report(act.getApplicationContext(), iabPayResultRequest, -6009, "NotifyResult == false");

                //通知调用方提单失败
                if (helper != null) {
                    helper.onError(act, ErrorCodes.PAY_RESULT_NOTIFY_FAILED);
                }
            }
        }
    }
}
