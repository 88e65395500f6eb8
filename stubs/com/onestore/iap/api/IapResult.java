/*
 * Stand-in for ONE store's in-app purchase library (com.onestore.iap.api, the store's client
 * that talks to the ONE store app; neither is part of this project): the results it answers with.
 */
package com.onestore.iap.api;

/**
 * Only four results exist here; the ONE store library's IapResult defines more than these.
 */
public enum IapResult {
    RESULT_OK(0, "success"),
    RESULT_ITEM_ALREADY_OWNED(7, "the item is already owned"),
    RESULT_ITEM_NOT_OWNED(8, "the item is not owned"),
    RESULT_FAIL(9, "the payment did not go through");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
