package com.qualadex.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.HomeMessagesAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.HomeLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.ui.TrialTimer;
import com.sailthru.mobile.sdk.model.Message;

import java.util.ArrayList;

/**
 * Home screen: a brand logo, a marquee of messages, and one child fragment per navigation item
 * from HomeLoader. The navigation items survive recreation through the saved state.
 */
public class HomeFragment extends BaseFragment {

    // Loader ids
    private static final int LOADER_HOME = 100;

    // Bundle keys
    private static final String KEY_NAVIGATION_ITEMS = "key_navigation_items";

    // Views and adapters
    private ImageView mBrandLogo;

    // Carnival messages viewing section
    private View mMarqueeViewHolder;
    private ViewPager mMarqueeViewPager;
    private TabLayout mMarqueePageIndicator;
    private HomeMessagesAdapter mMarqueeAdapter;
    private View mMessagesHeader;
    private TextView mMessageHeaderTitleTextView;
    private View mMessageHeaderSeeMoreView;

    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {}

    /**
     * Replaced in onCreate and by every HomeLoader result; after onCreate it is never null.
     */
    private ArrayList<NavigationItemAsset> mNavigationItems = new ArrayList<>();
    @Nullable
    @Override
    public String getToolbarTitle() {
        return AssetHelper.loadProductVar(mContext, getString(R.string.home_screen_app_name),
                App.getInstance(mContext).getProductName());
    }

    /**
     * The latest list delivered to reloadMessages; empty until the first delivery.
     */
    private ArrayList<Message> mCarnivalMessages = new ArrayList<>();

    private void displayImportantMessages() {
        Debug.v();

        // Now check for important messages.
        CarnivalHelper.checkImportantMessages(mContext, mCarnivalMessages);
    }

    /**
     * Gets home item fragment depending on the nav destination.
     */
    @Nullable
    private Fragment getHomeItemFragment(@NonNull NavigationItemAsset navigationItemAsset) {
        Fragment fragment = null;
        switch (navigationItemAsset.getNavigationDestination()) {
            case "mnemonic_categories":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            case "mnemonics":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            case "quizzes":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            case "custom_quiz":
                fragment = HomeSectionCustomQuizFragment.newInstance(navigationItemAsset);
                break;
            case "navigation_group":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            case "flashcard_categories":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            case "flashcards":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            case "quiz_categories":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            case "web_page_categories":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            case "attachment_categories":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            case "attachments":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            case "certifications":
                fragment = HomeSectionCertificationsFragment.newInstance(navigationItemAsset);
                break;
            case "topic_categories":
                // no-break
            case "topics":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            case "user_certifications":
                fragment = HomeSectionUserCertificationsFragment.newInstance(navigationItemAsset);
                break;
            case "term_categories":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            default:
                fragment = HomeSectionFragment.newInstance(navigationItemAsset);
                break;
        }
        return fragment;
    }

    /**
     * Rebuilds all sections: the previous ones are removed, then one is added per item. Since each
     * add appends to home_screen_items, sections appear in list order.
     */
    private void refreshContent() {
        Debug.v("Refreshing home item sections.");

        if (mChildFragmentManager == null || mNavigationItems == null) {
            return;
        }

        // Get the tag of this fragment used to add child fragments. This tag is used
        // to get rid of all existing fragments by popping their backstack.
        String tag = HomeFragment.class.getSimpleName();
        // Every section goes on the back stack under this same name. Popping inclusive by that
        // name removes all of them at once; without it each refresh would append duplicate
        // sections.
        mChildFragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Iterate through all navigation items, building fragments for each one.
        for (NavigationItemAsset navigationItemAsset : mNavigationItems) {
            Fragment fragment = getHomeItemFragment(navigationItemAsset);
            if (fragment != null) {
                // commitAllowingStateLoss lets a load result that arrives after the state is saved
                // still commit instead of throwing.
                mChildFragmentManager.beginTransaction().add(R.id.home_screen_items, fragment)
                        .addToBackStack(tag).commitAllowingStateLoss();
            }
        }
    }

