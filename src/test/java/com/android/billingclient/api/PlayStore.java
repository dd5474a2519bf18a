package com.android.billingclient.api;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The tests' side of the billing stand-in: the products it lists and the purchases it holds, as a
 * store where the user has paid answers.
 */
public class PlayStore {

    public static void list(String skuDetailsJson) throws JSONException {
        BillingClient.sSkuDetails.add(new SkuDetails(skuDetailsJson));
    }

    /** A purchase held, without a signature (the app has no key to check one with). */
    public static void hold(String skuType, String purchaseJson) throws JSONException {
        BillingClient.sPurchases.computeIfAbsent(skuType, type -> new ArrayList<>()).add(new Purchase(purchaseJson, ""));
    }

    public static void clear() {
        BillingClient.sSkuDetails.clear();
        BillingClient.sPurchases.clear();
    }
}
