/*
 * Lists subscription purchase options as cards showing a period, a price, price details and an
 * optional banner, and reports taps to an Actions callback. setPurchaseOrderAssets stores the list
 * and runs notifyDataSetUpdated, which scans it to set two flags shared by every row: whether
 * banners may show and whether some option offers intro pricing. Each holder's bind combines those
 * flags with its own order and position to choose the banner, the enabled state and the price
 * text, with SubscriptionHelper.Details supplying the formatted periods and cycle count. Options
 * without SKU details or without a price are shown dimmed, disabled and marked as not available.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<PurchaseOrderAsset> mPurchaseOrders = new ArrayList<>();
    private Actions mActions;
    /**
     * Set true once an order that does not hide intro pricing has a non-empty introductory price;
     * nothing in this class sets it back to false.
     */
    private boolean mHasIntroPricing;
    /**
     * Starts true and is turned off when the scan meets an order carrying a purchase receipt;
     * nothing here turns it back on.
     */
    private boolean mShowBanners = true;

    /**
     * Called with the order whose card was tapped; only cards that have a price get a click
     * listener.
     */
    public interface Actions {
        void onPurchaseOrderSelected(@NonNull PurchaseOrderAsset purchaseOrderAsset);
    }

    public SubscriptionAdapter(@NonNull Context context, @NonNull Actions actions) {
        mContext = context;
        mActions = actions;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mPurchaseOrders.size();
    }

    /**
     * The loop breaks at the first intro-priced order, so receipts on later orders are not seen;
     * e.g. for [intro-priced, owned] mHasIntroPricing becomes true and mShowBanners stays true.
     */
    public void notifyDataSetUpdated() {
        for (PurchaseOrderAsset purchaseOrder : mPurchaseOrders) {
            if (purchaseOrder.getPurchaseReceipt() != null) {
                mShowBanners = false;
            }

            SkuDetails skuDetails = purchaseOrder.getSkuDetails();
            if (!purchaseOrder.hideIntroPricing() && skuDetails != null
                    && !TextUtils.isEmpty(skuDetails.getIntroductoryPrice())) {
                mHasIntroPricing = true;
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void setPurchaseOrderAssets(@NonNull ArrayList<PurchaseOrderAsset> purchaseOrders) {
        // Stored by reference, then rescanned so the banner flags match the new orders before rows
        // rebind.
        mPurchaseOrders = purchaseOrders;
        notifyDataSetUpdated();
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriptionHolder holder, int position) {
        holder.bind();
    }

    @Override
    @NonNull
    public SubscriptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubscriptionHolder(mLayoutInflater.inflate(R.layout.subscription_option, parent, false));
    }

    class SubscriptionHolder extends RecyclerView.ViewHolder {

        private CardView optionHolder;
        private TextView banner;
        private TextView period;
        private TextView price;
        private TextView pricePeriod;
        private View currentSubscription;

        private SubscriptionHolder(View itemView) {
            super(itemView);

            optionHolder = (CardView) itemView.findViewById(R.id.subscription_option_holder);
            // The card background is set in code on every new holder.
            optionHolder.setBackgroundResource(R.drawable.bg_subscription_option);
            banner = (TextView) itemView.findViewById(R.id.banner);
            period = (TextView) itemView.findViewById(R.id.period);
            price = (TextView) itemView.findViewById(R.id.price);
            pricePeriod = (TextView) itemView.findViewById(R.id.price_period);
            currentSubscription = itemView.findViewById(R.id.current_subscription);
        }

        void bind() {
            // The position comes from the holder rather than the bind argument and is reused for
            // the last-row banner check.
            final int position = getAdapterPosition();
            Debug.v("position: %d", position);

            PurchaseOrderAsset purchaseOrder = mPurchaseOrders.get(position);
            SkuDetails skuDetails = purchaseOrder.getSkuDetails();
            Debug.v("skuDetails: %s", skuDetails);

            // An order with a purchase receipt shows the current-subscription marker and puts its
            // card in the selected state.
            if (purchaseOrder.getPurchaseReceipt() != null) {
                currentSubscription.setVisibility(View.VISIBLE);
                optionHolder.setSelected(true);
            }

            // With no SKU details or an empty price, the card is disabled, dimmed to 70% and shows
            // the not-available text; the early return leaves period, banner and click listener
            // unset.
            if (skuDetails == null || TextUtils.isEmpty(skuDetails.getPrice())) {
                optionHolder.setEnabled(false);
                optionHolder.setAlpha(0.7f);
                price.setText(mContext.getString(R.string.not_available));
                return;
            }

            optionHolder.setEnabled(true);
            optionHolder.setAlpha(1f);
            optionHolder.setOnClickListener(view -> {
                Debug.v();
                mActions.onPurchaseOrderSelected(purchaseOrder);
            });

            // When no option has intro pricing, or this one hides it, only the last row gets the
            // best-value banner, e.g. position 2 of three options. Otherwise a row with its own
            // introductory price gets the intro banner and the rest get none.
            if (mShowBanners) {
                if (!mHasIntroPricing || purchaseOrder.hideIntroPricing()) {
                    if (position == mPurchaseOrders.size() - 1) {
                        banner.setText(R.string.best_value);
                        banner.setVisibility(View.VISIBLE);
                    }
                } else if (!TextUtils.isEmpty(skuDetails.getIntroductoryPrice())) {
                    banner.setText(R.string.intro_price);
                    banner.setVisibility(View.VISIBLE);
                }
            }

            SubscriptionHelper.Details details = new SubscriptionHelper.Details(mContext, skuDetails, false);
            period.setText(details.subscriptionPeriod);

            // Intro path: the price shows the introductory price, and the details read, in order,
            // the period text, a duration line only when there is more than one intro cycle, and
            // then the regular price per period; 3 cycles give three lines, 1 cycle gives two.
            if (!purchaseOrder.hideIntroPricing() && details.introPricePeriod != null) {
                price.setText(skuDetails.getIntroductoryPrice());

                // One intro cycle uses the for-first-period wording; more cycles use the
                // per-period wording.
                String priceDetails = mContext.getString(details.introPriceCycles == 1 ?
                        R.string.for_first_x_period : R.string.per_x_period, details.introPricePeriod);

                if (details.introPriceCycles > 1) {
                    priceDetails += "\n" + mContext.getString(R.string.for_x_period, details.introDuration);
                }

                priceDetails += "\n" + mContext.getString(R.string.then_x_per_y,
                        skuDetails.getPrice(), details.subscriptionPricePeriod);

                // The whole detail text, including the formatted prices, is lowercased.
                pricePeriod.setText(priceDetails.toLowerCase());
            } else {
                // Regular path: the plain price with a single per-period line.
                price.setText(skuDetails.getPrice());
                pricePeriod.setText(mContext.getString(R.string.per_x_period, details.subscriptionPricePeriod));
            }
        }
    }
}
