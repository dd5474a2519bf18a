/*
 * Runs an in-app upgrade screen on the Play Billing Library. It connects a billing client on
 * create, looks up store details for each order in mPurchaseOrderAssets, launches the purchase
 * flow from a buy button, and sends each billing response to analytics. The fragment is both the
 * connection listener and the purchase listener. A successful connection triggers getProductInfos,
 * whose asynchronous queries end in the subclass hook onPurchaseInfoReady. Purchase results arrive
 * in onPurchasesUpdated, which hands them to PurchaseHelper and then reloads or closes the host
 * activity.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public abstract class BaseUpgradeFragment extends BaseFragment implements BillingClientStateListener, PurchasesUpdatedListener {

    static final String ARGS_PURCHASE_ORDER = "args_purchase_order";

    /**
     * Shared by every billing step here: getProductInfos attaches SkuDetails and intro-pricing
     * flags, checkActiveSubscriptions attaches receipts, and onPurchasesUpdated passes the whole
     * list to PurchaseHelper.processPurchase. While it is empty, getProductInfos returns at once,
     * so subclasses must fill it before the connection succeeds or call getProductInfos again.
     */
    ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets = new ArrayList<>();
    /**
     * Built in onCreate and ended in onDestroy; every query and purchase flow goes through this
     * one client.
     */
    BillingClient mBillingClient;
    /**
     * Counts attempts made by reconnectClient and is never lowered, so at most two reconnects
     * happen over the fragment's life, whether caused by a dropped connection or by a disconnected
     * purchase launch.
     */
    private int mReconnectCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Create a new instance of the Google Play Billing Library's client.
        mBillingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this).build();
        // Connecting is asynchronous; onBillingSetupFinished is called later on this fragment.
        mBillingClient.startConnection(this);

        mTitle = mNavigationItemAsset.getName();
    }

    // Methods to implement View.OnClickListener
    @Override
    public void onClick(final View view) {
        Debug.v(view.getId());
        if (view.getId() == R.id.btn_close) {
            ((BaseActivity) mContext).onBackPressed();
        }
    }

    @Override
    public void updateView(int viewId) {
        // Do nothing
    }

    // Methods to implement interface BillingClientStateListener
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Any other response leaves the orders without SkuDetails, and onPurchaseInfoReady is not
        // called.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) { // The BillingClient is ready. You can query purchases here.
            getProductInfos();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reuses this fragment as listener, so a successful reconnect runs onBillingSetupFinished
        // again and repeats the product lookup.
        reconnectClient(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mBillingClient.endConnection();
    }

    // Our own method for gettingProductInfos
    void getProductInfos() {
        Debug.v("purchaseOrders: %s", mPurchaseOrderAssets);
        // The billing type comes from the subclass's order type name; a null type or an empty
        // order list stops here, and onPurchaseInfoReady is then never called.
        final String billingType = PurchaseHelper.getBillingType(getPurchaseOrderTypeName());
        if (billingType == null || mPurchaseOrderAssets.size() == 0) {
            return;
        }

        // Gather list of all skus, so they can be queried all together
        final ArrayList<String> skuList = new ArrayList<>();
        for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
            final String googleProductId = purchaseOrderAsset.getGoogleProductId();
            // Orders without a product id are left out of the query but still get the type name,
            // and later a placeholder SkuDetails.
            if (!TextUtils.isEmpty(googleProductId)) {
                skuList.add(googleProductId);
            }
            purchaseOrderAsset.setPurchaseOrderTypeName(getPurchaseOrderTypeName());
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                                  .setSkusList(skuList)
                                                  .setType(billingType)
                                                  .build();
        // Each returned SkuDetails goes to the first order with the same product id, so if two
        // orders share an id, only the first gets the real details and the second falls to the
        // placeholder step below.
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            int responseCode = billingResult.getResponseCode();
            Debug.v("Response code: %d", responseCode);
            StringBuilder rawData = new StringBuilder();
            if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                // The query was successful
                for (SkuDetails skuDetails : skuDetailsList) {
                    rawData.append(skuDetails.toString()).append("; ");
                    for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                        if (skuDetails.getSku().equals(purchaseOrderAsset.getGoogleProductId())) {
                            purchaseOrderAsset.setSkuDetails(skuDetails);
                            break;
                        }
                    }
                }
            }

            // Create fake skuDetails in order to still display the product
            for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                // Orders still lacking details, because the query failed, returned null or omitted
                // their id, get a SkuDetails built from a JSON object with just the product id and
                // billing type; a JSONException leaves the order without details, and purchaseItem
                // then ignores it.
                if (purchaseOrderAsset.getSkuDetails() == null) {
                    try {
                        SkuDetails fakeSkuDetails = new SkuDetails("{\"productId\": " + purchaseOrderAsset.getGoogleProductId() + ", \"type\": " + billingType + "}");
                        purchaseOrderAsset.setSkuDetails(fakeSkuDetails);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Track the raw response data so we know what happened
            rawData.append("Response code: ").append(responseCode);
            // The tracked text lists each returned SkuDetails followed by "; " and ends with the
            // response code, so a failed query is tracked as only "Response code: " and the code.
            HashMap<String, String> trackingProperties = new HashMap<>();
            trackingProperties.put(mContext.getString(R.string.property_billing_raw_data), rawData.toString());
            Analytics.getInstance().trackEvent(R.string.event_billing_service_info_response, trackingProperties);
            // Only subscriptions get a second query: any order whose product appears in the
            // purchase history has intro pricing hidden, and onPurchaseInfoReady waits for that
            // query; other types report ready at once.
            if (billingType.equals(BillingClient.SkuType.SUBS)) {
                mBillingClient.queryPurchaseHistoryAsync(billingType, (billingResult1, purchaseHistoryRecordList) -> {
                    // A non-OK history result changes no flags but still reports ready.
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchaseHistoryRecordList.size() != 0) {
                        for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                            for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                                if (purchaseHistoryRecord.getSku().equals(purchaseOrderAsset.getGoogleProductId())) {
                                    purchaseOrderAsset.setHideIntroPricing(true);
                                    break;
                                }
                            }
                        }
                    }
                    onPurchaseInfoReady();
                });
            } else {
                onPurchaseInfoReady();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        Debug.v("responseCode: %d", responseCode);

        // Track the raw data for future reference
        final HashMap<String, String> rawPurchaseProperties = new HashMap<>();
        rawPurchaseProperties.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));
        rawPurchaseProperties.put(mContext.getString(R.string.property_billing_raw_data), purchases != null ? purchases.toString() : "");
        Analytics.getInstance().trackEvent(R.string.event_billing_service_raw_purchase_response, rawPurchaseProperties);

        // Log our purchase response results
        boolean onPurchaseCompleted = false;
        // Valid purchase data starts as false and turns true only when PurchaseHelper accepts a
        // purchase; in the OK case, with several purchases, product and order id keep the last
        // purchase's values.
        final HashMap<String, String> trackingProperties = new HashMap<>();
        trackingProperties.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(false));
        trackingProperties.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));
        switch (responseCode) {
            case BillingResponseCode.OK:
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        trackingProperties.put(mContext.getString(R.string.property_billing_raw_data), purchase.toString());
                        trackingProperties.put(mContext.getString(R.string.property_product_id), purchase.getSku());
                        trackingProperties.put(mContext.getString(R.string.property_order_id), purchase.getOrderId());
                        // One accepted purchase is enough to mark the whole response as completed.
                        if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase, mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false)) {
                            trackingProperties.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                            onPurchaseCompleted = true;
                        }
                    }
                }
                break;
            case BillingResponseCode.USER_CANCELED:
                Debug.v("Purchase Canceled");
                // Check recent purchases in case the canceled response was wrong
                String billingType = PurchaseHelper.getBillingType(getPurchaseOrderTypeName());
                // Synchronous query for purchases of the same billing type as the product lookup.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(billingType);
                if (purchasesResult.getResponseCode() == BillingResponseCode.OK) {
                    List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                    for (Purchase purchase : purchasesList) {
                        //If the time difference between the time the purchase was made and the time right now
                        //is less than 5 minutes then we know the purchase was valid
                        if (System.currentTimeMillis() - purchase.getPurchaseTime() < 300000L) {
                            // For example, a purchase made 120000 ms ago is processed and one made
                            // 400000 ms ago is skipped; accepted ones are also flagged in tracking
                            // as a caught response bug.
                            if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase, mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false)) {
                                trackingProperties.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                                trackingProperties.put(mContext.getString(R.string.property_product_id), purchase.getSku());
                                trackingProperties.put(mContext.getString(R.string.property_order_id), purchase.getOrderId());
                                trackingProperties.put(getString(R.string.property_caught_google_play_response_bug), String.valueOf(true));
                                onPurchaseCompleted = true;
                            }
                        }
                    }
                }
                break;
        }
        // Sent for every response code, including ones with no case above, before
        // onPurchaseCompleted may finish the activity.
        Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_response, trackingProperties);
        if (onPurchaseCompleted) {
            onPurchaseCompleted();
        }
    }

    /**
     * Shows a toast, then reloads through TiersUpgradeActivity.startLoader or finishes the
     * activity; a null mContext skips both, and any other host must be a BaseActivity or the cast
     * throws.
     */
    private void onPurchaseCompleted() {
        if (mContext != null) {
            Toast.makeText(mContext, R.string.purchase_completed, Toast.LENGTH_LONG).show();
            if (mContext instanceof TiersUpgradeActivity) {
                ((TiersUpgradeActivity) mContext).startLoader();
            } else {
                ((BaseActivity) mContext).finish();
            }
        }
    }

    private void reconnectClient(@NonNull BillingClientStateListener billingClientStateListener) {
        // The first two calls start a connection; later calls do nothing and no listener callback
        // fires, so a caller waiting on the listener gets no result.
        if (mReconnectCount < 2) {
            mBillingClient.startConnection(billingClientStateListener);
            mReconnectCount++;
        }
    }

    /**
     * Each legal link is shown only if its view is in the layout and AssetHelper.loadProductVar
     * returns non-empty text; otherwise its visibility stays as the layout sets it. Tapping opens
     * a dialog whose subtitle is that text.
     */
    void setupLegalViews() {
        Debug.v();
        View privacyPolicy = mView.findViewById(R.id.privacy_policy);
        if (privacyPolicy != null) {
            String policy = AssetHelper.loadProductVar(mContext, getString(R.string.privacy_policy), null);
            if (!TextUtils.isEmpty(policy)) {
                privacyPolicy.setVisibility(View.VISIBLE);
                privacyPolicy.setOnClickListener(view -> new CustomDialogFragment.Builder(mContext).setTitle(R.string.privacy_policy_title).setSubTitle(policy).create().show());
            }
        }
        View termsConditions = mView.findViewById(R.id.terms_conditions);
        if (termsConditions != null) {
            String terms = AssetHelper.loadProductVar(mContext, getString(R.string.terms_and_conditions), null);
            if (!TextUtils.isEmpty(terms)) {
                termsConditions.setVisibility(View.VISIBLE);
                termsConditions.setOnClickListener(view -> new CustomDialogFragment.Builder(mContext).setTitle(R.string.terms_conditions).setSubTitle(terms).create().show());
            }
        }
    }

    /**
     * Besides order id and name, every non-null extra of the navigation item is tracked as text
     * under its own key; an extra whose key equals one of those property names overwrites it.
     */
    void trackSelectedPurchaseOrder(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();
        HashMap<String, String> trackingProperties = new HashMap<>();
        trackingProperties.put(getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        trackingProperties.put(getString(R.string.property_purchase_order_name), purchaseOrderAsset.getName());
        Bundle bundle = mNavigationItemAsset.getExtraBundle();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    trackingProperties.put(key, value.toString());
                }
            }
        }
        Analytics.getInstance().trackEvent(R.string.event_selected_subscription_type, trackingProperties);
    }

    /**
     * Gives an empty PurchaseReceiptAsset to each order whose product id matches a subscription
     * the client reports; nothing changes unless the synchronous query returns OK.
     */
    void checkActiveSubscriptions() {
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

        if (purchasesResult.getResponseCode() == BillingResponseCode.OK && purchasesResult.getPurchasesList() != null) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                for (PurchaseOrderAsset asset : mPurchaseOrderAssets) {
                    if (asset.getGoogleProductId().equals(purchase.getSku())) {
                        asset.setPurchaseReceipt(new PurchaseReceiptAsset());
                        break;
                    }
                }
            }
        }
    }

    void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        onBuyButtonClick(purchaseOrderAsset, null);
    }

    /**
     * Both analytics events are sent after the launch attempt, whatever its result; allowing one
     * reconnect lets a disconnected client retry the launch once.
     */
    void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset, @Nullable PurchaseOrderAsset oldPurchaseOrderAsset) {
        Debug.v(purchaseOrderAsset);
        final Activity activity = getLifecycleActivity();
        purchaseItem(activity, purchaseOrderAsset, oldPurchaseOrderAsset,true);

        // Report to analytics
        final HashMap<String, String> trackingProperties = new HashMap<>();
        trackingProperties.put(mContext.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        Analytics.getInstance().trackEvent(R.string.event_started_purchase_transaction, trackingProperties);
        Analytics.getInstance().trackEvent(R.string.event_upgrade_button_pressed, trackingProperties);
    }

    /**
     * Orders without SkuDetails, or with an empty sku or type, return silently with nothing
     * tracked. With an old order, its product id and its receipt's subscription data go to
     * setOldSku so the flow replaces that subscription; without one both are null.
     */
    private void purchaseItem(@NonNull Activity activity, @NonNull PurchaseOrderAsset purchaseOrderAsset, @Nullable PurchaseOrderAsset oldPurchaseOrderAsset, boolean allowReconnectClientForLaunchBillingFlow) {
        // Initiate a new purchase
        final SkuDetails skuDetails = purchaseOrderAsset.getSkuDetails();
        Debug.v("skuDetails: %s, purchaseOrderAsset: %s", skuDetails, purchaseOrderAsset);
        if (skuDetails == null || TextUtils.isEmpty(skuDetails.getSku()) || TextUtils.isEmpty(skuDetails.getType())) {
            return;
        }

        String oldSku = null;
        String purchaseToken = null;
        if (oldPurchaseOrderAsset != null) {
            oldSku = oldPurchaseOrderAsset.getGoogleProductId();
            PurchaseReceiptAsset purchaseReceiptAsset = oldPurchaseOrderAsset.getPurchaseReceipt();
            if (purchaseReceiptAsset != null) {
                purchaseToken = purchaseReceiptAsset.getSubscriptionData();
            }
        }
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setOldSku(oldSku, purchaseToken)
                .build();
        BillingResult result = mBillingClient.launchBillingFlow(activity, purchaseParams);
        Debug.v("Launch billing response: %d", result.getResponseCode());
        // Handle the result of the purchase
        switch (result.getResponseCode()) {
            // The one-off listener retries the launch with reconnects disallowed, so a second
            // disconnect cannot loop; once reconnectClient has used its two attempts, no retry
            // happens.
            case BillingResponseCode.SERVICE_DISCONNECTED:
                if (allowReconnectClientForLaunchBillingFlow) {
                    reconnectClient(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                purchaseItem(activity, purchaseOrderAsset, oldPurchaseOrderAsset, false);
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            // No op
                        }
                    });
                }
                break;
            // The response is still tracked below after the reset.
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Debug.v("Attempted to purchase owned item. Resetting activity...");
                UserUtils.resetActivity(activity, false);
                break;
            default:
                // No op
        }

        // Log the response
        final HashMap<String, String> trackingProperties = new HashMap<>();
        // Tracked for every launch that passed the checks above, including the disconnected case
        // before its retry, so one purchase can produce two launch events.
        trackingProperties.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(result.getResponseCode()));
        trackingProperties.put(mContext.getString(R.string.property_product_id), skuDetails.getSku());
        Analytics.getInstance().trackEvent(R.string.event_billing_service_launch_purchase_flow_response, trackingProperties);
    }

    /**
     * PurchaseHelper.getBillingType turns this name into the billing type used for queries and
     * purchases; a null type stops the product lookup.
     */
    protected abstract String getPurchaseOrderTypeName();
    /**
     * Called from the query callbacks each time getProductInfos completes, after details and, for
     * subscriptions, intro-pricing flags are set on mPurchaseOrderAssets.
     */
    protected abstract void onPurchaseInfoReady();
}
