/*
 * Callback interface that delivers an MSDKOrderResult through its single onResponse method.
 */
package com.platform.sdk.google.listener;

import com.platform.sdk.google.bean.MSDKOrderResult;

/**
 * GooglePlay订单监听
 */
public interface MSDKCreateOrderListener {
    public void onResponse(MSDKOrderResult result);
}
