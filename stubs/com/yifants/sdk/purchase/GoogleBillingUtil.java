/*
 * Stand-in for the publisher's purchase helper over Google Play Billing (billing is not rebuilt
 * here). build connects and looks the in-app SKUs up in the stand-in store's catalogue,
 * store_catalogue.json beside this file (SKU to price in micros and currency). Every purchase
 * answers unpaid: cancelled for a SKU the store found, failed for any other. Only a test's own
 * call to markNextPurchasePaid makes the next purchase paid. Listeners are called on the main
 * looper.
 */
package com.yifants.sdk.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleBillingUtil {

    private static final int OK = 0;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final GoogleBillingUtil INSTANCE = new GoogleBillingUtil();
    private static boolean nextPurchasePaid;
    private static int orderCount;

    private final Map<String, ProductDetails> productDetails = new HashMap<>();
    private final Map<String, Integer> orderStates = new HashMap<>();
    private boolean debug;
    private VerifyPurchaseUtil autoVerify;
    private String[] inAppSKUS = new String[0];
    private String[] subsSKUS;
    private boolean autoConsume;
    private OnStartSetupFinishedListener setupListener;
    private OnQueryFinishedListener queryListener;
    private OnQueryUnConsumeOrderListener unConsumeListener;
    private OnPurchaseFinishedListener purchaseListener;
    private OnConsumeFinishedListener consumeListener;
    private OnQueryHistoryQurchaseListener historyListener;
    private OnQueryPurchasesAsyncListener purchasesAsyncListener;

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String jsonSkuDetails, List<GoogleDetails> skuDetailsList);

        void onQueryFail(int responseCode, String message, List<GoogleDetails> skuDetailsList);

        void onQueryError();
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> purchases);

        void onQueryUnConsumeFail(int responseCode, String message);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchasePending(int responseCode, Purchase purchase);

        void onPurchaseCanceled();

        void onPurchaseFailed(int responseCode);

        void onPurchaseError(String message);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int responseCode, String error);

        void onRepeatConsume(String errorMsg);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String purchasesJson, int responseCode, List<Purchase> historyPurchases);
    }

    public interface OnQueryPurchasesAsyncListener {
        void onQueryPurchasesAsyncCallback(String purchasesJson, List<Purchase> purchases);
    }

    public static GoogleBillingUtil getInstance() {
        return INSTANCE;
    }

    /** For tests only: makes the next purchase paid, as a buyer who pays would. */
    public static void markNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    public GoogleBillingUtil setDebugAble(boolean debug) {
        this.debug = debug;
        return this;
    }

    public GoogleBillingUtil setAutoVerifyPurchase(VerifyPurchaseUtil verifyPurchaseUtil) {
        autoVerify = verifyPurchaseUtil;
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] skus) {
        inAppSKUS = skus;
        return this;
    }

    public GoogleBillingUtil setSubsSKUS(String[] skus) {
        subsSKUS = skus;
        return this;
    }

    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsume) {
        this.autoConsume = autoConsume;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        setupListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        queryListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
        unConsumeListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        purchaseListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        consumeListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener listener) {
        historyListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener listener) {
        purchasesAsyncListener = listener;
        return this;
    }

    public GoogleBillingUtil build(Activity activity) {
        post(() -> {
            setupListener.onSetupSuccess();
            try (InputStream in = GoogleBillingUtil.class.getResourceAsStream("store_catalogue.json")) {
                JSONObject catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                JSONArray found = new JSONArray();
                List<GoogleDetails> list = new ArrayList<>();
                productDetails.clear();
                for (String sku : inAppSKUS) {
                    JSONObject product = catalogue.optJSONObject(sku);
                    if (product != null) {
                        ProductDetails details = new ProductDetails(sku, product.getLong("price_micros"),
                                product.getString("currency"));
                        productDetails.put(sku, details);
                        list.add(new GoogleDetails(details));
                        found.put(new JSONObject(product.toString()).put("productId", sku));
                    }
                }
                queryListener.onQuerySuccess(found.toString(), list);
            } catch (Exception e) {
                queryListener.onQueryError();
            }
        });
        return this;
    }

    public ProductDetails getProductDetails(String sku) {
        return productDetails.get(sku);
    }

    public void purchaseInApp(Activity activity, String sku) {
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        post(() -> {
            if (!productDetails.containsKey(sku)) {
                purchaseListener.onPurchaseFailed(ITEM_UNAVAILABLE);
            } else if (!paid) {
                purchaseListener.onPurchaseCanceled();
            } else {
                String orderId = "GPA.0000-" + (++orderCount);
                Purchase purchase = new Purchase(Collections.singletonList(sku), orderId, Purchase.PURCHASED);
                orderStates.put(orderId, Purchase.PURCHASED);
                purchaseListener.onPurchaseCompleted(OK, purchase);
                if (autoVerify != null) {
                    autoVerify.verifyPurchase(OK, purchase, "");
                }
                if (autoConsume) {
                    consumeListener.onConsumeSuccess("token-" + orderId);
                }
            }
        });
    }

    public void updateStatus(String orderId, int state) {
        orderStates.put(orderId, state);
    }

    boolean isCompleted(String orderId) {
        return orderStates.containsKey(orderId);
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
