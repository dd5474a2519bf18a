/*
 * Dashboard widget that turns each loaded navigation item into a HomeSectionExtendedCardsFragment
 * child in one container. It inflates a bare container and never calls setup, so the base class
 * creates no adapter and this onLoadFinished does all the work. Before a child is built, each
 * item's extra bundle gets the widget's icon URL and name. The loader is asked to leave out item
 * counts.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class WidgetCarouselFragment extends WidgetBaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_container, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull final Loader loader, final Object data) {
        // A null result does nothing; any other result must be a WidgetLoader.Data.
        if (data != null) {
            final WidgetLoader.Data loaderData = (WidgetLoader.Data)data;
            Debug.v("navigation items: %s", loaderData.navigationItemAssets);

            if (loaderData.refreshViews) {
                // Each refresh removes the earlier children before adding the new ones.
                // commitAllowingStateLoss stops a late load from throwing after the state is
                // saved, but that add can then be lost.
                for (Fragment child : mChildFragmentManager.getFragments()) {
                    // Only children placed in widget_container are removed; other child fragments
                    // stay.
                    if (child != null && child.getId() == R.id.widget_container) {
                        mChildFragmentManager.beginTransaction().remove(child).commitAllowingStateLoss();
                    }
                }
                // One child per item, in the loader's order, each added in its own transaction;
                // e.g. three items give three children.
                for (NavigationItemAsset navigationItemAsset : loaderData.navigationItemAssets) {
                    // The icon and name are written into the item's own extra bundle before the
                    // item is passed to newInstance.
                    final Bundle extraBundle = navigationItemAsset.getExtraBundle();
                    extraBundle.putString(KEY_ICON_PATH, mDashboardWidgetAsset.getIconAttachmentUrl());
                    extraBundle.putString(KEY_WIDGET_NAME, mDashboardWidgetAsset.getName());
                    final HomeSectionExtendedCardsFragment fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                    mChildFragmentManager.beginTransaction().add(R.id.widget_container, fragment, null).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Goes through the base helper so that onCreate finds the widget under its key.
     */
    public static WidgetCarouselFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset, @NonNull final DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());

        final WidgetCarouselFragment fragment = new WidgetCarouselFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    /**
     * Counts are turned off for this widget's loader.
     */
    @Override
    boolean includeNavItemCounts() {
        return false;
    }
}
