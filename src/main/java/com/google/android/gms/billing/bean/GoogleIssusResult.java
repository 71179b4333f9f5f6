/*
 * Immutable holder of one re-settled purchase's outcome: the billing response code, its debug
 * message and the purchase, all fixed at construction and read through the getters only.
 */
package com.google.android.gms.billing.bean;

import com.android.billingclient.api.Purchase;

/** A purchase found unfinished at start and settled again. */
public class GoogleIssusResult {
    private final int responseCode;
    private final String debugMessage;
    private final Purchase purchase;

    public GoogleIssusResult(int responseCode, String debugMessage, Purchase purchase) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
        this.purchase = purchase;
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
