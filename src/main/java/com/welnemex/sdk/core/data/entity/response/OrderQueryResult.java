/*
 * Wraps the /pay/query answer's JSON and adds no fields beyond those the base response parses.
 */
package com.welnemex.sdk.core.data.entity.response;

import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * The SDK server's answer to an order query.
 */
public class OrderQueryResult extends BaseEntity.Response {

    public OrderQueryResult(String strJson) {
        super(strJson);
    }
}
