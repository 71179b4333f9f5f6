/*
 * Immutable holder of how consuming or acknowledging ended: a billing response code, its debug
 * message and, when there is one, the purchase; all three are fixed at construction.
 */
package com.google.android.gms.billing.bean;

import com.android.billingclient.api.Purchase;

/** The outcome of consuming (or acknowledging) a purchase. */
public class GoogleConsumeResult {
    private final int responseCode;
    private final String debugMessage;
    private final Purchase purchase;

    public GoogleConsumeResult(int responseCode, String debugMessage, Purchase purchase) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
        this.purchase = purchase;
    }

    /**
     * For outcomes with no purchase to report; getPurchase then returns null, so callers must
     * allow for it.
     */
    public GoogleConsumeResult(int responseCode, String debugMessage) {
        this(responseCode, debugMessage, null);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
