/*
 * Supplies a pager with one ExhibitFragment per asset returned by getAssets, each built with the
 * same navigation item. The tab title comes from the asset's own title when it is an ExhibitAsset
 * or TopicAsset. The tab layout comes from getTabCustomView.
 */
package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ExhibitFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

public class ExhibitsPagerAdapter extends BasePagerAdapter {
    public ExhibitsPagerAdapter(@NonNull Context context,
            @NonNull FragmentManager fragmentManager,
            @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets a new fragment holding the shared navigation item and the asset at this
        // position.
        return ExhibitFragment.newInstance(mNavigationItemAsset,
                (BaseAsset) getAssets().get(position));
    }

    @Override
    public CharSequence getPageTitle(int position, boolean active) {
        BaseAsset baseAsset = (BaseAsset) getAssets().get(position);
        String title = null;
        // Assets of any other type get a null title.
        if (baseAsset instanceof ExhibitAsset) {
            title = ((ExhibitAsset) baseAsset).getTitle();
        } else if (baseAsset instanceof TopicAsset) {
            title = ((TopicAsset) baseAsset).getTitle();
        }

        Debug.v("title: %s", title);

        return title;
    }

    @Override
    public int getTabCustomView() {
        // Tabs are drawn from this layout rather than the default tab view.
        return R.layout.tab_item_view;
    }
}
