package com.veldedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yifants.sdk.purchase.GoogleBillingUtil;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Checks in-app purchase prices and results and CD key queries and activations. A purchase answers
 * unpaid unless GoogleBillingUtil.markNextPurchasePaid is called first.
 */
public class PurchaseCdKeyTest extends PluginTestBase {

    /**
     * InitIAP takes a JSON array of product ids, and idle lets the price query finish before
     * prices are read.
     */
    private static void initIap(String skus) {
        MainActivity.InitIAP(skus);
        idle();
    }

    @Test
    public void pricesComeFromTheStoreAndPurchasesAnswerUnpaid() {
        initIap("[\"NoAds\",\"NoAds2\"]");
        assertEquals("USD 1.99", MainActivity.GetPriceById("NoAds"));
        assertEquals(1, MainActivity.GetPriceAmountMicrosById("NoAds"));
        // A product missing from the list gives an empty price and 0 micros.
        assertEquals("", MainActivity.GetPriceById("Gems100"));
        assertEquals(0, MainActivity.GetPriceAmountMicrosById("Gems100"));

        MainActivity.PurchaseInApp("NoAds");
        idle();
        // A listed product that is not paid ends as "cancel"; an unlisted one fails with
        // "Failed:4" and no completion is sent.
        assertEquals("cancel", lastMessage("OnPurchaseFailed"));
        MainActivity.PurchaseInApp("Gems100");
        idle();
        assertEquals("Failed:4", lastMessage("OnPurchaseFailed"));
        assertNull(lastMessage("OnPurchaseCompleted"));
    }

    @Test
    public void aPaidPurchaseCompletesAndVerifies() throws Exception {
        initIap("[\"NoAds\"]");
        // Must come before the purchase call to make that purchase paid.
        GoogleBillingUtil.markNextPurchasePaid();
        MainActivity.PurchaseInApp("NoAds");
        idle();
        assertEquals("NoAds", lastMessage("OnPurchaseCompleted"));
        JSONObject verified = new JSONObject(lastMessage("OnPurchaseVerifyFinish"));
        assertEquals("0", verified.getString("purchase_state"));
        assertEquals("1", verified.getString("price"));
        assertEquals("USD", verified.getString("priceCurrencyCode"));
    }

    @Test
    public void skuTextThatIsNotJsonKeepsThePreviousList() {
        initIap("[\"NoAds2\"]");
        // Text that is not JSON leaves the earlier list in place, so NoAds2 keeps its price and
        // NoAds, never listed, stays empty.
        initIap("not json");
        assertEquals("USD 4.99", MainActivity.GetPriceById("NoAds2"));
        assertEquals("", MainActivity.GetPriceById("NoAds"));
    }

    @Test
    public void cdKeysAreQueriedAndActivatedOncePerUser() throws Exception {
        MainActivity.QueryCdKey("WELCOME2026");
        idle();
        JSONObject found = new JSONObject(lastMessage("OnQueryCdKeyFinish"));
        assertEquals("0", found.getString("errorCode"));
        assertEquals("gems:100", found.getString("content"));
        MainActivity.QueryCdKey("NOSUCHCODE");
        idle();
        assertEquals("{\"errorCode\":\"404\"}", lastMessage("OnQueryCdKeyFinish"));

        // A user id made from nanoTime makes the first activation new for that user; the second,
        // for the same user and key, is refused with "409".
        String user = "player-" + System.nanoTime();
        MainActivity.ActivateCdKey(user, "WELCOME2026");
        idle();
        assertEquals("0", new JSONObject(lastMessage("OnActivateCdKey")).getString("errorCode"));
        MainActivity.ActivateCdKey(user, "WELCOME2026");
        idle();
        assertEquals("409", new JSONObject(lastMessage("OnActivateCdKey")).getString("errorCode"));
    }
}
