package com.fennovio.http;

/** Result of a request: code 0 with the body on success, -1 on failure. */
public interface HttpCallback extends com.bt.http.HttpCallback {
}
