/*
 * Plain mutable holder of one order row, a field per DJOrder column from id to ProductPrice, read
 * and written through getters and setters with no checks, so fields stay null or 0 until set.
 */
package com.platform.main.sdk.bean;

/**
 * One single-player order kept until the server settles it.
 */
public class OrderBean {
    private int id;
    private int count;
    private String orderId;
    private String payType;
    private String productId;
    /**
     * The price is kept as text, matching its column type, so no number parsing or rounding
     * happens here.
     */
    private String productPrice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }
}
