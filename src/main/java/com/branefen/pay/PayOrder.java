package com.branefen.pay;

/**
 * An order handed to a pay call and back to its PayCallBack.
 */
public class PayOrder {
}
