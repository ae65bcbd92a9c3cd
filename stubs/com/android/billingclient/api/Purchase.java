/*
 * Stand-in for Google Play Billing's Purchase (billing is not rebuilt here).
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    /**
     * Play Billing keeps this constant as Purchase.PurchaseState.PURCHASED, which is also 1.
     */
    public static final int PURCHASED = 1;

    private final List<String> products;
    private final String orderId;
    private final int purchaseState;

    public Purchase(List<String> products, String orderId, int purchaseState) {
        this.products = products;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
