/*
 * Lists the items of one navigation group. newInstance stores the group id as the item's resource
 * id, onActivityCreated starts a WidgetLoader that reads it, and onLoadFinished hands the loaded
 * items to the adapter. The adapter also gets the fragment manager. Loader ids other than this
 * fragment's go to the base class in both loader callbacks, and the title is set on every resume.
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
import com.qualadex.android.adapter.NavigationItemAdapter;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A menu of the navigation items of one navigation group; locked items lead to the upgrade screen.
 */
public class NavigationFragment extends BaseFragment {

    /**
     * Id of the items loader, checked in both loader callbacks.
     */
    private static final int LOADER_NAVIGATION_ITEMS = 0;

    private NavigationItemAdapter mNavigationItemAdapter;

    /**
     * @param navigationGroupId the group listed; the loader reads it as the item's resource id.
     */
    public static NavigationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int navigationGroupId) {
        Debug.v("navigationGroupId: %d", navigationGroupId);

        // Changes the passed item itself before it is stored, so the caller's object carries the
        // group id too.
        navigationItemAsset.setResourceId(navigationGroupId);
        NavigationFragment fragment = new NavigationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that already has this id, so a recreated view gets the
        // earlier result again instead of a new load.
        mLoaderManager.initLoader(LOADER_NAVIGATION_ITEMS, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The fragment manager is given to the adapter along with the context.
        mNavigationItemAdapter = new NavigationItemAdapter(mContext, mFragmentManager);
        recyclerView.setAdapter(mNavigationItemAdapter);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_NAVIGATION_ITEMS) {
            // the adapter shows each item's owned and total asset counts
            return new WidgetLoader(mContext, mNavigationItemAsset.getResourceId(), true);
        }
        // Other loader ids are left to the base class.
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Results of other loaders go to the base class unchanged.
        if (loader.getId() != LOADER_NAVIGATION_ITEMS) {
            super.onLoadFinished(loader, data);
            return;
        }
        // This loader's result holds the group's items, which replace the adapter's list.
        mNavigationItemAdapter.refreshAdapter(((WidgetLoader.Data) data).navigationItemAssets);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int viewId) {
    }
}
