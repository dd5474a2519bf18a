/*
 * Dashboard widget that turns each loaded navigation item into a HomeSectionCustomQuizFragment
 * child in one container. It inflates a bare container and never calls setup, so the base class
 * creates no adapter and this onLoadFinished handles every result. Only the widget's icon URL is
 * copied into each item's extra bundle before a child is built. The loader is asked to leave out
 * item counts.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class WidgetCustomQuizFragment extends WidgetBaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_container, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull final Loader loader, final Object data) {
        if (data != null) {
            final WidgetLoader.Data loaderData = (WidgetLoader.Data)data;
            Debug.v("navigation items: %s", loaderData.navigationItemAssets);

            if (loaderData.refreshViews) {
                // Each refresh replaces the earlier children in the container. A commit made
                // after the state is saved can be lost.
                final FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
                for (Fragment child : mChildFragmentManager.getFragments()) {
                    if (child != null && child.getId() == R.id.widget_container) {
                        transaction.remove(child);
                    }
                }
                // Only the icon URL is added here, not the widget name.
                for (NavigationItemAsset navigationItemAsset : loaderData.navigationItemAssets) {
                    final Bundle extraBundle = navigationItemAsset.getExtraBundle();
                    extraBundle.putString(KEY_ICON_PATH, mDashboardWidgetAsset.getIconAttachmentUrl());
                    final HomeSectionCustomQuizFragment fragment = HomeSectionCustomQuizFragment.newInstance(navigationItemAsset);
                    transaction.add(R.id.widget_container, fragment, null);
                }
                // Every remove and add sits in this one transaction, so the container goes from
                // old children to new in one commit.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Goes through the base helper so that onCreate finds the widget under its key.
     */
    public static WidgetCustomQuizFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset, @NonNull final DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());

        final WidgetCustomQuizFragment fragment = new WidgetCustomQuizFragment();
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
