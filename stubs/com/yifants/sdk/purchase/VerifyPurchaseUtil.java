/*
 * Stand-in for the publisher's purchase verification helper (its server is not rebuilt here): a
 * purchase verifies when the billing stand-in completed its order. The listener is called on the
 * main looper.
 */
package com.yifants.sdk.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

public class VerifyPurchaseUtil {

    private static final VerifyPurchaseUtil INSTANCE = new VerifyPurchaseUtil();
    private int maxVerifyTime;
    private OnVerifyPurchaseListener listener;

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);

        void onVerifyError(int code, GooglePurchase purchase);
    }

    public static VerifyPurchaseUtil getInstance() {
        return INSTANCE;
    }

    public VerifyPurchaseUtil setMaxVerifyTime(int seconds) {
        maxVerifyTime = seconds;
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        this.listener = listener;
        return this;
    }

    public VerifyPurchaseUtil build(Activity activity) {
        return this;
    }

    public void verifyPurchase(int code, Purchase purchase, String extra) {
        GoogleBillingUtil billing = GoogleBillingUtil.getInstance();
        String sku = purchase.getProducts().get(0);
        ProductDetails details = billing.getProductDetails(sku);
        GooglePurchase verified = new GooglePurchase(sku,
                details == null ? "" : details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(),
                purchase.getOrderId(), code);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (billing.isCompleted(purchase.getOrderId())) {
                listener.onVerifyFinish(verified);
            } else {
                listener.onVerifyError(code, verified);
            }
        });
    }
}
