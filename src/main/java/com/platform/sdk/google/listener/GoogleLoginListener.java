/*
 * Callback interface that delivers a GoogleLoginResult through its single onResponse method.
 */
package com.platform.sdk.google.listener;

import com.platform.sdk.google.bean.GoogleLoginResult;

/**
 * Google登录监听
 *
 */
public interface GoogleLoginListener {
    public void onResponse(GoogleLoginResult result);
}
