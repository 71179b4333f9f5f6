package com.branefen.http;

/**
 * Request parameters of the account SDK: com.bt.http's, plus the signature added last.
 */
public class HttpParams extends com.bt.http.HttpParams {
    /**
     * Call after getSign, which covers every parameter present when it runs.
     */
    public void addSign(String name, String sign) {
        put(name, sign);
    }
}
