/*
 * Shows the mastery version of the preferred subscription screen: a title, an auto-advancing
 * carousel of benefit slides and a subscription details line. setupAdditionalViews builds the
 * RecyclerView, its adapter, a scroll listener and a center GravitySnapHelper. A single Timer runs
 * a one-shot task five seconds after each start; the task posts a smooth scroll to the next slide,
 * wrapping to the first after the last. Each time scrolling goes idle, the timer is restarted and
 * a benefit-viewed event is sent, so the carousel keeps advancing, while dragging or settling
 * cancels the pending task. onResume starts the timer and reports the current slide, onPause stops
 * it, and onDestroy ends the Timer.
 */
package com.qualadex.android.fragment;

import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.adapter.PreferredPoModalSlidesAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PreferredPoModalSlide;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for a preferred mastery subscription purchase order.
 *
 * @see BasePreferredSubscriptionFragment
 */
public class PreferredSubscriptionMasteryFragment extends BasePreferredSubscriptionFragment {
    /* BEGIN lifecycle */

    private static final long AUTO_SCROLL_DELAY = 5000;

    private RecyclerView mRecyclerView;

    private GravitySnapHelper mGravitySnapHelper;

    /**
     * The one pending auto-advance task; each start cancels it and replaces it.
     */
    private TimerTask mTimerTask;

    /**
     * Created with the fragment and cancelled in onDestroy; a cancelled Timer refuses new
     * schedules, so no start may follow onDestroy.
     */
    private Timer mTimer = new Timer();

    @Override // Fragment
    public void onPause() {
        super.onPause();
        // Cancels the pending advance so nothing scrolls while the fragment is paused.
        stopAutoScrollTimer();
    }

    @Override // Fragment
    public void onResume() {
        super.onResume();
        startAutoScrollTimer();

        // Posted so the report runs after pending layout work, when the snap helper can give a
        // position.
        mRecyclerView.post(this::benefitsModalAnalytics);
    }

    @Override // Fragment
    public void onDestroy() {
        super.onDestroy();
        // Discards any scheduled task and lets the timer's thread end.
        mTimer.cancel();
    }

    /* END lifecycle */

    private void benefitsModalAnalytics() {
        // skip events in no snap instances
        if (mRecyclerView == null || mGravitySnapHelper.getCurrentSnappedPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        // The adapter set in setupAdditionalViews, cast back to read slides.
        PreferredPoModalSlidesAdapter adapter = (PreferredPoModalSlidesAdapter) mRecyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        PreferredPoModalSlide slide = adapter.getModalAtPosition(mGravitySnapHelper.getCurrentSnappedPosition());
        // A missing slide records null as the description.
        String line1 = slide != null ? slide.line1 : null;
        // Keeps the first line of the last viewed benefit in the navigation item's extra bundle.
        mNavigationItemAsset
                .getExtraBundle()
                .putString(mRecyclerView.getContext().getString(R.string.property_benefit_viewed), line1);
        // Overwrites the description in the shared analytics properties on every report, so each
        // event carries only the current slide.
        mAnalyticsProperties.put(mRecyclerView.getContext().getString(R.string.property_description), line1);
        Analytics.getInstance().trackEvent(R.string.event_viewed_benefit, mAnalyticsProperties);
    }

    /* BEGIN static constructors */

    public static PreferredSubscriptionMasteryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                                   @NonNull PurchaseOrderAsset purchaseOrder) {
        Debug.v();

        PreferredSubscriptionMasteryFragment fragment = new PreferredSubscriptionMasteryFragment();

        // set arguments using base to setup the bundle; which will pass through to base fragment(s)
        BasePreferredSubscriptionFragment.setArguments(fragment, navigationItemAsset, purchaseOrder);

        return fragment;
    }

    /* END static constructors */

    /* BEGIN package methods */

