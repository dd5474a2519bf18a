package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.loader.HomeSectionBaseLoader;

import java.util.Collections;

/**
 * Base for certification sections. A RecyclerView built in code goes into the footer, and the
 * whole section stays hidden unless the load returns items.
 */
public abstract class HomeSectionBaseCertificationFragment extends HomeSectionLoaderFragment {

    protected RecyclerView mRecyclerView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hide the main view by default until we load the
        // saved certifications and use that data to determine
        // whether or not to show the top-level card view.
        mView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Create layout params for use with the recycler view. Main point is to set the
        // scrolling view behavior for this recycler view, as we are eventually going to
        // add it directly to the footer layout.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The scrolling behavior is needed because the list is placed directly in the footer
        // layout.
        layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());

        // Initialize the recycler view.
        mRecyclerView = new RecyclerView(mContext);
        mRecyclerView.setLayoutParams(layoutParams);
        mRecyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list scrolls with its parent instead of on its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setVerticalScrollBarEnabled(false);
        mRecyclerView.setHorizontalScrollBarEnabled(false);

        // Subclasses choose the layout manager; this runs only once mRecyclerView exists.
        setLayoutManager();
    }

    @Override
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData sectionLoaderData) {
        Debug.v();

        // Add recycler view to footer layout and show.
        mFooterView.removeAllViews();
        mFooterView.addView(mRecyclerView);
        mFooterView.setVisibility(View.VISIBLE);

        // Show main view if we have saved certifications, else hide it.
        mView.setVisibility(sectionLoaderData.items.size() == 0 ? View.GONE : View.VISIBLE);

        // Sort items.
        Collections.sort(sectionLoaderData.items);
    }

    protected abstract void setLayoutManager();
}
