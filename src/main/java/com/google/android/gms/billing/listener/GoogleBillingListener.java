package com.google.android.gms.billing.listener;

import com.google.android.gms.billing.bean.GoogleBillingResult;

/** Told how a purchase flow ended. */
public interface GoogleBillingListener {
    void onSuccess(GoogleBillingResult result);

    /**
     * Gets the failing response code and message, as onSuccess gets them.
     */
    void onFailed(GoogleBillingResult result);
}
