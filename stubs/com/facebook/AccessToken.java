/*
 * Stand-in for the Facebook SDK's access token (see FacebookSdk).
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;

    /**
     * Only a token; Facebook's also requires user ids.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }
}
