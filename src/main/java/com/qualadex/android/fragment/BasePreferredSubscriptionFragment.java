/*
 * Shows one preferred subscription offer and handles its close, more-options and start buttons.
 * onCreate reads the purchase order from the arguments and builds one analytics property map from
 * that order, the navigation item's extra bundle and any active trial. Every event from this
 * screen sends that map. onCreateView inflates the subclass layout with the start button disabled,
 * and requests product info if billing is already connected. onPurchaseInfoReady then passes price
 * details to the subclass hook, or labels the start button as not available. Subclasses supply the
 * layout and the details rendering, and can add views through setupAdditionalViews.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.HashMap;

public abstract class BasePreferredSubscriptionFragment extends BaseUpgradeFragment {

    /**
     * Disabled as soon as the view is inflated; nothing in this class enables it again.
     */
    Button mStartButton;

    TextView mSubscriptionDetails;

    /**
     * Read from the arguments in onCreate; stays null if the argument is missing, and then
     * onPurchaseInfoReady does nothing.
     */
    PurchaseOrderAsset mPurchaseOrder;

    /**
     * Later puts replace earlier ones with the same key, so an extra-bundle entry can replace the
     * purchase order id, name or screen type set just before it.
     */
    HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    /**
     * The layout must contain btn_close, more_options and start_btn, or onCreateView fails when it
     * sets their click listeners.
     */
    @LayoutRes
    abstract int getLayoutResouceId();

    /**
     * The purchase order key is the one onCreate reads back; the navigation item key is not read
     * anywhere in this class.
     */
    static void setArguments(@NonNull Fragment fragment, @NonNull NavigationItemAsset navigationItemAsset, @NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("args_purchase_order", purchaseOrderAsset);
        fragment.setArguments(args);
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        return "Subscription";
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());
        // Close records the dismissal and then breaks to super.onClick. More options and start
        // return early, so the superclass never sees those clicks. Unknown ids also go to super.
        switch (view.getId()) {

            case R.id.btn_close:
                Analytics.getInstance().trackEvent(R.string.event_dismissed_preferred_subscription_screen, mAnalyticsProperties);
                break;

            case R.id.more_options:
                // Writes into the navigation item's shared extra bundle, which is handed to the
                // next fragment on the following line.
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_more_options));
                // Mastery apps get the mastery variant, which also receives the same purchase
                // order; other apps get the standard fragment with only the navigation item.
                FragmentFactory.commitFragment(getParentFragmentManager(), App.getInstance(mContext).isMasteryApp() ? SubscriptionMasteryFragment.newInstance(mNavigationItemAsset, mPurchaseOrder) : SubscriptionFragment.newInstance(mNavigationItemAsset));
                Analytics.getInstance().trackEvent(R.string.event_viewed_membership_options, mAnalyticsProperties);
                return;

            case R.id.start_btn:
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_preferred));
                // Passes both the offered order and the one SubscriptionHelper reports as current;
                // choosing between them is left to onBuyButtonClick.
                onBuyButtonClick(mPurchaseOrder, SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));
                Analytics.getInstance().trackEvent(R.string.event_selected_start_subscription, mAnalyticsProperties);
                return;

            default:
                break;
        }

        super.onClick(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mPurchaseOrder = args.getParcelable("args_purchase_order");
            if (mPurchaseOrder != null) {
                // Adds the order to the inherited mPurchaseOrderAssets list, alongside any orders
                // the superclass already tracks.
                mPurchaseOrderAssets.add(mPurchaseOrder);
                mAnalyticsProperties.put(getString(R.string.property_purchase_order_id),
                        String.valueOf(mPurchaseOrder.getId()));
                mAnalyticsProperties.put(getString(R.string.property_purchase_order_name),
                        mPurchaseOrder.getName());
            }
        }

        mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_purchase));

        // Copies every non-null extra as a string, so an Integer 3 becomes "3"; null values are
        // skipped.
        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        if (extraBundle != null) {
            for (String key : extraBundle.keySet()) {
                Object value = extraBundle.get(key);
                if (value != null) {
                    mAnalyticsProperties.put(key, value.toString());
                }
            }
        }

        UserHelper.UpgradeStatus upgrade = UserHelper.getUpgradeStatus(mContext);
        if (UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE.equals(upgrade.status)) {
            // Milliseconds until the trial receipt expires. For example, an expiry 5000 ms after
            // now gives "5000"; an expiry in the past gives a negative number.
            long timeLeftInTrial = upgrade.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis();
            mAnalyticsProperties.put(getString(R.string.property_time_left_in_trial), String.valueOf(timeLeftInTrial));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutResouceId(), container, false);

        View closeButton = mView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        View moreOptions = mView.findViewById(R.id.more_options);
        moreOptions.setOnClickListener(this);

        mSubscriptionDetails = mView.findViewById(R.id.subscription_details);

        mStartButton = mView.findViewById(R.id.start_btn);
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);

        // These hooks run after the buttons and details view are found, so subclasses can use
        // them.
        setupAdditionalViews();
        setupLegalViews();

        // Requests product info only when billing is ready at this moment; otherwise this method
        // does not request it.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }

        return mView;
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        // The isAdded check matters because getString needs an attached fragment, and this
        // callback can arrive after the fragment is detached.
        if (isAdded() && mPurchaseOrder != null) {
            SkuDetails skuDetails = mPurchaseOrder.getSkuDetails();
            // A missing SkuDetails or an empty price counts as unavailable.
            if (skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice())) {
                setupUIWithSubscriptionDetails(new SubscriptionHelper.Details(mContext, skuDetails, true));
            } else {
                mStartButton.setText(getString(R.string.not_available));
            }
            // The screen-view event fires whether or not a price was found.
            Analytics.getInstance().trackEvent(R.string.event_viewed_preferred_subscription_screen, mAnalyticsProperties);
        }
    }

    void setupAdditionalViews() {
    }

    abstract void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details details);

    @Override
    public void onResume() {
        // The host activity must be a BaseActivity, or this cast throws.
        super.onResume();
        ((BaseActivity) mContext).hideToolbar(true);
    }
}
