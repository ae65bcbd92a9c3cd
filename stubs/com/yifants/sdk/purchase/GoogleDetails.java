/*
 * Stand-in for the publisher's purchase helper's GoogleDetails: one product the store found.
 */
package com.yifants.sdk.purchase;

import com.android.billingclient.api.ProductDetails;

public class GoogleDetails {

    private final ProductDetails details;

    GoogleDetails(ProductDetails details) {
        this.details = details;
    }

    @Override
    public String toString() {
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        return details.getProductId() + " " + offer.getPriceAmountMicros() + " " + offer.getPriceCurrencyCode();
    }
}
