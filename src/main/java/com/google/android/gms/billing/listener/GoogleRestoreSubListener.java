package com.google.android.gms.billing.listener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/** The subscriptions the account owns, or a failure. */
public interface GoogleRestoreSubListener {
    void onSuccess(BillingResult billingResult, List<Purchase> purchases);

    /**
     * Carries no result, so the cause is not passed on.
     */
    void onFailed();
}
