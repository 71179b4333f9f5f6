/*
 * Stand-in for Aliyun SLS's user info (see SLSAndroid).
 */
package com.aliyun.sls.android.core.configuration;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    public String uid;
    public String channel;
    public final Map<String, String> ext = new HashMap<>();

    public void addExt(String key, String value) {
        ext.put(key, value);
    }
}
