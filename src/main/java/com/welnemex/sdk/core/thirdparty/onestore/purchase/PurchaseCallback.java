package com.welnemex.sdk.core.thirdparty.onestore.purchase;

import android.app.Activity;

import com.welnemex.sdk.core.data.pay.IabPayData;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * How PurchaseDataHelper reports a ONE store purchase back to the helper that launched it.
 */
public interface PurchaseCallback {

    /** The purchased item was consumed. */
    void onSuccess(Activity activity, IabPayData iabPayData);

    /** The server took the pay result: answer the game's callback with success. */
    void onOrderQuerySuccess(Activity activity, IabPayData iabPayData);

    /** Answer the game's callback with the error. */
    void onError(Activity activity, ErrorInfo errorInfo);
}
