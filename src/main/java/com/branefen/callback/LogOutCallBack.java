package com.branefen.callback;

/** Told once a logout is done. */
public interface LogOutCallBack {
    /**
     * Takes no arguments; it signals only that logout has finished.
     */
    void callback();
}
