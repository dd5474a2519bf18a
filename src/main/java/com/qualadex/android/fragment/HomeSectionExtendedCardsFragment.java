/*
 * Shows a section as one horizontal row of cards that snap to the start edge. The adapter is
 * created in onCreate, so it exists by the time onCreateView attaches it to the RecyclerView.
 * Loader results replace the adapter's data, and a configuration change asks the adapter to
 * update. Header setup comes from HomeSectionFragment, but the layout is this class's own.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.HomeSectionExtendedCardsAdapter;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.NavigationItemAsset;

public class HomeSectionExtendedCardsFragment extends HomeSectionLoaderFragment {

    private HomeSectionExtendedCardsAdapter mAdapter;

    public static HomeSectionExtendedCardsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        HomeSectionExtendedCardsFragment fragment = new HomeSectionExtendedCardsFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Debug.v();

        // The null guard covers a configuration change that arrives before onCreate has built the
        // adapter.
        if (mAdapter != null) {
            mAdapter.updateAdapter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // The asset is passed in so that the adapter can use the section's own navigation item.
        mAdapter = new HomeSectionExtendedCardsAdapter(mContext, mNavigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // This layout replaces home_section_view. It must still hold the footer, recycler_view and
        // every header id that setupHeader looks up.
        mView = inflater.inflate(R.layout.home_section_extended_cards_view, container, false);

        mFooterView = mView.findViewById(R.id.home_section_footer);

        // Setup Header
        setupHeader();
        // Must follow setupHeader, which assigns the header views this method uses.
        setupHeaderButton();

        // Setup recycler view
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setContentDescription(mNavigationItemAsset.getName());
        // Fixed size lets the list skip relayout when items change, because the row's size does
        // not depend on its content.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // A start-gravity snap helper is then attached so that scrolling settles with a card
        // aligned to the leading edge.
        recyclerView.setAdapter(mAdapter);

        // Snap items to the start
        new GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerView);

        return mView;
    }

    @Override
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData data) {
        // super.onDataLoaded is not called here. Its body in HomeSectionLoaderFragment only logs.
        Debug.v();

        if (mAdapter != null) {
            mAdapter.setData(data.items);
        }
    }

}
