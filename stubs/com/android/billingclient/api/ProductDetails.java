/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here); see BillingClient.
 */
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String productType, String currency) {
        this.productId = productId;
        this.productType = productType;
        this.offer = new OneTimePurchaseOfferDetails(currency);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Given even for subscriptions, where Play Billing gives null; it holds only a currency.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + ", " + productType + ", " + offer.currency + "}";
    }

    public static class OneTimePurchaseOfferDetails {
        private final String currency;

        OneTimePurchaseOfferDetails(String currency) {
            this.currency = currency;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }
}
