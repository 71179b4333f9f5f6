package com.google.android.gms.billing.listener;

import com.google.android.gms.billing.bean.GoogleIssusResult;

/** Told of each purchase found unfinished at start and settled again. */
public interface GoogleIssusListener {
    /**
     * Called once for each purchase settled again.
     */
    void onSuccess(GoogleIssusResult result);
}
