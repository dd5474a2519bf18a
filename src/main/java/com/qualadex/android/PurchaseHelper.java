/*
 * Turns a Google Play purchase into a stored receipt for a matching purchase order, and maps
 * purchase order type names to Play Billing SKU types. processPurchase drives the flow: it filters
 * the purchase, checks its signature through verifyPurchase, matches it to an order by product ID,
 * then calls savePurchaseReceipt and acknowledges it. savePurchaseReceipt builds and saves the
 * receipt, sends a purchase analytics event, and starts a receipt upload. Any verification failure
 * is also reported to analytics.
 */
package com.qualadex.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

public class PurchaseHelper {
    /**
     * Only the two exact names below are mapped; any other name, including a different case or
     * spacing, returns null.
     */
    @Nullable
    public static String getBillingType(String purchaseOrderTypeName) {
        String billingType;
        // A switch on a String throws NullPointerException when the value is null, so callers must
        // pass a non-null name.
        switch (purchaseOrderTypeName) {
            case "Tiered Pricing":
                billingType = BillingClient.SkuType.INAPP;
                break;
            case "Subscription":
                billingType = BillingClient.SkuType.SUBS;
                break;
            default:
                billingType = null;
                break;
        }
        Debug.v(billingType);
        return billingType;
    }

    /**
     * Returns true only when the purchase passes every filter, verifies, and matches an available
     * order; the receipt has been saved by then, but acknowledgement may still be in progress.
     */
    public static boolean processPurchase(@NonNull Context context, BillingClient billingClient, @NonNull Purchase purchase,
                                          @NonNull ArrayList<PurchaseOrderAsset> availablePurchaseOrders,
                                          @Nullable Bundle analyticsBundle, boolean checkAcknowledged) {
        PurchaseOrderAsset purchaseOrder = null;

        // Skip pending purchases and, if enabled, purchases that are already acknowledged
        Debug.v("Process purchase: %s", purchase);
        // With checkAcknowledged false, acknowledged purchases are processed again, so the receipt
        // is saved and analytics are tracked a second time.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING &&
                !(checkAcknowledged && purchase.isAcknowledged())) {
            // Verify purchase
            if (!verifyPurchase(context, purchase)) {
                return false;
            }

            // Find matching purchase order asset
            for (PurchaseOrderAsset purchaseOrderAsset : availablePurchaseOrders) {
                // The first order whose non-empty Google product ID equals the purchase SKU wins,
                // so later orders with the same ID are never used.
                if (!TextUtils.isEmpty(purchaseOrderAsset.getGoogleProductId()) && purchaseOrderAsset.getGoogleProductId().equals(purchase.getSku())) {
                    purchaseOrder = purchaseOrderAsset;
                    break;
                }
            }
            // The receipt is saved and uploaded before acknowledgement is requested, and this
            // happens even when no billing client is passed in.
            if (purchaseOrder != null) {
                // Save PurchaseReceiptAsset and track purchase completed
                savePurchaseReceipt(context, purchaseOrder, purchase, analyticsBundle);
                if (billingClient != null) { // Only if client is available, acknowledge purchase
                    // Acknowledge purchase
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // The call is asynchronous and the callback ignores the BillingResult, so an
                    // acknowledgement failure is neither logged nor reflected in the return value.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            billingResult -> {
                            });
                }
                return true;
            }
        }
        // Reached for pending purchases, for skipped acknowledged ones, and when no available
        // order has a matching product ID.
        return false;
    }

    /**
     * Price and currency come from the order's SkuDetails rather than the Purchase; without
     * SkuDetails the receipt records a price of 0 in the device locale's currency.
     */
    private static void savePurchaseReceipt(@NonNull Context context, @NonNull PurchaseOrderAsset purchaseOrderAsset, @NonNull Purchase purchase, @Nullable Bundle analyticsBundle) {
        Debug.v("purchaseOrder: %s; purchase: %s", purchaseOrderAsset, purchase);

        // Get price details for receipt
        SkuDetails skuDetails = purchaseOrderAsset.getSkuDetails();
        // The default locale's currency is a fallback that is replaced whenever SkuDetails
        // supplies a non-empty currency code.
        String purchasedCurrency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        double purchasedPrice = 0;
        if (skuDetails != null) {
            if (!TextUtils.isEmpty(skuDetails.getPriceCurrencyCode())) {
                purchasedCurrency = skuDetails.getPriceCurrencyCode();
            }
            // SkuDetails.getPrice is a formatted display string, so it is parsed to a number here.
            purchasedPrice = Utils.convertPriceStringToDouble(skuDetails.getPrice());
        }

        // Create and save purchase receipt asset
        PurchaseReceiptAsset asset = new PurchaseReceiptAsset();
        asset.setPurchaseOrderId(purchaseOrderAsset.getId());
        asset.setPlatformReceipt(purchase.getOrderId());
        asset.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
        asset.setPaymentMethod(context.getString(R.string.api_purchase_receipt_payment_method_google_play));
        asset.setPurchasedPrice(purchasedPrice);
        asset.setPurchasedCurrency(purchasedCurrency);
        asset.setSubscriptionData(purchase.getPurchaseToken());
        asset.setPurchasedAt(purchase.getPurchaseTime());
        // The receipt is stored locally first, so the upload at the end of this method can pick it
        // up.
        AssetHelper.saveState(context, asset);

        // Track purchase completed
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(context.getString(R.string.property_platform), asset.getPlatform());
        eventProperties.put(context.getString(R.string.property_payment_method), asset.getPaymentMethod());
        eventProperties.put(context.getString(R.string.property_purchase_order_name), purchaseOrderAsset.getName());
        eventProperties.put(context.getString(R.string.property_product_id), purchaseOrderAsset.getGoogleProductId());
        eventProperties.put(context.getString(R.string.property_order_id), asset.getPlatformReceipt());
        eventProperties.put(context.getString(R.string.property_price), String.valueOf(purchasedPrice));
        eventProperties.put(context.getString(R.string.property_currency), purchasedCurrency);
        eventProperties.put(context.getString(R.string.property_purchase_token), purchase.getPurchaseToken());
        eventProperties.put(context.getString(R.string.property_purchased_at), Utils.formatCalendarAsISO8601(DateUtils.toCalendar(new Date(purchase.getPurchaseTime())), true, false));
        if (analyticsBundle != null) {
            // Bundle.get returns null for a missing key, and String.valueOf turns that into the
            // text "null" rather than leaving the property out.
            eventProperties.put(context.getString(R.string.property_purchase_screen), String.valueOf(analyticsBundle.get(context.getString(R.string.property_purchase_screen))));
            eventProperties.put(context.getString(R.string.property_benefit_viewed), String.valueOf(analyticsBundle.get(context.getString(R.string.property_benefit_viewed))));
            // The destination and resource ID properties are read from the bundle's source type
            // and source value keys, not from keys with the same names.
            eventProperties.put(context.getString(R.string.property_destination), String.valueOf(analyticsBundle.get(context.getString(R.string.property_source_type))));
            eventProperties.put(context.getString(R.string.property_resource_id), String.valueOf(analyticsBundle.get(context.getString(R.string.property_source_value))));
        }
        // Revenue is passed in hundredths of the unit, for example 4.99 becomes 499; the long cast
        // drops any fraction left over.
        Analytics.getInstance().trackPurchase((long) (purchasedPrice * 100.0), eventProperties);

        // Sync receipt
        SyncUtils.uploadPurchaseReceipts(context);
    }

    /**
     * Starts as verified and stays so when no public key is configured; only a false result or an
     * exception from Security.verifyPurchase makes it fail.
     */
    private static boolean verifyPurchase(@NonNull Context context, @NonNull Purchase purchase) {
        Debug.v();
        boolean verified = true;

        // Setup analytics for verification errors
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(context.getString(R.string.property_purchase_signature), purchase.getSignature());
        eventProperties.put(context.getString(R.string.property_purchase_json), purchase.getOriginalJson());

        // Find configured encoded public key
        String base64EncodedPublicKey = AssetHelper.loadProductVar(context, context.getString(R.string.base_64_encoded_public_key), null);
        // With an empty or missing key the signature is not checked at all, and the purchase is
        // treated as verified.
        if (!TextUtils.isEmpty(base64EncodedPublicKey)) {
            // Verify the purchase signature with the encoded public key
            try {
                verified = Security.verifyPurchase(base64EncodedPublicKey, purchase.getOriginalJson(), purchase.getSignature());
            } catch (Exception exception) {
                // The exception text is added as the reason, so this path sends two events: the
                // exception event here and the failure event below.
                Debug.v("Unable to verify purchase: %s", exception);
                eventProperties.put(context.getString(R.string.property_reason), exception.toString());
                Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_verification_exception, eventProperties);
                verified = false;
            }
        }
        if (!verified) {
            // The event carries the raw signature and original JSON, so the failed purchase can be
            // inspected later.
            Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_verification_failed, eventProperties);
        }
        Debug.v("verified: %b", verified);
        return verified;
    }
}