    private void reloadMessages() {
        Debug.v();
        // Attempt to get Carnival messages.
        CarnivalHelper.loadSupportedMessages(mContext, true, (carnivalMessages, newMessagesReceived) -> {
            Debug.v();
            // The list is kept even when the views are gone, so it is there for the
            // important-messages check and later use.
            mCarnivalMessages = carnivalMessages;

            // Now display any important messages if we are resumed.
            if (isResumed()) {
                // Important messages are only checked while resumed; a delivery in the background
                // updates the list only.
                displayImportantMessages();
            }

            // Update the view (marquee) with Carnival messages.
            if (mContext != null && isVisible() && mMarqueeAdapter != null && mMarqueeViewPager != null) {
                UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);

                boolean trialHeader = false;
                // The count includes the trial header, so one message plus a trial header counts
                // as 2 for the layout below.
                int currentMessagesCount = carnivalMessages.size();
                switch (upgradeStatus.status) {
                    case TRIAL_ACTIVE:
                        trialHeader = true;
                        // Add 1 for the trial header to the total messages count.
                        ++currentMessagesCount;
                        break;
                    case TRIAL_EXPIRED:
                        // If the latest trial expired purchase order is not null and its purchase
                        // receipt is not null, then check to see if the 'show trial expired' pref
                        // for this receipt is set to true. If so, the trial header should be shown.
                        if (upgradeStatus.latestTrialExpiredPurchaseOrder != null &&
                                upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt() != null) {
                            // The preference is per receipt. It defaults to true, so the expired
                            // header shows until false is stored for that receipt.
                            String prefKey = "prefs_show_trial_mode_expired_notification" +
                                    upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt().getPlatformReceipt();
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                            if (preferences.getBoolean(prefKey, true)) {
                                trialHeader = true;
                                // Add 1 for the trial header to the total messages count.
                                ++currentMessagesCount;
                            }
                        } else {
                            // No purchase order or no receipt: show the trial header.
                            // Add 1 for the trial header to the total messages count.
                            trialHeader = true;
                            ++currentMessagesCount;
                        }
                        break;
                }

                // Set the number of messages in the header (including the trial header).
                // Use plural if we have multiple messages, singular if not.
                mMessageHeaderTitleTextView.setText(mContext.getString(currentMessagesCount == 1 ? R.string.message : R.string.messages));

                // Layout by total count: 0 hides the marquee; 1 to 4 show it without "see more"; 5
                // or more also show the indicator and "see more", and make the header clickable.
                switch (currentMessagesCount) {
                    case 0:
                        mMarqueeViewHolder.setVisibility(View.GONE);
                        // Set the logo to use 24dp padding on top only.
                        int padding24 = mContext.getResources().getDimensionPixelSize(R.dimen.margin_24);
                        mBrandLogo.setPadding(0, padding24, 0, 0);
                        break;
                    case 1:
                        // If there is only one message (for whatever reason) hide the page indicator.
                        mMarqueePageIndicator.setVisibility(View.GONE);
                    // Case 1 falls through to here on purpose, so it gets the 2 to 4 layout with
                    // its indicator hidden.
                    case 2:
                    case 3:
                    case 4:
                        mMarqueeViewHolder.setVisibility(View.VISIBLE);
                        mMarqueeViewPager.setVisibility(View.VISIBLE);
                        mMarqueePageIndicator.setVisibility(currentMessagesCount == 1 ? View.GONE : View.VISIBLE);

                        // Hide the see more button for 4 total messages or less.
                        mMessageHeaderSeeMoreView.setVisibility(View.GONE);
                        mMessagesHeader.setOnClickListener(null);
                        mMessagesHeader.setClickable(false);

                        // Set the logo padding to 24dp on top and bottom.
                        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_24);
                        mBrandLogo.setPadding(0, padding, 0, padding);
                        break;
                    default:
                        mMarqueeViewHolder.setVisibility(View.VISIBLE);
                        mMarqueeViewPager.setVisibility(View.VISIBLE);
                        mMarqueePageIndicator.setVisibility(View.VISIBLE);
                        mMessageHeaderSeeMoreView.setVisibility(View.VISIBLE);

                        // Header view is only clickable/see more visible if there are more than 4 total messages.
                        // Make the header clickable.
                        final boolean showTrialHeader = trialHeader;
                        mMessagesHeader.setOnClickListener(v -> {
                            Debug.v();

                            // Open the messages screen.
                            CarnivalHelper.openMessages(mContext, showTrialHeader ? 3 : 4);
                        });

                        // Set the logo to use 24dp padding normally.
                        int logoPadding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_24);
                        mBrandLogo.setPadding(0, logoPadding, 0, logoPadding);
                        break;
                }

                // The adapter receives the raw messages plus the trial-header flag.
                mMarqueeAdapter.updateMessages(carnivalMessages, upgradeStatus, trialHeader);
            }
        });
    }

    /**
     * Sizes the pager from the screen width. Example: widthPixels 1080, max width 960 gives 960; a
     * global_padding of 48 gives 960 - 96 = 864; the height is then 864 / 1.2 = 720.
     */
    private void setupMarquee() {
        Debug.v();

        if (mMarqueeAdapter == null || mMarqueeViewPager == null || mContext == null) {
            return;
        }

        // Calculate the width of the marquee, capped at the max marquee width.
        int width = Math.min(mContext.getResources().getDisplayMetrics().widthPixels,
                mContext.getResources().getDimensionPixelSize(R.dimen.marquee_max_width));

        // Padding on both sides.
        // The static value is the single padding amount applied to both sides.
        // Multiply this value by two and reduce the width to account for both sides.
        width -= mContext.getResources().getDimensionPixelSize(R.dimen.global_padding) * 2;

        // The height of the marquee should be the width divided by 1.2.
        int height = (int) (width / 1.2f);
        Debug.v("marqueeWidth: %d, marqueeHeight: %d", width, height);

        // Set the width and height params of the view pager/marquee.
        ViewGroup.LayoutParams layoutParams = mMarqueeViewPager.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
    }

    @Override
    public void updateView(int position) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();

        // The screen width changes with orientation, so the marquee size is computed again. This
        // only runs when the activity handles the configuration change itself.
        setupMarquee();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Send analytic event.
        Analytics.getInstance().trackEvent(R.string.event_home_screen_view);

        // Check the saved state for navigation items assets, otherwise create new array.
        if (savedInstanceState != null) {
            // Restored items let the loader start from the previous list. The null fallback keeps
            // HomeLoader and refreshContent from getting null.
            mNavigationItems = savedInstanceState.getParcelableArrayList(KEY_NAVIGATION_ITEMS);
            if (mNavigationItems == null) {
                mNavigationItems = new ArrayList<>();
            }
        } else {
            mNavigationItems = new ArrayList<>();
        }

        // Initialize loaders.
        mLoaderManager.initLoader(LOADER_HOME, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_HOME:
                return new HomeLoader(mContext, mNavigationItems);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set up the main view.
        mView = inflater.inflate(R.layout.fragment_home, container, false);

        // Brand logo image view.
        mBrandLogo = mView.findViewById(R.id.brand_logo);
        // The logo is shown only when a drawable named brand_logo can be set; otherwise it keeps
        // its layout visibility.
        if (Utils.setResourceDrawableFromString(mContext, mBrandLogo, "brand_logo")) {
            mBrandLogo.setVisibility(View.VISIBLE);
        }

        // Carnival messages viewing section
        mMarqueeAdapter = new HomeMessagesAdapter(mContext, mNavigationItemAsset);
        mMarqueeViewHolder = mView.findViewById(R.id.message_view_holder);
        // Hidden until reloadMessages knows how many messages there are.
        mMarqueeViewHolder.setVisibility(View.GONE);
        mMarqueeViewPager = mView.findViewById(R.id.view_pager);
        mMarqueeViewPager.setAdapter(mMarqueeAdapter);
        mMarqueePageIndicator = mView.findViewById(R.id.page_indicator);
        mMarqueePageIndicator.setupWithViewPager(mMarqueeViewPager);
        mMessagesHeader = mView.findViewById(R.id.view_messages_header);
        mMessageHeaderTitleTextView = mView.findViewById(R.id.header_title);
        mMessageHeaderSeeMoreView = mView.findViewById(R.id.header_see_more);

        // Set the dimensions of the marquee per the max width/height.
        setupMarquee();

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        int id = loader.getId();
        Debug.v(id);

        switch (id) {
            case LOADER_HOME:
                HomeLoader.Data data = (HomeLoader.Data) result;
                // Stored so onSaveInstanceState saves the newest list. Sections are rebuilt only
                // when the loader sets refreshViews.
                mNavigationItems = data.navigationItemAssets;
                if (data.refreshViews) {
                    refreshContent();
                }
                break;
            default:
                super.onLoadFinished(loader, result);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only stop the timer if we are showing a trial header, else it will be null
        if (mMarqueeViewPager != null && mMarqueeAdapter != null && mMarqueeAdapter.hasTrialHeaderMessage()) {
            // Stop the timer, if active.
            View timerHeaderView = mMarqueeViewPager.getChildAt(0);
            if (timerHeaderView != null) {
                TrialTimer trialTimer = timerHeaderView.findViewById(R.id.trial_timer);
                if (trialTimer != null) {
                    trialTimer.stopCountDownTimer();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Attempt to get Carnival messages.
        reloadMessages();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Debug.v();
        // Written before super so the list is in the bundle that super saves.
        outState.putParcelableArrayList(KEY_NAVIGATION_ITEMS, mNavigationItems);
        super.onSaveInstanceState(outState);
    }
}
