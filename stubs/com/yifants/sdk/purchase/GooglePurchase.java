/*
 * Stand-in for the publisher's purchase helper's GooglePurchase: a purchase as verification
 * reports it.
 */
package com.yifants.sdk.purchase;

public class GooglePurchase {

    private final String productId;
    private final String priceCurrencyCode;
    private final String orderId;
    private final int billingResponse;

    GooglePurchase(String productId, String priceCurrencyCode, String orderId, int billingResponse) {
        this.productId = productId;
        this.priceCurrencyCode = priceCurrencyCode;
        this.orderId = orderId;
        this.billingResponse = billingResponse;
    }

    public String getProductId() {
        return productId;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPurchaseType() {
        return "inapp";
    }

    public String getOrderId() {
        return orderId;
    }

    public int getBillingResponse() {
        return billingResponse;
    }
}
