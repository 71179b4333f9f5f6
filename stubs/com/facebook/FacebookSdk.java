/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): it signs in one stand-in
 * user, whose token is set here.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    /** The stand-in user's access token. */
    public static String standInUserToken = "fb-standin-user";
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
