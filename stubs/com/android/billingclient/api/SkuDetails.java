// Stand-in for Play Billing's SkuDetails: a product's store listing read from its JSON (productId,
// type, price, price_currency_code, price_amount_micros, subscriptionPeriod, freeTrialPeriod,
// introductoryPrice, introductoryPriceAmountMicros, introductoryPricePeriod, introductoryPriceCycles).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality here is object identity, since no equals is overridden, unlike Play Billing's
 * SkuDetails, which treats two details with the same original JSON as equal.
 */
public class SkuDetails {

    private final String mOriginalJson;
    private final JSONObject mJson;

    public SkuDetails(String json) throws JSONException {
        mOriginalJson = json;
        mJson = new JSONObject(json);
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getType() {
        return mJson.optString("type");
    }

    public String getPrice() {
        return mJson.optString("price");
    }

    public String getPriceCurrencyCode() {
        return mJson.optString("price_currency_code");
    }

    public long getPriceAmountMicros() {
        return mJson.optLong("price_amount_micros");
    }

    public String getSubscriptionPeriod() {
        return mJson.optString("subscriptionPeriod");
    }

    public String getFreeTrialPeriod() {
        return mJson.optString("freeTrialPeriod");
    }

    public String getIntroductoryPrice() {
        return mJson.optString("introductoryPrice");
    }

    public long getIntroductoryPriceAmountMicros() {
        return mJson.optLong("introductoryPriceAmountMicros");
    }

    public String getIntroductoryPricePeriod() {
        return mJson.optString("introductoryPricePeriod");
    }

    public int getIntroductoryPriceCycles() {
        return mJson.optInt("introductoryPriceCycles");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
