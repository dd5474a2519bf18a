package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CrossSellAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CrossSellsLoader;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CenteringTabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation of a fragment for the cross sells screen.
 */

public class CrossSellFragment extends BaseFragment {
    private static final int LOADER_CROSS_SELLS = 125;

    private CrossSellAdapter mCrossSellAdapter;
    private ViewPager mViewPager;
    private Button mCtaButton;
    private CenteringTabLayout mTabLayout;

    public static CrossSellFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        CrossSellFragment fragment = new CrossSellFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize loaders.
        mLoaderManager.initLoader(LOADER_CROSS_SELLS, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than with the view, so the same adapter and its data are reattached
        // to a new ViewPager when the view is recreated.
        mCrossSellAdapter = new CrossSellAdapter(mContext);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v(id);

        switch (id) {
            case LOADER_CROSS_SELLS:
                return new CrossSellsLoader(mContext);
        }

        return super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // Load fragment layout.
        mView = inflater.inflate(R.layout.fragment_cross_sells, container, false);

        // Configure cross sell view pager and adapter.
        mViewPager = mView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mCrossSellAdapter);

        // Configure call to action button.
        mCtaButton = mView.findViewById(R.id.cta_button);
        mCtaButton.setOnClickListener(this);

        // Configure navigation tabs.
        mTabLayout = mView.findViewById(R.id.tab_layout);
        // This builds one tab per adapter page and rebuilds all tabs whenever the adapter's data
        // changes. Rebuilt tabs lose their custom icon views, so updateView must run after every
        // data change, as it does on load and on configuration change.
        mTabLayout.setupWithViewPager(mViewPager);
        // Also fires when swiping the pager changes the selected tab, so every page change records
        // a selection event.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTab(tab, true);
                // Tab position equals adapter position because the tabs come from the pager
                // adapter.
                selectedAppIcon(mCrossSellAdapter.getCrossSellAssetAtPosition(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Update tab icons.
        updateView(0);

        return mView;
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        switch (view.getId()) {
            case R.id.cta_button:
                openCrossSell();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Notifying the adapter repopulates the tabs, so the icons are set up again right after.
        mCrossSellAdapter.notifyDataSetChanged();
        updateView(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();

        // Every destruction of the fragment records the cancel event, with no asset parameters.
        canceledCrossSells();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v(loader.getId());

        switch (loader.getId()) {
            case LOADER_CROSS_SELLS:
                // The loader's data must be an ArrayList of CrossSellAsset, or this cast fails.
                mCrossSellAdapter.updateCrossSells((ArrayList<CrossSellAsset>) data);
                updateView(0);
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitle(getString(R.string.apps_for_you));
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();

        // loaderId is ignored; callers pass 0. With no tabs yet, the loop does nothing.
        int tabCount = mTabLayout.getTabCount();
        Debug.v("tabs: %d", tabCount);

        // Initialize tab icons.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                // Create custom view for tab.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.cross_sell_tab_icon);
                }

                // Set crossSellIcon image.
                ImageView crossSellIcon = getTabIcon(tab);
                // Tabs whose layout has no icon view are skipped entirely. Otherwise the icon's
                // alpha is re-synced with the tab's current selection, which a rebuilt tab would
                // lack.
                if (crossSellIcon != null) {
                    // Obtain image URL.
                    CrossSellAsset crossSellAsset = mCrossSellAdapter.getCrossSellAssetAtPosition(i);
                    String iconUrl = crossSellAsset.getAppIconUrl();

                    // Load the app icon, if available.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        iconUrl = Utils.getImagePathWithUrlAsDefault(mContext, iconUrl);
                        Picasso.get()
                                .load(iconUrl)
                                .resizeDimen(R.dimen.dimen_60, R.dimen.dimen_60)
                                .into(crossSellIcon);
                    }

                    // Make sure selected state of the icon is correctly set.
                    updateTab(tab, tab.isSelected());
                }
            }
        }
    }

    /**
     * Handle canceled cross sells.
     */
    private void canceledCrossSells() {
        Debug.v();

        trackEvent(R.string.event_tapped_cancel_from_cross_sells, null);
    }

    /**
     * Retrieve the icon for the tab.
     *
     * @param tab Tab from navigation to retrieve icon from.
     * @return Tab icon for the tab.
     */
    private ImageView getTabIcon(@NonNull TabLayout.Tab tab) {
        Debug.v();

        ImageView icon = null;
        View view = tab.getCustomView();
        if (view != null) {
            icon = view.findViewById(R.id.cross_sell_icon);
        }

        return icon;
    }

    /**
     * Open the cross sell link and track it.
     */
    private void openCrossSell() {
        // Opens the asset on the pager's current page; does nothing while the adapter holds no
        // asset.
        Debug.v();

        if (mCrossSellAdapter.getCount() == 0) {
            return;
        }

        // Retrieve cross sell asset.
        CrossSellAsset crossSellAsset = mCrossSellAdapter.getCrossSellAssetAtPosition(mViewPager.getCurrentItem());

        // Open cross sell link.
        Utils.openUrlInCustomTabs(mContext, crossSellAsset.getCtaLink());

        // Track event.
        trackEvent(R.string.event_tapped_install_now_from_cross_sells, crossSellAsset);
    }

    /**
     * Track selected app tab.
     *
     * @param crossSellAsset Cross sell asset to use for tracking.
     */
    private void selectedAppIcon(@NonNull CrossSellAsset crossSellAsset) {
        Debug.v();

        // Track event.
        trackEvent(R.string.event_selected_app_icon_from_cross_sells, crossSellAsset);
    }

    /**
     * Track event.
     *
     * @param event Event to track.
     * @param crossSellAsset Cross sell asset (can be null).
     */
    private void trackEvent(int event, @Nullable CrossSellAsset crossSellAsset) {
        Debug.v();

        // Generate parameters.
        HashMap<String, String> parameters = new HashMap<>();
        if (crossSellAsset != null) {
            // The CTA link is stored even when null.
            parameters.put(mContext.getString(R.string.property_cta_link), crossSellAsset.getCtaLink());

            // Only the icon's file name is tracked; a URL ending in /icons/app.png is reported as
            // app.png. With no icon URL the parameter is omitted.
            String appIconName = crossSellAsset.getAppIconUrl();
            if (appIconName != null) {
                appIconName = Uri.parse(crossSellAsset.getAppIconUrl()).getLastPathSegment();
                parameters.put(mContext.getString(R.string.property_app_icon), appIconName);
            }
        }

        // Track event.
        Analytics.getInstance().trackEvent(event, parameters);
    }

    /**
     * Update the tab icon's selected state.
     *
     * @param tab Tab to update.
     * @param selected Whether the tab is selected.
     */
    private void updateTab(@NonNull TabLayout.Tab tab, boolean selected) {
        Debug.v();

        ImageView icon = getTabIcon(tab);
        if (icon != null) {
            // The selected tab is fully opaque and the others are at half opacity.
            icon.setAlpha(selected ? 1f : .5f);
        }
    }
}
