/*
 * Lists the non-free subscription orders, loaded in onCreate, in a RecyclerView of option cards.
 * Product details are requested when the view is built, but only if billing is already ready.
 * onPurchaseInfoReady hands the list to the adapter and shows a manage link for each order that
 * has a receipt. A card tap either manages the owned order or starts a purchase against the
 * current subscription.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.SubscriptionAdapter;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * The "more options" upgrade screen: every subscription purchase order the user can buy, as
 * option cards. A card buys its order (replacing the current subscription) or, for the current
 * one, opens the store's subscription management.
 */
public class SubscriptionFragment extends BaseUpgradeFragment implements SubscriptionAdapter.Actions {

    /**
     * Set in onCreate, before the view attaches it to the RecyclerView.
     */
    SubscriptionAdapter mSubscriptionAdapter;

    public static SubscriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The free order the user starts from is not offered.
        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadPurchaseOrdersUpgradeScreen(mContext.getContentResolver(), getPurchaseOrderTypeName())) {
            // Only orders that are not free are kept.
            if (!purchaseOrderAsset.isFree()) {
                mPurchaseOrderAssets.add(purchaseOrderAsset);
            }
        }
        mSubscriptionAdapter = new SubscriptionAdapter(mContext, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_subscription, container, false);
        mView.findViewById(R.id.btn_close).setOnClickListener(this);

        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(mSubscriptionAdapter);

        setupLegalViews();

        // Product details are requested here only when the billing client is already ready;
        // nothing is fetched here otherwise.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }
        return mView;
    }

    @Override
    public void onResume() {
        // The toolbar is hidden on every resume; mContext must be a BaseActivity.
        super.onResume();
        ((BaseActivity) mContext).hideToolbar(true);
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        // Order type name that onCreate uses to load the orders.
        return "Subscription";
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        // Skips the update when the fragment is no longer added, since mView and mContext may no
        // longer be usable.
        if (isAdded()) {
            // Runs before the adapter gets the list and before the receipts are read below.
            checkActiveSubscriptions();
            mSubscriptionAdapter.setPurchaseOrderAssets(mPurchaseOrderAssets);
            for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                // Every order with a receipt shows the manage link. If several have one, the last
                // order's listener is the one kept.
                if (purchaseOrderAsset.getPurchaseReceipt() != null) {
                    TextView manageSubscription = mView.findViewById(R.id.manage_subscription);
                    manageSubscription.setVisibility(View.VISIBLE);
                    manageSubscription.setOnClickListener(v -> SubscriptionHelper.openManageSubscriptionScreen(mContext, purchaseOrderAsset.getGoogleProductId()));
                }
            }
        }
    }

    @Override
    public void onPurchaseOrderSelected(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v(purchaseOrderAsset);
        trackSelectedPurchaseOrder(purchaseOrderAsset);
        // An owned order opens store management. Otherwise the purchase starts with the currently
        // subscribed order, which may be null.
        if (purchaseOrderAsset.getPurchaseReceipt() != null) {
            SubscriptionHelper.openManageSubscriptionScreen(mContext, purchaseOrderAsset.getGoogleProductId());
        } else {
            onBuyButtonClick(purchaseOrderAsset, SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));
        }
    }
}