    private void startAutoScrollTimer() {
        // Cancelling first keeps at most one task pending, however many times scrolling goes idle.
        stopAutoScrollTimer();
        Debug.v("Starting auto scroll timer");

        // TimerTask runs on the timer's background thread, so the scroll is posted to the view's
        // thread.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // nothing to scroll before the slides are set up
                if (mRecyclerView == null) {
                    return;
                }

                mRecyclerView.post(() -> {
                    PreferredPoModalSlidesAdapter adapter = (PreferredPoModalSlidesAdapter) mRecyclerView.getAdapter();
                    if (adapter == null) {
                        return;
                    }

                    // With 3 slides snapped at position 2, next is 3, which equals the count and
                    // wraps to 0; with no snapped position (-1) the next is 0.
                    int nextPosition = mGravitySnapHelper.getCurrentSnappedPosition() + 1;

                    if (nextPosition == adapter.getItemCount()) {
                        nextPosition = 0;
                    }

                    // The smooth scroll settles and then goes idle, and the idle state restarts
                    // the timer, which is what repeats the one-shot schedule.
                    mRecyclerView.smoothScrollToPosition(nextPosition);
                });
            }
        };

        // One-shot, not periodic; the next advance is scheduled only by the idle listener.
        mTimer.schedule(mTimerTask, AUTO_SCROLL_DELAY);
    }

    private void stopAutoScrollTimer() {
        // Cancelling a task that has already run does nothing, so calling this repeatedly has no
        // effect.
        if (mTimerTask != null) {
            Debug.v("Stopping auto scroll timer");
            mTimerTask.cancel();
        }
    }

    /* END package methods */

    /* BEGIN base class overrides */

    @Override // BasePreferredSubscriptionFragment
    int getLayoutResouceId() {
        return R.layout.fragment_preferred_subscription_mastery;
    }

    @Override // BasePreferredSubscriptionFragment
    void setupAdditionalViews() {
        // Falls back to the "become a member" text when the product variable is absent.
        String title = AssetHelper.loadProductVar(mContext, getString(R.string.mastery_preferred_po_title),
                getString(R.string.become_a_member));

        TextView titleTextView = mView.findViewById(R.id.title);
        titleTextView.setText(title);

        mRecyclerView = mView.findViewById(R.id.slides);
        mRecyclerView.setAdapter(new PreferredPoModalSlidesAdapter(mContext));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override // OnScrollListener
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Idle restarts the countdown and reports the slide now in view; a user drag or a
                // settle stops the countdown so it cannot scroll in the middle of a gesture.
                switch(newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        startAutoScrollTimer();
                        benefitsModalAnalytics();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        stopAutoScrollTimer();
                        break;
                }
            }
        });

        mGravitySnapHelper = new GravitySnapHelper(Gravity.CENTER, true);
        mGravitySnapHelper.attachToRecyclerView(mRecyclerView);
    }

    @SuppressWarnings("deprecation")
    @Override // BasePreferredSubscriptionFragment
    void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details details) {
        // Intro pricing applies only when the purchase order does not hide it and an intro period
        // exists.
        boolean hasIntroPricing = !mPurchaseOrder.hideIntroPricing() && details.introPricePeriod != null;

        // A trial takes precedence over intro pricing, as in the non-mastery screen, but the
        // button text here does not change by case.
        if (details.trialPeriod != 0) {
            String trialContent = getString(R.string.x_days_free, details.trialPeriod) + " ";
            trialContent += !mPurchaseOrder.hideIntroPricing() && details.introPricePeriod != null
                    ? getString(R.string.then_x_per_y_for_first_x_period_and_a_per_b_after_first_x_period,
                    details.skuDetails.getIntroductoryPrice(),
                    details.introPriceCycles > 1 ? "/" + details.introPricePeriod : "",
                    details.introDuration, details.skuDetails.getPrice(),
                    details.subscriptionPricePeriod, details.introDuration)
                    : getString(R.string.then_x_per_y,
                    details.skuDetails.getPrice(), details.subscriptionPricePeriod);
            mSubscriptionDetails.setText(Html.fromHtml(trialContent));
            mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_trial));
        } else if (hasIntroPricing) {
            mSubscriptionDetails.setText(getString(R.string.pay_x_today_then_y_per_z_after_first_a_period,
                    details.skuDetails.getIntroductoryPrice(), details.skuDetails.getPrice(),
                    details.subscriptionPricePeriod, details.introDuration));
            mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_intro_pricing));
        } else {
            // Unlike the non-mastery screen, the plain price case keeps the details line visible,
            // and renders it as HTML.
            String subscriptionDetails = getString(R.string.start_your_membership_just_x_per_y,
                    details.skuDetails.getPrice(), details.subscriptionPricePeriod);
            mSubscriptionDetails.setText(Html.fromHtml(subscriptionDetails));
        }

        // The button text is the same in all three cases.
        mStartButton.setText(getString(R.string.become_a_member));
        mStartButton.setSelected(true);

        mStartButton.setEnabled(true);
    }

    /* END base class overrides */
}
