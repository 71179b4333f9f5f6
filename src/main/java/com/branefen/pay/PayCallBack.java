/*
 * Receives a payment outcome: callBack gets PAY_SUCCESS, PAY_CANCEL or PAY_FAIL together with the
 * related PayOrder.
 */
package com.branefen.pay;

public interface PayCallBack {
    @SuppressWarnings("unused")
    int PAY_SUCCESS = 0;
    @SuppressWarnings("unused")
    int PAY_CANCEL = 1;
    @SuppressWarnings("unused")
    int PAY_FAIL = 2;
    void callBack(int resultCode, PayOrder payOrder);
}
