/*
 * Turns owned purchase orders, product vars and Play Billing SkuDetails into the subscription
 * state and display text that the upgrade screens use. getCurrentlySubscribedPurchaseOrder picks
 * the paid order whose receipt expires latest. getPreferredPurchaseOrderAsset resolves a preferred
 * order, from a product var or, in the Mastery app, from the user's classification through
 * ApptimizeHelper. getSubscriptionUpgradeFragment combines that order with the upgrade status to
 * choose between the regular and preferred screens. The text methods map ISO 8601 period strings
 * such as P1M to localized strings, and Details gathers those strings plus trial and
 * introductory-price figures for one SKU; no state is kept between static calls.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.BaseUpgradeFragment;
import com.qualadex.android.fragment.PreferredSubscriptionFragment;
import com.qualadex.android.fragment.PreferredSubscriptionMasteryFragment;
import com.qualadex.android.fragment.SubscriptionFragment;
import com.qualadex.android.fragment.SubscriptionMasteryFragment;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.List;

/**
 * Subscription helper.
 */
public class SubscriptionHelper {

    //==============================================================================================
    // Deeplinks
    //==============================================================================================

    private static final String GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK_SKU =
            "https://play.google.com/store/account/subscriptions?package=com.gwhizmobile.barrons_nclexrn&sku=%1$s";

    //==============================================================================================
    // Class Methods
    //==============================================================================================

