package com.fennovio.callback;

/** The result of the bind screen: 0 bound or nothing to bind, negative otherwise. */
public interface BindCallBack {
    /**
     * Zero does not say whether a binding actually happened.
     */
    void callback(int code, String msg);
}
