package com.google.android.gms.billing.listener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

/** The details of the products asked for, or why they could not be had. */
public interface GoogleQuerySkuDetailsListener {
    void onSuccess(List<ProductDetails> skuDetailsList);

    /**
     * The billing result says why the details could not be had.
     */
    void onFail(BillingResult billingResult);
}
