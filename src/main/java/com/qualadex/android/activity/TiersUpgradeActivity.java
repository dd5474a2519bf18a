/*
 * Loads the tiered purchase orders off the main thread through PurchaseOrdersLoader and shows one
 * UpgradeOptionFragment per order in a pager with tabs. Each finished load replaces the pager's
 * adapter, then selects the page of the order whose id the navigation item carries as its resource
 * id. startLoader() creates a fresh loader with an empty cache, so the orders are read from the
 * content resolver again.
 */
package com.qualadex.android.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.fragment.UpgradeOptionFragment;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * Upgrade screen of "Tiered Pricing" apps: one tab per purchase order offered (the highest owned,
 * then those above it; every tier when none is owned), opened on the navigation item's purchase
 * order. startLoader() reads them again after a purchase.
 */
public class TiersUpgradeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ArrayList<PurchaseOrderAsset>> {

    /**
     * One loader id, shared by initLoader in onCreate and restartLoader in startLoader.
     */
    private static final int LOADER_PURCHASE_ORDERS = 0;

    @Override
    public int getContentView() {
        return R.layout.activity_pager;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLoader reuses a loader that already exists, so a configuration change does not query
        // the orders again.
        mLoaderManager.initLoader(LOADER_PURCHASE_ORDERS, null, this);
    }

    public void startLoader() {
        // restartLoader drops the current loader together with its cached list; the new loader
        // from onCreateLoader starts with an empty cache and queries again.
        mLoaderManager.restartLoader(LOADER_PURCHASE_ORDERS, null, this);
    }

    @NonNull
    @Override
    public Loader<ArrayList<PurchaseOrderAsset>> onCreateLoader(int id, @Nullable Bundle args) {
        return new PurchaseOrdersLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<PurchaseOrderAsset>> loader, ArrayList<PurchaseOrderAsset> purchaseOrders) {
        ViewPager viewPager = findViewById(R.id.view_pager);
        // The adapter captures this load's list. Each page also gets its position in that list.
        viewPager.setAdapter(new FragmentStatePagerAdapter(mFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return purchaseOrders.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return UpgradeOptionFragment.newInstance(mNavigationItemAsset, purchaseOrders.get(position), position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return purchaseOrders.get(position).getName();
            }
        });
        setupTabs(findViewById(R.id.tab_layout), viewPager, R.layout.tab_item_view);
        // Selects the page whose order id equals the navigation item's resource id. The loop never
        // breaks, so with duplicates the last match wins, and with no match the current page is
        // left alone. Example: ids [3, 5, 8] and resource id 5 select page 1, switched without
        // animation.
        for (int i = 0; i < purchaseOrders.size(); i++) {
            if (purchaseOrders.get(i).getId() == mNavigationItemAsset.getResourceId()) {
                viewPager.setCurrentItem(i, false);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<PurchaseOrderAsset>> loader) {
    }

    /**
     * Loads the tiered purchase orders of the upgrade screen.
     */
    private static class PurchaseOrdersLoader extends AsyncTaskLoader<ArrayList<PurchaseOrderAsset>> {

        /**
         * Cache of this loader instance's last result; it stays null until the first load.
         */
        private ArrayList<PurchaseOrderAsset> mPurchaseOrders;

        PurchaseOrdersLoader(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            // Queries only when nothing is cached yet, so starting the same loader again does not
            // hit the content resolver.
            if (mPurchaseOrders == null) {
                forceLoad();
            }
        }

        @Override
        public ArrayList<PurchaseOrderAsset> loadInBackground() {
            // The upgrade-screen orders of the "Tiered Pricing" type come first; when that list is
            // empty, every order of the type is used instead. The first call must not return null,
            // since isEmpty() is called on its result.
            mPurchaseOrders = AssetHelper.loadPurchaseOrdersUpgradeScreen(getContext().getContentResolver(), "Tiered Pricing");
            if (mPurchaseOrders.isEmpty()) {
                mPurchaseOrders = AssetHelper.loadAllPurchaseOrders(getContext().getContentResolver(), "Tiered Pricing");
            }
            return mPurchaseOrders;
        }
    }
}
