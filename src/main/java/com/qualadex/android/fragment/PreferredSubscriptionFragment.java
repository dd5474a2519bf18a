/*
 * Supplies the layout and the subscription texts for a preferred subscription purchase order, on
 * top of BasePreferredSubscriptionFragment. Once the base has the subscription details,
 * setupUIWithSubscriptionDetails picks one of two header layouts, inflates it into the header
 * frame, and then fills the start button and details text for one of three cases: a free trial,
 * intro pricing, or the plain price. mView, mPurchaseOrder, mStartButton, mSubscriptionDetails and
 * mAnalyticsProperties are base class fields. The screen type analytics property is set only in
 * the trial and intro cases.
 */
package com.qualadex.android.fragment;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

/**
 * Fragment for a preferred subscription purchase order.
 *
 * @see BasePreferredSubscriptionFragment
 */
public class PreferredSubscriptionFragment extends BasePreferredSubscriptionFragment {
    /* BEGIN lifecycle */

    private FrameLayout mHeader;

    /* END lifecycle */

    /* BEGIN static constructors */

    public static PreferredSubscriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                            @NonNull PurchaseOrderAsset purchaseOrder) {
        Debug.v();

        PreferredSubscriptionFragment fragment = new PreferredSubscriptionFragment();

        // set arguments using base to setup the bundle; which will pass through to base fragment(s)
        BasePreferredSubscriptionFragment.setArguments(fragment, navigationItemAsset, purchaseOrder);

        return fragment;
    }

    /* END static constructors */

    /* BEGIN package methods */

    private void inflateHeaderAssetLayout() {
        // Inflating with mHeader as root attaches the header inside the frame, so mHeader must be
        // found first; the description lookup runs after this because it searches inside the new
        // views.
        LayoutInflater.from(mContext).inflate(R.layout.preferred_subscription_header_asset, mHeader);
        setHeaderDescription();
        // Looked up through mView, which contains the header.
        ImageView imageView = mView.findViewById(R.id.purchase_order_image);
        String imageUrl = mPurchaseOrder.getUpgradeImageUrl();
        // With an empty URL the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(imageUrl)) {
            String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, imageUrl);
            // A target height of 0 lets Picasso scale the image to the screen width while keeping
            // its aspect ratio.
            Picasso.get().load(imagePath)
                    .resize(getResources().getDisplayMetrics().widthPixels, 0)
                    .into(imageView);
        }
    }

    private void inflateHeaderUnlockLayout() {
        LayoutInflater.from(mContext).inflate(R.layout.preferred_subscription_header_unlock, mHeader);
        setHeaderDescription();
    }

    private void setHeaderDescription(){
        // The HTML comes from a product variable; when it is absent the description view is left
        // unset.
        String description = AssetHelper.loadProductVar(mContext, getString(R.string.trial_subscription_html), null);
        if (description != null) {
            ContentWebView contentWebView = mHeader.findViewById(R.id.description);
            contentWebView.setContent(null, description);
        }
    }

    /* END package methods */

    /* BEGIN base class overrides */

    @Override // BasePreferredSubscriptionFragment
    int getLayoutResouceId() {
        return R.layout.fragment_preferred_subscription;
    }

    @Override // BasePreferredSubscriptionFragment
    @SuppressWarnings("deprecation")
    void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details details) {
        // Intro pricing applies only when the purchase order does not hide it and the store
        // details include an intro period.
        boolean hasIntroPricing = !mPurchaseOrder.hideIntroPricing() && details.introPricePeriod != null;

        // Must be set before either inflate helper runs, since both inflate into it.
        mHeader = mView.findViewById(R.id.header);
        if (hasIntroPricing) {
            inflateHeaderAssetLayout();
        } else {
            inflateHeaderUnlockLayout();
        }

        // Trial wins over intro pricing. For example, trialPeriod 7, introPriceCycles 3 and
        // introPricePeriod "month" add the suffix "/month" after the intro price, while a single
        // cycle adds no suffix.
        if (details.trialPeriod != 0) {
            String trialContent = getString(R.string.x_day_trial, details.trialPeriod) + " ";
            // Repeats the hasIntroPricing condition to choose the trial text's continuation.
            trialContent += !mPurchaseOrder.hideIntroPricing() && details.introPricePeriod != null
                    ? getString(R.string.then_x_per_y_for_first_x_period_and_a_per_b_after_first_x_period,
                    details.skuDetails.getIntroductoryPrice(),
                    details.introPriceCycles > 1 ? "/" + details.introPricePeriod : "",
                    details.introDuration, details.skuDetails.getPrice(),
                    details.subscriptionPricePeriod, details.introDuration)
                    : getString(R.string.then_x_per_y,
                    details.skuDetails.getPrice(), details.subscriptionPricePeriod);
            // The text can carry HTML markup; the one-argument fromHtml is deprecated, which the
            // warning suppression covers.
            mSubscriptionDetails.setText(Html.fromHtml(trialContent));
            mStartButton.setText(getString(R.string.start_x_day_free_trial, details.trialPeriod));
            mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_trial));
        } else if (hasIntroPricing) {
            // Turned off so the price and period in the button text keep their mixed case.
            mStartButton.setAllCaps(false);
            mStartButton.setText(getString(R.string.x_off_first_y_period_only_z_per_period, details.percentDiscount,
                    details.introDuration, details.skuDetails.getIntroductoryPrice(),
                    details.introPriceCycles > 1 ? "/" + details.introPricePeriod : ""));
            mSubscriptionDetails.setText(getString(R.string.pay_x_today_then_y_per_z_after_first_a_period,
                    details.skuDetails.getIntroductoryPrice(), details.skuDetails.getPrice(),
                    details.subscriptionPricePeriod, details.introDuration));
            mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_intro_pricing));
        } else {
            mStartButton.setText(getString(R.string.subscribe_x_per_y, details.skuDetails.getPrice(), details.subscriptionPricePeriod));
            // In the plain price case the button text already holds the price, so the details line
            // is hidden.
            mSubscriptionDetails.setVisibility(View.GONE);
        }

        // Enabled only here, after one of the three cases has filled the texts.
        mStartButton.setEnabled(true);
    }

    /* END base class overrides */
}
