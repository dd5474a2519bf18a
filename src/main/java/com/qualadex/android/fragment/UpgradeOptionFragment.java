/*
 * Shows one purchase order of the tiered pricing type and lets the user buy it through
 * BaseUpgradeFragment. onCreate adds the order to the base class's mPurchaseOrderAssets list. The
 * buy button starts disabled, and onPurchaseInfoReady enables it only when a price is known and
 * the order is not the user's current plan. If the billing client is already ready when the view
 * is created, the product lookup starts at once.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.squareup.picasso.Picasso;

/**
 * One "Tiered Pricing" purchase order: its image, the navigation items it unlocks, its price and a
 * buy button (none for the tier the user already has).
 */
public class UpgradeOptionFragment extends BaseUpgradeFragment {

    /**
     * Argument key for the tab index; -1 marks an order shown on its own.
     */
    private static final String ARGS_INDEX = "args_index";

    /**
     * The order this screen shows, read back from the arguments in onCreate.
     */
    private PurchaseOrderAsset mPurchaseOrder;

    /**
     * @param index the tab of the tiers screen the order is shown in, or -1 when shown alone.
     */
    public static UpgradeOptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                    @NonNull PurchaseOrderAsset purchaseOrder, int index) {
        Debug.v();

        UpgradeOptionFragment fragment = new UpgradeOptionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putParcelable(ARGS_PURCHASE_ORDER, purchaseOrder);
        bundle.putInt(ARGS_INDEX, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPurchaseOrder = requireArguments().getParcelable(ARGS_PURCHASE_ORDER);
        mPurchaseOrderAssets.add(mPurchaseOrder);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_upgrade_option, container, false);

        // Alone, the order has no tab to name it.
        TextView titleView = mView.findViewById(R.id.title);
        titleView.setText(mPurchaseOrder.getName());
        // An index of 0 or more means a tab already names the order, so the title is hidden; only
        // -1 shows it.
        titleView.setVisibility(requireArguments().getInt(ARGS_INDEX) == -1 ? View.VISIBLE : View.GONE);

        String imageUrl = mPurchaseOrder.getUpgradeImageUrl();
        // Without an image URL, no load is started and the image view keeps what the layout gives
        // it.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(Utils.getImagePathWithUrlAsDefault(mContext, imageUrl)).into((ImageView) mView.findViewById(R.id.purchase_order_image));
        }

        StringBuilder features = new StringBuilder();
        // Each navigation item linked to the order id becomes one bullet line. For example, items
        // A and B give "• A\n• B" after trimming the last newline; no items give empty text.
        for (NavigationItemAsset navigationItemAsset : AssetHelper.loadNavigationItems(mContext.getContentResolver(), mPurchaseOrder.getId())) {
            features.append("• ").append(navigationItemAsset.getName()).append('\n');
        }
        ((TextView) mView.findViewById(R.id.features)).setText(features.toString().trim());

        Button buyButton = mView.findViewById(R.id.start_btn);
        // Disabled until onPurchaseInfoReady confirms a price, so the button cannot start a
        // purchase before then.
        buyButton.setEnabled(false);
        buyButton.setOnClickListener(this);

        setupLegalViews();

        // When the client is not ready, no lookup is started here.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }
        return mView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start_btn) {
            // The selection is tracked before the purchase flow starts.
            trackSelectedPurchaseOrder(mPurchaseOrder);
            onBuyButtonClick(mPurchaseOrder);
        } else {
            // Any other view falls back to the base class's handling.
            super.onClick(view);
        }
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        // Names the purchase order type for the base class.
        return "Tiered Pricing";
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        // The callback can arrive after the fragment has left its activity, when getString and the
        // view can no longer be used.
        if (!isAdded()) {
            return;
        }
        // Ownership is checked first. The current plan shows as such and stays disabled even when
        // a price is known.
        PurchaseOrderAsset owned = UserHelper.getUpgradeStatus(mContext).highestNonTrialActivePurchaseOrder;
        SkuDetails skuDetails = mPurchaseOrder.getSkuDetails();
        Button buyButton = mView.findViewById(R.id.start_btn);
        // Orders are compared by id, not by object.
        if (owned != null && owned.getId() == mPurchaseOrder.getId()) {
            buyButton.setText(R.string.upgrade_current_plan);
        } else if (skuDetails == null || TextUtils.isEmpty(skuDetails.getPrice())) {
            buyButton.setText(R.string.not_available);
        } else {
            ((TextView) mView.findViewById(R.id.price)).setText(skuDetails.getPrice());
            buyButton.setText(getString(R.string.purchase_x_now, mPurchaseOrder.getName()));
            // The only path that enables the button.
            buyButton.setEnabled(true);
        }
    }
}
