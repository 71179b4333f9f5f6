/*
 * Callback interface for initialization: one method receives a result string and an int.
 */
package com.platform.sdk.google.listener;

/**
 * Google初始化监听
 */
public interface GoogleInitListener {
    public void onResponse(String result, int errorMsg);
}
