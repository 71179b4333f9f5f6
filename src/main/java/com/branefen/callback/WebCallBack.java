package com.branefen.callback;

/** Told when an SDK web screen closes: status 0. */
public interface WebCallBack {
    /**
     * Called on closing only, so status carries no other result.
     */
    void callback(int status);
}
