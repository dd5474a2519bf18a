/*
 * Shows a swipeable strip of home-screen message pages for a ViewPager, with an optional trial
 * status page first, followed by Sailthru messages. The host calls updateMessages to swap in a new
 * message list, upgrade status and header flag. getCount and instantiateItem both read that shared
 * state to decide how many pages exist and which builder fills each position. The trial page reads
 * the user's first name and the upgrade status to pick its texts, background, countdown and the
 * upgrade screen its button opens.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.TrialTimer;
import com.sailthru.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Pages are capped at MAX_ITEMS, and the trial header, when present, takes one of those slots.
 */
public class HomeMessagesAdapter extends PagerAdapter {
    public static final int MAX_ITEMS = 4;

    /**
     * Replaced wholesale by updateMessages, which keeps the caller's list rather than copying it.
     */
    private ArrayList<Message> mMessages = new ArrayList<>();

    private Context mContext;

    private boolean mHasTrialHeaderMessage = false;

    private LayoutInflater mLayoutInflater;

    private NavigationItemAsset mNavigationItemAsset;

    /**
     * Starts as an empty status so getTrialMessageView has an object to read before the first
     * updateMessages call.
     */
    private UserHelper.UpgradeStatus mUpgradeStatus = new UserHelper.UpgradeStatus();

    public HomeMessagesAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
        // The object passed in is the page view itself, because instantiateItem returns the view
        // as its key.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // With the header, 5 messages give 6 pages, which the cap below cuts to 4, so only the
        // first 3 messages are shown.
        int count = mHasTrialHeaderMessage ? (mMessages.size() + 1) : mMessages.size();

        if (count > MAX_ITEMS) {
            count = MAX_ITEMS;
        }

        return count;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the ViewPager drop and rebuild every page after
        // notifyDataSetChanged, so a new status or message list is redrawn instead of reusing
        // stale pages.
        return POSITION_NONE;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        Debug.v("position: %d", position);

