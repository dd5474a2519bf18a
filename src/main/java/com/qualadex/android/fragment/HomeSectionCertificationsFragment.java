/*
 * Shows a certification section as a grid of cards, with two columns in portrait and three in
 * landscape. Items from the section loader go to the adapter in onDataLoaded. The layout manager
 * is rebuilt on every configuration change so the column count follows rotation. The header button
 * setup is turned off.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.HomeSectionCertificationsAdapter;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.NavigationItemAsset;

public class HomeSectionCertificationsFragment extends HomeSectionBaseCertificationFragment {

    /**
     * Column count for portrait and any orientation other than landscape.
     */
    private static final int COLUMNS_PORTRAIT = 2;
    private static final int COLUMNS_LANDSCAPE = 3;
    /**
     * Created in onCreate, so it must exist before onDataLoaded can hand it items.
     */
    private HomeSectionCertificationsAdapter mAdapter;

    public static HomeSectionCertificationsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        HomeSectionCertificationsFragment fragment = new HomeSectionCertificationsFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Debug.v();

        // A new GridLayoutManager is needed because the column count is only chosen when the
        // manager is built.
        setLayoutManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        mAdapter = new HomeSectionCertificationsAdapter(mContext);
        // Relies on mRecyclerView being non-null once super.onCreate has returned.
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData data) {
        super.onDataLoaded(data);

        mAdapter.setData(data.items);
    }

    @Override
    protected void setLayoutManager() {
        Debug.v();

        // Setup margins
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.certification_card_margin);
        // Only the left and right sides get the card margin. Top and bottom padding are forced to
        // zero.
        mRecyclerView.setPadding(margin,0,margin,0);

        // Set the layout manager
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? COLUMNS_LANDSCAPE : COLUMNS_PORTRAIT));
    }

    /**
     * The empty body skips the parent version, so the button text and the header click listener
     * that would open the section or the upgrade screen are never set.
     */
    @Override
    protected void setupHeaderButton() {
        // Empty To Remove Header
    }

}
