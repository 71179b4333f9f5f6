package com.fennovio.http;

import okhttp3.Callback;

/** The pay SDK's requests, made through com.bt.http.HttpClient. */
public class HttpClient {
    /**
     * A copy of com.bt's value taken when this class loads; later changes there are not seen here.
     */
    public static int NET_TIMEOUT = com.bt.http.HttpClient.NET_TIMEOUT;
    private static HttpClient instance;

    public static synchronized HttpClient defaultClient() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Sends no extra parameters.
     */
    public void httpGet(String url, Callback callback) {
        com.bt.http.HttpClient.defaultClient().httpGet(url, null, callback);
    }

    /** A form POST whose answer reaches the callback on the main thread. */
    public void httpPost(String url, HttpParams params, HttpCallback callback) {
        com.bt.http.HttpClient.defaultClient().httpPostInMainThread(url, params, callback);
    }
}
