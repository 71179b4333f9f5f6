package com.google.android.gms.billing.bean;

import android.app.Activity;
import android.content.Context;

/**
 * What the billing SDK keeps per product between runs (its developer payload, its product type),
 * in the app's preferences.
 */
public class GoogleBillingData {
    private static final String PREFS = "google_billing_data";

    public void save(Activity activity, String key, String value) {
        // apply() writes in the background; the new value is read back at once from memory.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The kept value, "" when there is none. */
    public String read(Activity activity, String key) {
        // A value saved as "" reads back the same as a missing key.
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public void remove(Activity activity, String key) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
