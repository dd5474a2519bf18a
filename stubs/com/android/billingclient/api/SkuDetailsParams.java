// Stand-in for Play Billing's SkuDetailsParams: the sku type and skus a details query asks for.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    private String mSkuType;
    private List<String> mSkusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Package-private in this stub, so only BillingClient reads it; Play Billing's getSkuType is
     * public.
     */
    String getSkuType() {
        return mSkuType;
    }

    public List<String> getSkusList() {
        return mSkusList;
    }

    public static final class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setType(String skuType) {
            mParams.mSkuType = skuType;
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            mParams.mSkusList = skusList;
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