        View view;
        // Position 0 is the trial page only when the header flag is set; otherwise every position
        // maps straight to a message.
        if (mHasTrialHeaderMessage && position == 0) {
            view = getTrialMessageView(collection);
        } else {
            view = getCarnivalMessageView(collection, position);
        }
        collection.addView(view);
        return view;
    }

    /**
     * Update underlying host adapter data source
     */
    public void updateMessages(@NonNull ArrayList<Message> messages, @NonNull UserHelper.UpgradeStatus upgradeStatus, boolean hasTrialHeaderMessage) {
        Debug.v();
        // All three fields must be set before notifyDataSetChanged, because the rebuilt pages read
        // them through getCount and instantiateItem.
        mMessages = messages;
        mUpgradeStatus = upgradeStatus;
        mHasTrialHeaderMessage = hasTrialHeaderMessage;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity check that works because instantiateItem returns the same view it adds.
        return view == object;
    }

    public boolean hasTrialHeaderMessage() {
        return mHasTrialHeaderMessage;
    }

    private View getCarnivalMessageView(ViewGroup collection, int index) {
        Debug.v();

        // With the header on, pager position 1 maps to message 0, position 2 to message 1, and so
        // on.
        if (mHasTrialHeaderMessage) {
            // Adjust index to account for Carnival messages starting after the position 0 trial header message.
            index--;
        }

        final Message message = mMessages.get(index);

        View view = mLayoutInflater.inflate(R.layout.home_message_item, collection, false);

        TextView title = (TextView) view.findViewById(R.id.title_text_view);
        title.setText(message.getTitle());

        ImageView mediaImageView = (ImageView) view.findViewById(R.id.media_image_view);
        // An empty or missing URL clears the image so the page shows no picture.
        if (TextUtils.isEmpty(message.getImageURL())) {
            mediaImageView.setImageDrawable(null);
        } else {
            Picasso.get().load(message.getImageURL()).into(mediaImageView);
        }

        // Handle Carnival message click
        view.setOnClickListener(v -> CarnivalHelper.openMessage(mContext, message, R.string.event_viewed_sailthru_message));

        return view;
    }

    /**
     * container: The root view the trial message should be attached to.
     */
    private View getTrialMessageView(ViewGroup container) {
        Debug.v();

        View view = mLayoutInflater.inflate(R.layout.home_trial_message, container, false);

        TextView titleView = (TextView) view.findViewById(R.id.trial_message_title);
        TextView detailsView = (TextView) view.findViewById(R.id.trial_message_details);
        Button cta = (Button) view.findViewById(R.id.cta_button);

        // Stays empty when no name is known, so the welcome and expired titles read without a
        // name; otherwise it becomes ", Ann" for a first name of Ann.
        String firstName = "";
        Context context = mContext;
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset != null && !TextUtils.isEmpty(userAsset.getFirstName())) {
            firstName = ", " + userAsset.getFirstName();
        }

        // Exact string match; any other type falls back to the generic subscribe wording.
        boolean isTieredPricing = "Tiered Pricing".equals(mUpgradeStatus.type);
        // Default analytics source, kept when the status is neither active nor expired, in which
        // case the layout's default texts stay and the button opens the upgrade screen with no
        // purchase order.
        int eventId = R.string.property_upgrade_screen_source_home_screen_trial_view;
        PurchaseOrderAsset purchaseOrderAsset = null;

        // Exposes the status name on the title view as its content description.
        titleView.setContentDescription(mUpgradeStatus.status.name());

        switch (mUpgradeStatus.status) {
            case TRIAL_ACTIVE: {
                view.setBackgroundResource(R.drawable.home_trial_active_background);

                titleView.setText(mContext.getString(R.string.welcome_xx, firstName));
                purchaseOrderAsset = mUpgradeStatus.highestTrialActivePurchaseOrder;

                // Without an active order and receipt, the timer stays hidden and the details and
                // button keep their layout texts.
                if (purchaseOrderAsset != null && purchaseOrderAsset.getPurchaseReceipt() != null) {
                    long trialMillisRemaining = purchaseOrderAsset.getPurchaseReceipt().getExpiresAt();
                    String purchaseOrderName = purchaseOrderAsset.getName();

                    TrialTimer trialTimer = (TrialTimer) view.findViewById(R.id.trial_timer);
                    trialTimer.setContentDescription(String.valueOf(trialMillisRemaining));
                    trialTimer.setVisibility(View.VISIBLE);
                    trialTimer.setOnFinishedListener(() -> UserUtils.resetActivity(mContext, false));
                    // When the countdown finishes, the listener calls UserUtils.resetActivity.
                    trialTimer.startCountDownTimer(trialMillisRemaining);

                    String endsAt = new SimpleDateFormat("EEEE, MMM dd 'at' hh:mm aa", Locale.getDefault())
                            .format(new Date(trialMillisRemaining));

                    // Trial end details text
                    detailsView.setText(isTieredPricing
                            ? mContext.getString(R.string.free_trial_of_x_ends_at, purchaseOrderName, endsAt)
                            : mContext.getString(R.string.free_trial_ends_at, endsAt));

                    // CTA text
                    cta.setText(isTieredPricing
                            ? mContext.getString(R.string.purchase_x_now, purchaseOrderName)
                            : mContext.getString(R.string.subscribe_now));
                }

                // Called each time this page is built, which includes every rebuild caused by
                // updateMessages.
                UserHelper.checkForTrialStartedDialog(mContext, mNavigationItemAsset, mUpgradeStatus);

                eventId = R.string.property_upgrade_screen_source_home_screen_trial_countdown_view;
                break;
            }
            case TRIAL_EXPIRED: {
                purchaseOrderAsset = mUpgradeStatus.latestTrialExpiredPurchaseOrder;

                view.setBackgroundResource(R.drawable.home_trial_ended_background);

                // Set the trial title text and its top padding
                titleView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.margin_20), 0, 0);
                titleView.setText(mContext.getString(R.string.your_free_trial_has_ended, firstName));

                // CTA button text
                cta.setText(isTieredPricing
                        ? mContext.getString(R.string.purchase_x_now, purchaseOrderAsset != null ? purchaseOrderAsset.getName() : "")
                        : mContext.getString(R.string.subscribe_now));

                // Adds bottom padding under the details text, matching the top padding added to
                // the title above.
                detailsView.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.margin_18));

                // The details text comes from a product variable keyed by the offer-text string,
                // with the unlock-access text passed as the fallback.
                detailsView.setText(AssetHelper.loadProductVar(
                        mContext,
                        mContext.getString(R.string.trial_expired_offer_text),
                        mContext.getString(R.string.unlock_access)
                ));

                // Receives the container so the expired notice can attach to the pager's view
                // group.
                UserHelper.showTrialExpired(mContext, container, mUpgradeStatus.latestTrialExpiredPurchaseOrder);

                eventId = R.string.property_upgrade_screen_source_home_screen_trial_expired_view;
                break;
            }
        }

        // Show upgrade screen for the selected purchase order
        PurchaseOrderAsset finalPurchaseOrderAsset = purchaseOrderAsset;
        final int finalEventId = eventId;
        cta.setOnClickListener(v -> {
            Debug.v("navigationItem: %s", mNavigationItemAsset);
            FragmentFactory.showUpgradeScreen(mContext, finalPurchaseOrderAsset, mContext.getString(finalEventId), null);
            Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade);
        });

        return view;
    }
}
