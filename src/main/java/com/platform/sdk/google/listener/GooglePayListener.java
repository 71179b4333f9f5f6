/*
 * Callback that receives a payment result as a data string with an integer code.
 */
package com.platform.sdk.google.listener;

public interface GooglePayListener {
   public void onResponse(String data, int code);
}
