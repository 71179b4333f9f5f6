/*
 * Describes one purchase as a plain bean: product, billing type, product type, server, amount and
 * a free string for the game's own data.
 */
package com.fennovio.bean;

/**
 * One purchase: the product, its billing type, the game server, the amount and the game's own data.
 */
public class PayInfo {
    private String productId = "";
    /**
     * Starts as "inapp" and has no setter, so every PayInfo keeps that billing type.
     */
    private String skuType = "inapp";
    private String productType = "";
    private String serverId = "";
    /**
     * A double, so amounts such as 0.1 are binary approximations; it is 0 until set.
     */
    private double amount;
    private String ext = "";

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
