/*
 * Builds a dashboard from a list of widget records. A background loader fetches the widget assets
 * for the item's dashboard id. When the load finishes, createWidgetFragment maps each asset's
 * widget type to a child fragment, and all of them are added to one container in a single
 * transaction. If child fragments already exist, as after the fragment is restored, the result is
 * ignored so widgets are not added twice.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The widget dashboard of mastery apps: one widget fragment per dashboard widget, by its widget
 * type, in a vertical list. The item's resource id names the app dashboard; 0 takes every widget.
 */
public class DashboardWidgetFragment extends BaseFragment {

    /**
     * Loader id for this screen; other ids go to the base class.
     */
    private static final int LOADER_DASHBOARD_WIDGETS = 0;

    public static DashboardWidgetFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        DashboardWidgetFragment fragment = new DashboardWidgetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoaderManager.initLoader(LOADER_DASHBOARD_WIDGETS, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dashboard_widgets, container, false);
        return mView;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_DASHBOARD_WIDGETS) {
            // A resource id of 0 makes the loader fetch the widgets of all dashboards.
            return new DashboardWidgetsLoader(mContext, mNavigationItemAsset.getResourceId());
        }
        return super.onCreateLoader(id, args);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() != LOADER_DASHBOARD_WIDGETS) {
            super.onLoadFinished(loader, data);
            return;
        }
        // Widgets restored with the fragment are kept.
        if (!mChildFragmentManager.getFragments().isEmpty()) {
            return;
        }
        // All widgets are added in one transaction, in the order the loader returned them, so they
        // appear in that order in the container.
        FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
        for (DashboardWidgetAsset dashboardWidgetAsset : (ArrayList<DashboardWidgetAsset>) data) {
            Fragment widget = createWidgetFragment(dashboardWidgetAsset);
            if (widget != null) {
                transaction.add(R.id.widgets_container, widget);
            }
        }
        // commitAllowingStateLoss does not throw if the activity's state has already been saved
        // when the load finishes.
        transaction.commitAllowingStateLoss();
    }

    @Nullable
    private Fragment createWidgetFragment(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        String widgetType = dashboardWidgetAsset.getWidgetType();
        Debug.v("widget: %s, type: %s", dashboardWidgetAsset.getName(), widgetType);
        // A missing type skips the widget here, because a switch on a null String would throw a
        // NullPointerException.
        if (widgetType == null) {
            return null;
        }
        switch (widgetType) {
            // Showcase and block widgets both use the deck widget fragment.
            case "showcase":
            case "block":
                return WidgetDeckFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "media_library":
                return WidgetLibraryFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "recommended_queue":
                return WidgetRecommendedQueueFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "test_prep":
                return WidgetTestPrepFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "resume":
                return WidgetResumeFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "carousel":
                return WidgetCarouselFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "custom_quiz":
                return WidgetCustomQuizFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "messages":
                // The messages widget takes neither the navigation item nor the widget asset.
                return WidgetMessagesMarqueeFragment.newInstance();
            default:
                // Unknown types are logged and skipped, and the rest of the dashboard is still
                // built.
                Debug.w("Unknown widget type: %s", widgetType);
                return null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int viewId) {
    }

    /**
     * Loads the widgets of an app dashboard (all dashboards for id 0) in their sort order.
     */
    private static class DashboardWidgetsLoader extends AsyncTaskLoader<ArrayList<DashboardWidgetAsset>> {

        private final int mAppDashboardId;
        /**
         * Cached result: once it is set, onStartLoading does not force another load, so a
         * restarted fragment reuses it.
         */
        private ArrayList<DashboardWidgetAsset> mData;

        DashboardWidgetsLoader(@NonNull Context context, int appDashboardId) {
            super(context);
            mAppDashboardId = appDashboardId;
        }

        @Override
        protected void onStartLoading() {
            if (mData == null) {
                forceLoad();
            }
        }

        @Override
        public ArrayList<DashboardWidgetAsset> loadInBackground() {
            // An id of 0 selects the overload that takes no dashboard id.
            mData = mAppDashboardId != 0
                    ? AssetHelper.loadDashboardWidgetAssets(getContext(), mAppDashboardId)
                    : AssetHelper.loadDashboardWidgetAssets(getContext());
            return mData;
        }
    }
}
