/*
 * Groups one purchase's ids, product name and type in final fields, set once by the constructor.
 * None is checked, so any of them may be null.
 */
package com.welnemex.sdk.core.data.pay;

/**
 * One purchase under way: the server's platform order id (the purchase's payload), the game's cp
 * order id, the store's product id (third goods id) and name, and its type, "inapp" or "subs".
 */
public class IabPayData {

    public final String platformOrderId;
    public final String gameOrderId;
    public final String productId;
    public final String productName;
    public final String skuType;

    public IabPayData(String platformOrderId, String gameOrderId, String productId, String productName, String skuType) {
        this.platformOrderId = platformOrderId;
        this.gameOrderId = gameOrderId;
        this.productId = productId;
        this.productName = productName;
        this.skuType = skuType;
    }
}
