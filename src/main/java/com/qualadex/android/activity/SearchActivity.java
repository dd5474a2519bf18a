/*
 * Shows either a search or a browsed list, chosen once in onCreate from the navigation item's
 * destination. In search mode nothing loads until a query is submitted, and an empty query box
 * shows the recent searches instead. In browse mode the loader starts at once with no query and
 * restarts on every change of the query text. Each load uses loader id 0 and ends in
 * onLoadFinished, which hides the recent searches and rebuilds the pager with one
 * SearchResultsFragment per returned navigation item.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.RecentSearchesAdapter;
import com.qualadex.android.fragment.SearchResultsFragment;
import com.qualadex.android.loader.SearchLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Search (recent searches, then the results of a query in tabs) and the browsed lists of topics,
 * topic and monograph categories, monographs and bookmarks, filtered by the query box. Each tab is
 * a SearchResultsFragment of a navigation item holding its results.
 */
public class SearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ArrayList<NavigationItemAsset>>,
        SearchView.OnQueryTextListener {

    /**
     * Bundle key under which search() hands the query to onCreateLoader.
     */
    private static final String ARGS_QUERY = "args_query";

    private SearchView mSearchView;
    private RecyclerView mRecentSearchesView;
    private RecentSearchesAdapter mRecentSearchesAdapter;
    private View mEmptyView;
    private View mTabLayout;
    private ViewPager mViewPager;
    /**
     * True only when the destination is exactly "search"; every other destination is treated as a
     * browsed list.
     */
    private boolean bSearch;

    @Override
    public int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a category's list opened from a row has no name of its own: the category's
        CategoryAsset category = TextUtils.isEmpty(mNavigationItemAsset.getName())
                ? AssetHelper.loadCategory(getContentResolver(), mNavigationItemAsset.getExtraInt(), false, false) : null;
        // With no category (the item has a name, or none was loaded), the title is the item's own
        // name.
        setTitle(category != null ? category.getName() : mNavigationItemAsset.getName());
        bSearch = "search".equals(mNavigationItemAsset.getNavigationDestination());

        mSearchView = findViewById(R.id.search);
        mSearchView.setOnQueryTextListener(this);
        mRecentSearchesView = findViewById(R.id.recycler_view);
        mRecentSearchesView.setLayoutManager(new LinearLayoutManager(this));
        mRecentSearchesAdapter = new RecentSearchesAdapter(this);
        mRecentSearchesView.setAdapter(mRecentSearchesAdapter);
        mEmptyView = findViewById(R.id.empty);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);

        // Only a browsed list loads here, with no bundle, so its first load gets a null query; a
        // search waits for onQueryTextSubmit.
        if (!bSearch) {
            mLoaderManager.initLoader(0, null, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to an empty search box reads the recent searches
        // from UserHelper again.
        if (bSearch && TextUtils.isEmpty(mSearchView.getQuery())) {
            showRecentSearches();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        // Returning true tells SearchView the submit was handled here, so it does not start its
        // own search intent.
        Utils.hideKeyboard(this, mSearchView);
        return true;
    }

    /**
     * A browsed list is filtered as the query is typed; a search shows the recent searches while
     * the query is empty.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // In search mode a non-empty change does nothing; the results only change when a query is
        // submitted.
        if (!bSearch) {
            search(newText);
        } else if (TextUtils.isEmpty(newText)) {
            showRecentSearches();
        }
        return true;
    }

    private void search(@Nullable String query) {
        Bundle args = new Bundle();
        args.putString(ARGS_QUERY, query);
        // restartLoader with the fixed id 0 replaces any running or finished load, so only the
        // latest query's results reach onLoadFinished.
        mLoaderManager.restartLoader(0, args, this);
    }

    private void showRecentSearches() {
        // The pager, tabs and empty view are hidden so that the recent searches list is the only
        // thing shown.
        mRecentSearchesAdapter.setRecentSearches(UserHelper.getRecentSearches(this));
        mRecentSearchesView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public Loader<ArrayList<NavigationItemAsset>> onCreateLoader(int id, @Nullable Bundle args) {
        // A call without a bundle, as in the first browse load, passes a null query to the loader.
        return new SearchLoader(this, mNavigationItemAsset, args != null ? args.getString(ARGS_QUERY) : null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<NavigationItemAsset>> loader, ArrayList<NavigationItemAsset> tabs) {
        mRecentSearchesView.setVisibility(View.GONE);
        // An empty result shows the empty view over a pager with no pages.
        mEmptyView.setVisibility(tabs.isEmpty() ? View.VISIBLE : View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        // A new adapter is built for each load and captures that load's tabs list, so pages from
        // an earlier query are not reused.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(mFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return SearchResultsFragment.newInstance(tabs.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getName();
            }
        });
        // The tab strip is bound after the adapter is set, so its titles come from getPageTitle.
        setupTabs(findViewById(R.id.tab_layout), mViewPager, R.layout.tab_item_view);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<NavigationItemAsset>> loader) {
    }
}
