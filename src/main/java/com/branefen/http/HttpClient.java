package com.branefen.http;

import android.content.Context;

import java.io.File;

/**
 * The account SDK's requests, made through com.bt.http.HttpClient.
 */
public class HttpClient {
    /**
     * Copied once when the class loads, so a later change to either field does not reach the
     * other.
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
     * A GET whose answer reaches the callback on the main thread.
     */
    public void httpGet(Context context, String url, HttpParams params, HttpCallback callback) {
        com.bt.http.HttpClient.defaultClient().httpGetInMainThread(url, params, callback);
    }

    /**
     * Saves the body of url as dir/name; the callback gets 0 once it is written, -1 otherwise.
     */
    public void downLoadFile(String url, HttpParams params, String dir, String name, HttpCallback callback) {
        // For example, dir /cache/img and name a.png give /cache/img/a.png.
        com.bt.http.HttpClient.defaultClient().download(url, params, dir + File.separator + name, callback);
    }
}
