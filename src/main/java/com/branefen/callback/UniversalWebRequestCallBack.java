package com.branefen.callback;

import org.json.JSONObject;

/** The server's JSON answer to a universal web request, or {"errornu":"1"}. */
public interface UniversalWebRequestCallBack {
    /**
     * Check errornu before reading other keys, since failure carries only that.
     */
    void callback(JSONObject result);
}
