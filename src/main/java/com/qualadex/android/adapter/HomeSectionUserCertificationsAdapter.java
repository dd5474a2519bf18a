/*
 * Shows the user's certifications on the home screen as cards, with one layout for each
 * certification state: unstarted, in progress or completed. `setData` replaces the list and totals
 * the available questions, which callers read through `getNumberOfAvailableQuestions`. The state
 * returned by `getItemViewType` picks the holder class in `onCreateViewHolder`. Each holder's
 * `bind` then reads its item back from `mData` and fills the card through the shared private
 * helpers. `mSubscriptionExpiresAt` is set once in the constructor, and `getNextDeliveryText`
 * compares every delivery date against it. The context is cast to `Activity` for navigation and
 * email, so the adapter must be built with an Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.ui.ProgressRing;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;

public class HomeSectionUserCertificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private ArrayList<Asset> mData = new ArrayList<>();
    private int mNumberOfAvailableQuestions = 0;
    /**
     * Font size for card titles, later passed to `TextView.setTextSize(float)`, which reads it in
     * scaled pixels.
     */
    private float mCardTileFontSize;
    /**
     * Stays 0 when there is no paid active purchase order, and `getNextDeliveryText` treats 0 as
     * "no subscription".
     */
    private long mSubscriptionExpiresAt;

    public HomeSectionUserCertificationsAdapter(@NonNull Context context) {
        super();

        Debug.v();

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Converts the pixel dimension back to density-independent units: a 16dp dimension at
        // density 2 gives 32px / 2 = 16. A product variable can then override it, with this value
        // as the fallback.
        mCardTileFontSize = context.getResources().getDimension(R.dimen.text_size_16) / context.getResources().getDisplayMetrics().density;
        mCardTileFontSize = AssetHelper.loadProductVar(context, context.getString(R.string.card_title_font_size), mCardTileFontSize);

        PurchaseOrderAsset purchaseOrderAsset = UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;

        // Free orders are skipped, so they never trigger the expiring-soon text.
        if (purchaseOrderAsset != null && !purchaseOrderAsset.isFree()) {
            mSubscriptionExpiresAt = purchaseOrderAsset.getPurchaseReceipt().getExpiresAt();
        }
    }

    /**
     * Every element is cast to `UserCertificationAsset`, so a list holding any other `Asset` type
     * throws here.
     */
    public void setData(@NonNull ArrayList<Asset> data) {
        Debug.v();

        mData = data;
        int availableQuestions = 0;

        // Example: in-progress items with 3 and 2 questions plus an unstarted item with 4 give a
        // total of 5. An empty list gives 0.
        for (Asset asset : mData) {
            UserCertificationAsset userCertificationAsset = (UserCertificationAsset) asset;

            // Only in-progress (2) and completed (3) certifications count towards available questions.
            if (userCertificationAsset.getUserCertificationState() == 2
                    || userCertificationAsset.getUserCertificationState() == 3) {
                availableQuestions += userCertificationAsset.getAvailableQuestions().size();
            }
        }

        mNumberOfAvailableQuestions = availableQuestions;

        notifyDataSetChanged();
    }

    public int getNumberOfAvailableQuestions() {
        return mNumberOfAvailableQuestions;
    }

    @Override
    public int getItemViewType(int position) {
        // The raw state value becomes the view type, which `onCreateViewHolder` switches on.
        return ((UserCertificationAsset) mData.get(position)).getUserCertificationState();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: // Unstarted
                return new UnstartedViewHolder(mLayoutInflater.inflate(R.layout.home_section_user_certification_unstarted, parent, false));

            case 2: // In progress
                return new InProgressViewHolder(mLayoutInflater.inflate(R.layout.home_section_user_certification_in_progress, parent, false));

            case 3: // Completed
                return new CompletedViewHolder(mLayoutInflater.inflate(R.layout.home_section_user_certification_completed, parent, false));
        }

        // Empty holder for unknown certification states.
        return new RecyclerView.ViewHolder(new View(mContext)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Debug.v("position: %d", position);

        if (holder instanceof ViewHolderBinder) {
            ((ViewHolderBinder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * A delivery date of 0 yields the "extended" text. A subscription ending before the next
     * delivery yields a warning. Otherwise the date is formatted in UTC in the device locale, for
     * example "Monday, Jan 5".
     */
    private String getNextDeliveryText(@NonNull UserCertificationAsset userCertificationAsset) {
        if (userCertificationAsset.getNextQuestionsDeliveryDate() == 0L) {

            return mContext.getString(R.string.certification_extended);

        } else if (mSubscriptionExpiresAt != 0L && mSubscriptionExpiresAt < userCertificationAsset.getNextQuestionsDeliveryDate()) {

            // The user has a subscription and that subscription is expiring before the next questions delivery.
            return mContext.getString(R.string.subscription_expiring_soon);

        } else {
            // `DateFormatUtils` takes the value as epoch milliseconds.
            return DateFormatUtils.format(userCertificationAsset.getNextQuestionsDeliveryDate(), "EEEE, MMM d", TimeZone.getTimeZone("UTC"), Locale.getDefault());
        }
    }

    /**
     * Returns a percentage of the minimum credits required, for example 6 of 8 credits gives 75.
     * It can go above 100 when earned credits exceed the minimum.
     */
    private float getProgress(@NonNull UserCertificationAsset userCertificationAsset) {
        CertificationAsset certificationAsset = userCertificationAsset.getCertificationAsset();
        float progress = 0;
        // A minimum of 0 or less leaves progress at 0 and avoids dividing by zero.
        if (certificationAsset.getMinimumCreditsRequired() > 0)
            progress = (float) userCertificationAsset.getNumberOfEarnedCredits() / (float) certificationAsset.getMinimumCreditsRequired() * 100f;

        return progress;
    }

    private String getProgressText(@NonNull UserCertificationAsset userCertificationAsset) {
        CertificationAsset certificationAsset = userCertificationAsset.getCertificationAsset();

        return mContext.getResources().getString(R.string.progress_x_x, String.valueOf(userCertificationAsset.getNumberOfEarnedCredits()), String.valueOf(certificationAsset.getMinimumCreditsRequired()));
    }

    private void openUserCertification(@NonNull UserCertificationAsset userCertificationAsset) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(userCertificationAsset.getCertificationAsset().getDisplayName());
        navigationItemAsset.setNavigationDestination("internal_user_certification");
        navigationItemAsset.setResourceId(userCertificationAsset.getId());

        // Assumes the adapter's context is an `Activity`, otherwise this cast throws.
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    private void setCertificationTitle(@NonNull TextView title, @NonNull UserCertificationAsset userCertificationAsset) {
        title.setTextSize(mCardTileFontSize);
        title.setText(userCertificationAsset.getCertificationAsset().getDisplayNameAsSpanned());
    }

    private void setNotificationView(@NonNull TextView textView, @NonNull UserCertificationAsset userCertificationAsset) {

        Debug.v();

        int availableQuestions = userCertificationAsset.getAvailableQuestions().size();
        // Hides the badge entirely when no questions are waiting, rather than showing "0".
        textView.setVisibility(availableQuestions > 0 ? View.VISIBLE : View.GONE);
        textView.setText(String.valueOf(availableQuestions));
    }

    class UnstartedViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView title;

        UnstartedViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind() {
            // The position is read at bind time. The click listener below does not use the asset,
            // so it always acts on the product-wide alert text.
            UserCertificationAsset userCertificationAsset = (UserCertificationAsset) mData.get(getAdapterPosition());

            setCertificationTitle(title, userCertificationAsset);

            itemView.setOnClickListener(v -> {
                // The product variables can override the alert title and message, and the string
                // resources serve as fallbacks.
                String alertTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.certification_locked_alert_title),
                        mContext.getString(R.string.your_certifications_not_registered));
                String alertSubtitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.certification_locked_alert_subtitle),
                        mContext.getString(R.string.for_assistance_contact_us_x, App.getInstance(mContext).getProductEmail()));

                new AlertDialog.Builder(mContext)
                        .setTitle(alertTitle)
                        .setMessage(alertSubtitle)
                        .setPositiveButton(R.string.contact_us, (dialog, which) -> {
                            String productName = App.getInstance(mContext).getProductName();
                            // The positive button opens a support email with a subject and body
                            // prefilled from the product name.
                            new Utils.SupportEmailIntentBuilder((Activity) mContext)
                                    .setSubject(mContext.getString(R.string.register_certifications, productName))
                                    .setBody(mContext.getString(R.string.need_assistance_registering_certifications, productName))
                                    .startIntent();
                        })
                        .create()
                        .show();
            });
        }
    }

    class InProgressViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView title;
        TextView nextDelivery;
        ProgressRing progressRing;
        TextView progressNumber;
        TextView notificationText;

        InProgressViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            nextDelivery = itemView.findViewById(R.id.next_delivery);
            progressRing = itemView.findViewById(R.id.progress_ring);
            progressNumber = itemView.findViewById(R.id.progress_number);
            notificationText = itemView.findViewById(R.id.notification_text);
        }

        @Override
        public void bind() {
            UserCertificationAsset userCertificationAsset = (UserCertificationAsset) mData.get(getAdapterPosition());

            setCertificationTitle(title, userCertificationAsset);

            // The text is still set when the date is 0, but the view is hidden, so the "extended"
            // text never shows on this card.
            nextDelivery.setVisibility(userCertificationAsset.getNextQuestionsDeliveryDate() != 0 ? View.VISIBLE : View.GONE);
            nextDelivery.setText(getNextDeliveryText(userCertificationAsset));

            // Holders are recycled, so the ring is reset on each bind before this item's progress
            // is applied.
            progressRing.setInitialValue(0);
            progressRing.setProgress(getProgress(userCertificationAsset));

            progressNumber.setText(getProgressText(userCertificationAsset));

            setNotificationView(notificationText, userCertificationAsset);

            // The listener captures the asset bound here, so a click opens that certification.
            itemView.setOnClickListener(v -> {
                openUserCertification(userCertificationAsset);
            });
        }
    }

    class CompletedViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView title;
        TextView progressNumber;
        TextView notificationText;
        TextView nextDelivery;

        CompletedViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            progressNumber = itemView.findViewById(R.id.progress_number);
            notificationText = itemView.findViewById(R.id.notification_text);
            nextDelivery = itemView.findViewById(R.id.next_delivery);
        }

        @Override
        public void bind() {
            UserCertificationAsset userCertificationAsset = (UserCertificationAsset) mData.get(getAdapterPosition());

            setCertificationTitle(title, userCertificationAsset);

            progressNumber.setText(getProgressText(userCertificationAsset));

            setNotificationView(notificationText, userCertificationAsset);

            // Unlike the in-progress card, this view stays visible, and only the delivery icon
            // depends on a date existing.
            boolean showNextDelivery = userCertificationAsset.getNextQuestionsDeliveryDate() != 0;

            if (showNextDelivery) {
                nextDelivery.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_delivery_text_primary), null, null, null);
                nextDelivery.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_small));
            } else {
                // Clearing the drawable matters because a recycled holder could otherwise keep the
                // icon from an earlier item.
                nextDelivery.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }

            // With a date of 0 this shows the "extended" text without the icon.
            nextDelivery.setText(getNextDeliveryText(userCertificationAsset));

            itemView.setOnClickListener(v -> {
                openUserCertification(userCertificationAsset);
            });
        }
    }

}