    @Nullable
    public static PurchaseOrderAsset getCurrentlySubscribedPurchaseOrder(@NonNull Context context) {
        // Stays null when no paid order with a receipt is found, and that null is the method's
        // result.
        PurchaseOrderAsset currentlySubscribed = null;
        List<PurchaseOrderAsset> orders = AssetHelper.loadPurchaseOrdersOwned(
                context.getContentResolver(),
                "Subscription",
                false,
                true,
                false,
                false,
                false);
        // Free orders and orders without a receipt are skipped, so the stored order had a receipt
        // when it was chosen. The comparison is strict, so on equal expiry the earlier order in
        // the list is kept; for receipts expiring at 100 and 250, the order with 250 wins.
        for (PurchaseOrderAsset purchaseOrder : orders) {
            if (!purchaseOrder.isFree()) {
                PurchaseReceiptAsset purchaseReceipt = purchaseOrder.getPurchaseReceipt();
                if (purchaseReceipt != null) {
                    if (currentlySubscribed == null ||
                            currentlySubscribed.getPurchaseReceipt().getExpiresAt() < purchaseReceipt.getExpiresAt()) {
                        currentlySubscribed = purchaseOrder;
                    }
                }
            }
        }
        return currentlySubscribed;
    }

    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset) {
        // Delegates with a fixed two-digit month/day/year pattern.
        return getExpiresAtString(context, purchaseReceiptAsset, "MM/dd/yy");
    }

    /**
     * Only exactly 1 month uses the singular word; 0, 3 or 12 all take the plural, e.g. 12 fills
     * subscription_period with 12 and the plural months string.
     */
    private static String getPeriod(@NonNull Context context, int numberOfMonths) {
        String description = context.getString(numberOfMonths == 1 ? R.string.month : R.string.months);
        return context.getString(R.string.subscription_period, numberOfMonths, description);
    }

    @Nullable
    public static PurchaseOrderAsset getPreferredPurchaseOrderAsset(@NonNull Context context) {
        // If the preferred subscriptions screen is disabled, then return early
        boolean disabled = AssetHelper.loadProductVar(context, context.getString(R.string.disable_preferred_subs_screen), false);
        // Returning here skips loading the user and classification entirely.
        if (disabled) {
            return null;
        }

        // Starts at 0 rather than null, so a Mastery app with no user or classification still
        // passes 0 to loadPurchaseOrder below.
        Integer orderId = 0;
        com.qualadex.android.model.App app = com.qualadex.android.model.App.getInstance(context);
        if (app.isMasteryApp()) {
            // For the Mastery app, see if an A/B test is applicable
            UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (userAsset != null) {
                ClassificationAsset classificationAsset = AssetHelper.loadClassification(context, userAsset);
                if (classificationAsset != null) {
                    Integer defaultValue = classificationAsset.getPreferredPurchaseOrderId();
                    // The classification id is both the lookup key passed in and the key read
                    // back, with the classification's own preferred order id as the default; the
                    // result is cast to Integer, and a null result makes the method return null
                    // below.
                    orderId = (Integer) ApptimizeHelper.getPreferredPOIds(context,
                            String.valueOf(classificationAsset.getId()), defaultValue)
                            .get(String.valueOf(classificationAsset.getId()));
                }
            }
        } else {
            // Outside the Mastery app the order id comes straight from a product var, defaulting
            // to 0.
            orderId = AssetHelper.loadProductVar(context, context.getString(R.string.preferred_subs_purchase_order_id), 0);
        }
        // Only a null id short-circuits; 0 is handed to the loader like any other id.
        if (orderId != null) {
            return AssetHelper.loadPurchaseOrder(context.getContentResolver(), orderId);
        } else {
            return null;
        }
    }

    @VisibleForTesting
    public static String getPricePeriod(@NonNull Context context, @NonNull TimePeriod timePeriod, boolean isAbbreviation) {
        int numberOfDays = timePeriod.getDays();
        int numberOfMonths = timePeriod.toTotalMonths();
        Debug.v("numberOfDays: %d; numberOfMonths: %d", numberOfDays, numberOfMonths);
        String pricePeriod;
        // Days take priority over months: any non-zero day count is shown in days, and months are
        // used only when days are 0. For example, 7 days gives "7 " plus the days string, 1 month
        // gives month or its abbreviation, 12 months gives year, and 3 months gives "3 " plus
        // months. A period of 0 days and 0 months reaches the last branch and gives "0 " plus
        // months.
        if (numberOfDays == 1) {
            pricePeriod = context.getString(R.string.day);
        } else if (numberOfDays != 0) {
            // The day branches ignore isAbbreviation.
            pricePeriod = numberOfDays + " " + context.getString(R.string.days);
        } else if (numberOfMonths == 1) {
            pricePeriod = context.getString(isAbbreviation ? R.string.month_abbrev : R.string.month);
        } else if (numberOfMonths == 12) {
            pricePeriod = context.getString(isAbbreviation ? R.string.year_abbrev : R.string.year);
        } else {
            pricePeriod = numberOfMonths + " " + context.getString(isAbbreviation ? R.string.months_abbrev : R.string.months);
        }
        return pricePeriod;
    }

    @NonNull
    public static String getSubscriptionPeriodText(@NonNull Context context, @NonNull SkuDetails skuDetails) {
        Debug.v();
        StringBuilder stringBuilder = new StringBuilder();
        // Builds price, the billed word and a period word, e.g. for P3M the price, billed and
        // every_x_months filled with 3.
        stringBuilder.append(skuDetails.getPrice()).append(" ").append(context.getString(R.string.billed)).append(" ");
        // Only the five listed ISO periods add a suffix; any other period leaves the text ending
        // in the billed word and a trailing space.
        switch (skuDetails.getSubscriptionPeriod()) {
            case "P1W":
                stringBuilder.append(context.getString(R.string.weekly));
                break;
            case "P1M":
                stringBuilder.append(context.getString(R.string.monthly));
                break;
            case "P3M":
                stringBuilder.append(context.getString(R.string.every_x_months, 3));
                break;
            case "P6M":
                stringBuilder.append(context.getString(R.string.every_x_months, 6));
                break;
            case "P1Y":
                stringBuilder.append(context.getString(R.string.yearly));
                break;
        }
        return stringBuilder.toString();
    }

    @Nullable
    public static String getSubscriptionTrialPeriodText(@NonNull Context context, @NonNull SkuDetails skuDetails) {
        Debug.v();
        // A zero day count in the free-trial period means no trial, so null is returned and no
        // trial text is built.
        int numberOfDays = TimePeriod.parse(skuDetails.getFreeTrialPeriod()).getDays();
        if (numberOfDays == 0) {
            return null;
        }
        // Stays empty for periods outside the five cases, so the formatted text then has an empty
        // per-period part.
        String period = "";
        switch (skuDetails.getSubscriptionPeriod()) {
            case "P1W":
                period = context.getString(R.string.price_per_week);
                break;
            case "P1M":
                period = context.getString(R.string.price_per_month);
                break;
            case "P3M":
                period = context.getString(R.string.price_per_x_months, 3);
                break;
            case "P6M":
                period = context.getString(R.string.price_per_x_months, 6);
                break;
            case "P1Y":
                period = context.getString(R.string.price_per_year);
                break;
        }
        // Fills three placeholders in order: trial days, full price and the per-period label.
        return context.getString(R.string.x_days_free_then_x_x, numberOfDays, skuDetails.getPrice(), period);
    }

    public static BaseUpgradeFragment getSubscriptionUpgradeFragment(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        // Determine if preferred subscriptions screen or regular (default) should be used
        boolean isMastery = com.qualadex.android.model.App.getInstance(context).isMasteryApp();
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
        // Loaded once and shared by the Mastery regular screen and both preferred screens; it is
        // null when the preferred screen product var is set or no order resolves.
        PurchaseOrderAsset preferredPurchaseOrderAsset = getPreferredPurchaseOrderAsset(context);
        // The regular fragment is created even when the preferred one ends up being returned.
        BaseUpgradeFragment regular = isMastery
                ? SubscriptionMasteryFragment.newInstance(navigationItemAsset, preferredPurchaseOrderAsset)
                : SubscriptionFragment.newInstance(navigationItemAsset);
        // The preferred screen is used only when the status is anything but NO_UPGRADE_AVAILABLE
        // and a preferred order exists; otherwise the regular fragment is returned.
        BaseUpgradeFragment preferred = !UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status) && preferredPurchaseOrderAsset != null
                ? isMastery
                    ? PreferredSubscriptionMasteryFragment.newInstance(navigationItemAsset, preferredPurchaseOrderAsset)
                    : PreferredSubscriptionFragment.newInstance(navigationItemAsset, preferredPurchaseOrderAsset)
                : regular;
        return preferred;
    }

    public static void openManageSubscriptionScreen(@NonNull Context context, @NonNull String skuId) {
        Debug.v();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The SKU id fills the %1$s placeholder of the Play subscriptions link.
        intent.setData(Uri.parse(String.format(GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK_SKU, skuId)));
        // The activity starts only if something on the device resolves the link, which avoids
        // ActivityNotFoundException; the analytics event is tracked either way.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
        Analytics.getInstance().trackEvent(R.string.event_selected_manage_subscriptions);
    }

    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset, @NonNull String format) {
        Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
        // A null receipt and an expiresAt of 0 both give null, so 0 acts as "no expiry date".
        if (purchaseReceiptAsset != null) {
            long expiresAt = purchaseReceiptAsset.getExpiresAt();
            if (expiresAt != 0) {
                // Auto-renewing receipts use the renews text and others the expires text;
                // DateFormatUtils reads expiresAt as epoch milliseconds in the default time zone.
                int resId = purchaseReceiptAsset.isAutoRenew() ? R.string.renews_x : R.string.expires_x;
                return context.getString(resId, DateFormatUtils.format(expiresAt, format));
            }
        }
        return null;
    }

    //==============================================================================================
    // Nested
    //==============================================================================================

    public static class Details {

        //==========================================================================================
        // Fields
        //==========================================================================================

        public String subscriptionPeriod;
        /**
         * The intro fields and percentDiscount are set only when the SKU has an introductory
         * price; otherwise they keep null or 0.
         */
        public String introPricePeriod;
        public int introPriceCycles;
        /**
         * Total intro length, built from the intro period and introPriceCycles.
         */
        public String introDuration;
        public String subscriptionPricePeriod;
        /**
         * Share saved by the intro price, rounded to a whole percent.
         */
        public int percentDiscount;
        public SkuDetails skuDetails;

        /**
         * Trial days, left at 0 unless the app has a non-zero subscription trial period.
         */
        public int trialPeriod;

        //==========================================================================================
        // Constructor
        //==========================================================================================

        public Details(@NonNull Context context, @NonNull SkuDetails skuDetails, boolean isAbbreviation) {
            this.skuDetails = skuDetails;

            TimePeriod subscriptionTimePeriod = TimePeriod.parse(skuDetails.getSubscriptionPeriod());
            // Only the month count goes into this label; any day part of the period is dropped.
            subscriptionPeriod = SubscriptionHelper.getPeriod(context, subscriptionTimePeriod.toTotalMonths());
            Debug.v("subscriptionPeriod: %s", subscriptionPeriod);

            // The free trial is only read when the app has a subscription trial period configured
            if (com.qualadex.android.model.App.getInstance(context).getSubscriptionTrialPeriod() != 0) {
                trialPeriod = TimePeriod.parse(skuDetails.getFreeTrialPeriod()).getDays();
            }
            Debug.v("trialPeriod: %s", trialPeriod);

            if (!TextUtils.isEmpty(skuDetails.getIntroductoryPrice())) {
                TimePeriod introductoryTimePeriod = TimePeriod.parse(skuDetails.getIntroductoryPricePeriod());
                introPricePeriod = getPricePeriod(context, introductoryTimePeriod, isAbbreviation);
                introPriceCycles = skuDetails.getIntroductoryPriceCycles();
                // Only the months are multiplied by the cycle count; the day count passes through
                // once. P1M with 3 cycles gives 3 months, while a day-based intro period keeps its
                // single-period day count, because getPricePeriod shows days first.
                TimePeriod introDurationTimePeriod = TimePeriod.create(0, introductoryTimePeriod.toTotalMonths() * introPriceCycles, introductoryTimePeriod.getDays());
                introDuration = getPricePeriod(context, introDurationTimePeriod, false);
                Debug.v("introPricePeriod: %s; introPriceCycles: %d; introDuration: %s", introPricePeriod, introPriceCycles, introDuration);
                // With an intro price the regular period is always abbreviated whatever
                // isAbbreviation says; without one it is never abbreviated.
                subscriptionPricePeriod = getPricePeriod(context, subscriptionTimePeriod, true);

                double discountPrice = skuDetails.getIntroductoryPriceAmountMicros();
                double subscriptionPrice = skuDetails.getPriceAmountMicros();
                // Both micro amounts are doubles, so the division is not integer division.
                // Example: 4990000 against 9990000 gives 1 - 0.4995 = 0.5005, times 100 is 50.05,
                // rounded to 50.
                percentDiscount = (int) Math.round((1 - discountPrice / subscriptionPrice) * 100);
            } else {
                subscriptionPricePeriod = getPricePeriod(context, subscriptionTimePeriod, false);
            }
            Debug.v("subscriptionPricePeriod: %s", subscriptionPricePeriod);
        }
    }
}
