// Stand-in for Play Billing's BillingClient (the SkuDetails-era API the app calls). It answers as a
// store where nothing is paid: setup OK, no purchases, no history, no product details, and every
// billing flow ends USER_CANCELED without a purchase. Results come on the main thread.
// Only tests fill the store, through the package-private sPurchases and sSkuDetails.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** Test-only: the purchases the store holds, by sku type. Main code never fills it. */
    static final Map<String, List<Purchase>> sPurchases = new HashMap<>();
    /** Test-only: the product details the store lists. Main code never fills it. */
    static final List<SkuDetails> sSkuDetails = new ArrayList<>();

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mMainHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result().getResponseCode(), mReady ? held(skuType) : new ArrayList<>());
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : held(skuType)) {
            records.add(new PurchaseHistoryRecord(purchase.getSku()));
        }
        mMainHandler.post(() -> listener.onPurchaseHistoryResponse(result(), records));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        for (SkuDetails skuDetails : sSkuDetails) {
            if (skuDetails.getType().equals(params.getSkuType()) && params.getSkusList().contains(skuDetails.getSku())) {
                list.add(skuDetails);
            }
        }
        mMainHandler.post(() -> listener.onSkuDetailsResponse(result(), list));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result()));
    }

    /** The flow never sells: the listener gets USER_CANCELED and no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (mReady) {
            mMainHandler.post(() -> mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return result();
    }

    private BillingResult result() {
        return new BillingResult(mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static List<Purchase> held(String skuType) {
        List<Purchase> purchases = sPurchases.get(skuType);
        return purchases != null ? new ArrayList<>(purchases) : new ArrayList<>();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
