/*
 * Dashboard widget for test-prep items with a separate "performance" button. When a load result
 * includes a navigation item whose destination is "progress", that item is taken out of the list
 * and the button is shown instead. The filtered data is then handed to the base class for display.
 * Tapping the button navigates to a "progress" destination built on the spot.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class WidgetTestPrepFragment extends WidgetBaseFragment {

    /**
     * Hidden unless a loaded list contains a "progress" item. It is looked up in onCreateView,
     * which must run before onLoadFinished.
     */
    private Button mPerformanceButton;

    @NonNull
    public static WidgetTestPrepFragment newInstance(
        @NonNull NavigationItemAsset navigationItemAsset,
        @NonNull DashboardWidgetAsset dashboardWidgetAsset
    ) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetTestPrepFragment fragment = new WidgetTestPrepFragment();
        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_test_prep, container, false);
        setup("test_prep");
        (new GravitySnapHelper(Gravity.START)).attachToRecyclerView(mRecyclerView);
        mPerformanceButton = mView.findViewById(R.id.button);
        // The button builds a bare navigation item carrying only the "progress" destination.
        mPerformanceButton.setOnClickListener(v -> {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("progress");
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        });
        return mView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Null data returns before the base class is called, so the list keeps its previous
        // contents.
        if (data == null) {
            return;
        }
        WidgetLoader.Data widgetLoaderData = (WidgetLoader.Data) data;
        Debug.v("navigation items: %s", widgetLoaderData.navigationItemAssets);
        // The list is copied so that removing an item does not change the loader's own list. The
        // data object is then pointed at the copy.
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>(widgetLoaderData.navigationItemAssets);
        // Show performance button if there is also a progress item in the list, and remove that item from the recycler view.
        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            // Only the first "progress" item is removed. The break also stops the for-each loop
            // right after the removal, which would otherwise throw ConcurrentModificationException
            // on the next step.
            if ("progress".equals(navigationItemAsset.getNavigationDestination())) {
                mPerformanceButton.setVisibility(View.VISIBLE);
                navigationItemAssets.remove(navigationItemAsset);
                widgetLoaderData.navigationItemAssets = navigationItemAssets;
                break;
            }
        }
        // The base class receives the filtered data, so the list shows every item except the
        // removed "progress" entry.
        super.onLoadFinished(loader, widgetLoaderData);
    }

}
