// Stand-in for Play Billing's PurchaseHistoryRecord: a product bought before.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {

    private final String mSku;

    PurchaseHistoryRecord(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
