/*
 * Lists the learning modules for one navigation item in a vertical RecyclerView. A single loader
 * fetches the modules and hands its result to an adapter that already exists. The adapter is built
 * in onCreate and attached in onCreateView, and the loader is started in onActivityCreated, so the
 * adapter is in place before any result arrives. The toolbar title is set again on each resume.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.adapter.LearningModulesAdapter;
import com.qualadex.android.loader.LearningModuleListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class LearningModulesListFragment extends BaseFragment {

    /**
     * Loader id checked in onCreateLoader and onLoadFinished to tell this fragment's loader apart
     * from ids the base class handles.
     */
    private static final int LOADER_MODULES = 185;

    private LearningModulesAdapter mLearningModulesAdapter;

    /**
     * Stores the item under key_navigation_item_asset. The loader and the toolbar title both read
     * mNavigationItemAsset, which must be non-null by the time onActivityCreated and onResume run.
     */
    public static LearningModulesListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        LearningModulesListFragment fragment = new LearningModulesListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Init content loader.
        mLoaderManager.initLoader(LOADER_MODULES, null, this);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before any view exists, so onCreateView and onLoadFinished share this one
        // adapter instance.
        mLearningModulesAdapter = new LearningModulesAdapter(mContext);
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int loaderId, Bundle args) {
        if (loaderId == LOADER_MODULES) {
            return new LearningModuleListLoader(mContext, mNavigationItemAsset);
        }

        return super.onCreateLoader(loaderId, args);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // Set up the RecyclerView to hold data.
        final RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        // Fixed size tells RecyclerView that adapter changes don't resize the list view itself, so
        // it can skip a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mLearningModulesAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object object) {
        if (loader.getId() == LOADER_MODULES) {
            // The module result is cast to a raw ArrayList and passed straight to the adapter; any
            // other loader id goes to the base class.
            ArrayList learningModules = (ArrayList) object;
            mLearningModulesAdapter.updateData(learningModules);
        } else {
            super.onLoadFinished(loader, object);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String title;
        // TextUtils.isEmpty treats a null name and a zero-length name alike, so both show the
        // generic learning modules string.
        if (TextUtils.isEmpty(mNavigationItemAsset.getName())) {
            title = getString(R.string.learning_modules);
        } else {
            title = mNavigationItemAsset.getName();
        }
        setToolbarTitle(title);
    }

    @Override
    public void updateView(int loaderId) {
    }

}
