/*
 * Reuses the subscription screen but moves an optional preferred order to the front of the list
 * and replaces the title. The parent's onCreate loads the list before the reordering, and the
 * parent's onCreateView builds the view before the title is set.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * The mastery app's "more options" screen: the subscription options under the membership title,
 * with the preferred purchase order first.
 */
public class SubscriptionMasteryFragment extends SubscriptionFragment {

    /**
     * With a null preferred order, the list keeps its loaded order.
     */
    public static SubscriptionMasteryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                          @Nullable PurchaseOrderAsset preferredPurchaseOrder) {
        Debug.v();

        SubscriptionMasteryFragment fragment = new SubscriptionMasteryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putParcelable(ARGS_PURCHASE_ORDER, preferredPurchaseOrder);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent fills mPurchaseOrderAssets here, so the reordering below works on the loaded
        // list.
        super.onCreate(savedInstanceState);

        PurchaseOrderAsset preferredPurchaseOrder = requireArguments().getParcelable(ARGS_PURCHASE_ORDER);
        if (preferredPurchaseOrder != null) {
            // Orders match by id, not by object. The break is needed because removing inside a
            // for-each would throw on the next iteration.
            for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                if (purchaseOrderAsset.getId() == preferredPurchaseOrder.getId()) {
                    mPurchaseOrderAssets.remove(purchaseOrderAsset);
                    break;
                }
            }
            // The order is inserted even if it was not in the list: [A, B, C] with B preferred
            // becomes [B, A, C].
            mPurchaseOrderAssets.add(0, preferredPurchaseOrder);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent inflates the layout and sets up the list first, so the title view exists for
        // the lines below.
        super.onCreateView(inflater, container, savedInstanceState);
        TextView titleView = mView.findViewById(R.id.title);
        // The title text comes from AssetHelper.loadProductVar, given the title string and the
        // become-a-member string.
        titleView.setText(AssetHelper.loadProductVar(mContext, getString(R.string.mastery_preferred_po_title), getString(R.string.become_a_member)));
        return mView;
    }
}
