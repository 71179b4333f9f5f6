package com.google.android.gms.billing.listener;

import com.google.android.gms.billing.bean.GoogleConsumeResult;

/** Told how consuming a purchase ended. */
public interface GoogleConsumeListener {
    void onSuccess(GoogleConsumeResult result);

    /**
     * Gets the failing response code and message of the consume.
     */
    void onFailed(GoogleConsumeResult result);
}
