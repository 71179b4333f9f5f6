package com.google.android.gms.billing.bean;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** The outcome of a purchase flow: the billing response code, its message and the purchases. */
public class GoogleBillingResult {
    private final int responseCode;
    private final String debugMessage;
    private final List<Purchase> purchases;

    public GoogleBillingResult(int responseCode, String debugMessage, List<Purchase> purchases) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
        // The list is kept as given, so later changes to it by the caller show through
        // getPurchases.
        this.purchases = purchases;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
