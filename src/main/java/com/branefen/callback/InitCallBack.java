package com.branefen.callback;

/** The result of initSDK: code 0 and "CALLBACK_SUCCESS", or -1. */
public interface InitCallBack {
    /**
     * Compare code, not msg, to tell success from failure.
     */
    void callback(int code, String msg);
}
