/*
 * Lists the categories for a navigation item through a loader. setupInstance, which subclasses
 * share, stores the title, an optional filter state and the parent-row flag as arguments. onCreate
 * reads them before asking the overridable setupAdapter for the adapter. The loader starts once
 * the activity is created, and its CategoryInfoHolder goes to the adapter. After the first pause,
 * every resume restarts the loader so the counts are loaded again.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

/**
 * List of the categories of a navigation item (its category type's, or the subcategories of the
 * category in its extra int), loaded by CategoriesLoader. A row opens its subcategories or its
 * content.
 */
public class CategoriesFragment extends BaseFragment {
    private static final String ARGS_FILTER_STATE = "args_filter_state";
    private static final String ARGS_TITLE = "args_title";
    private static final String ARGS_DISPLAY_PARENT_CATEGORY = "args_display_parent_category";
    /**
     * Loader id for this screen; onCreateLoader and onLoadFinished pass any other id to the base
     * class.
     */
    private static final int LOADER_CATEGORIES = 0;

    CategoriesItemAdapter mAdapter;
    FilterState mFilterState;
    boolean mDisplayParentCategory;
    /**
     * Stays false until the first pause, so the first resume does not restart the loader that
     * initLoader just started. Nothing resets it, so every later resume reloads.
     */
    private boolean bPaused;

    public static CategoriesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // The item's own name becomes the title, and no parent row is shown.
        return newInstance(navigationItemAsset, navigationItemAsset.getName(), false);
    }

    /**
     * @param displayParentCategory whether the list starts with an "All" row for the parent category
     */
    public static CategoriesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                 @Nullable String title, boolean displayParentCategory) {
        CategoriesFragment fragment = new CategoriesFragment();
        setupInstance(navigationItemAsset, fragment, null, title, displayParentCategory);
        return fragment;
    }

    /**
     * Static and package-private so that subclass factories can fill the same argument keys on
     * their own instance type. A null filter is stored as null and comes back as null in onCreate.
     */
    static void setupInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull CategoriesFragment fragment,
                              @Nullable FilterState filterState, @Nullable String title, boolean displayParentCategory) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putParcelable(ARGS_FILTER_STATE, filterState);
        arguments.putString(ARGS_TITLE, title);
        arguments.putBoolean(ARGS_DISPLAY_PARENT_CATEGORY, displayParentCategory);
        fragment.setArguments(arguments);
    }

    /**
     * Called from onCreate only after mFilterState and mDisplayParentCategory have been read, so
     * overrides can use or replace them.
     */
    protected CategoriesItemAdapter setupAdapter() {
        return new CategoriesItemAdapter(mContext, mFragmentManager, mNavigationItemAsset, mFilterState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = requireArguments();
        mTitle = arguments.getString(ARGS_TITLE);
        mFilterState = arguments.getParcelable(ARGS_FILTER_STATE);
        mDisplayParentCategory = arguments.getBoolean(ARGS_DISPLAY_PARENT_CATEGORY);
        mAdapter = setupAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_categories, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id and its last result instead of
        // starting a new one.
        mLoaderManager.initLoader(LOADER_CATEGORIES, null, this);
    }

    /**
     * Back from a session the counts have changed: they are loaded again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bPaused) {
            mLoaderManager.restartLoader(LOADER_CATEGORIES, null, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bPaused = true;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        if (id == LOADER_CATEGORIES) {
            return new CategoriesLoader(mContext, mNavigationItemAsset, mFilterState, mDisplayParentCategory);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v("loader: %d", loader.getId());
        if (loader.getId() == LOADER_CATEGORIES) {
            // A null result is ignored, so the adapter keeps its previous categories.
            if (data != null) {
                mAdapter.setCategoryInfo((CategoryInfoHolder) data);
            }
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateView(int loaderId) {
    }
}
