/*
 * Base for dashboard widget fragments. onCreate reads a DashboardWidgetAsset from the arguments,
 * onActivityCreated starts loader 0, and onCreateLoader builds a WidgetLoader for the widget's
 * navigation group. Subclasses inflate their own layout and may call setup, which labels the view,
 * fills the optional icon and title and puts a WidgetAdapter on the optional recycler view. The
 * default onLoadFinished pushes loaded navigation items into that adapter. includeNavItemCounts is
 * the hook subclasses override to tell the loader whether to include counts.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetAdapter;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

public abstract class WidgetBaseFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    /**
     * setArguments stores the widget asset under this key and onCreate reads it back.
     */
    public static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";

    /**
     * Subclasses write these keys into each navigation item's extra bundle before building child
     * fragments from it.
     */
    public static final String KEY_ICON_PATH = "key_icon_path";
    public static final String KEY_WIDGET_NAME = "key_widget_name";

    DashboardWidgetAsset mDashboardWidgetAsset;
    RecyclerView mRecyclerView;

    /**
     * Set only by setup when the layout has a recycler view; while it is null, loaded data is
     * dropped.
     */
    private WidgetAdapter mWidgetAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses id 0; onCreateLoader ignores the id, so every loader started through this class is
        // a WidgetLoader.
        mLoaderManager.initLoader(0, null, this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load dashboard widget
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // The fragment must be built through setArguments, because onCreateLoader and setup
            // both read this field without a null check.
            mDashboardWidgetAsset = arguments.getParcelable(ARGS_DASHBOARD_WIDGET);
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The last flag comes from includeNavItemCounts, which lets a subclass turn counts off for
        // its widget.
        return new WidgetLoader(mContext, mDashboardWidgetAsset.getNavigationGroupId(), includeNavItemCounts());
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v("navigation items: %s", data);

        // Items reach the adapter only when there is an adapter and a result, and only when the
        // loader sets refreshViews; otherwise the list stays as it was.
        if (mWidgetAdapter != null && data != null) {
            final WidgetLoader.Data loaderData = (WidgetLoader.Data)data;
            if (loaderData.refreshViews) {
                mWidgetAdapter.setNavigationItemAssets(loaderData.navigationItemAssets);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateView(int loaderId) {

    }

    /**
     * Shared by the subclasses' factories. The navigation item goes under
     * "key_navigation_item_asset" and the widget under ARGS_DASHBOARD_WIDGET.
     */
    static void setArguments(@NonNull final WidgetBaseFragment fragment, @NonNull final NavigationItemAsset navigationItemAsset, @NonNull final DashboardWidgetAsset dashboardWidgetAsset) {
        final Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);
        fragment.setArguments(args);
    }

    /**
     * Needs mView and mDashboardWidgetAsset already set. The content description joins id and
     * name, e.g. id 7 with name "News" gives "7(News)", and an empty or null name gives "7()".
     */
    void setup(final String widgetType) {
        Debug.v("widgetType: %s", widgetType);

        // Apply content description
        mView.setContentDescription(mDashboardWidgetAsset.getId() + "(" +
                (TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? "" : mDashboardWidgetAsset.getName()) + ")");

        // Find the optional icon
        final ImageView icon = (ImageView)mView.findViewById(R.id.icon);
        if (icon != null) {
            final String iconPath = mDashboardWidgetAsset.getIconAttachmentUrl();
            // The icon is made visible only when there is a URL; otherwise its visibility stays as
            // the layout set it.
            if (!TextUtils.isEmpty(iconPath)) {
                // Show image
                icon.setVisibility(View.VISIBLE);
                Picasso.get().load(iconPath).into(icon);
            }
        }

        // Find the optional title
        final TextView title = (TextView)mView.findViewById(R.id.title);
        if (title != null) {
            title.setText(mDashboardWidgetAsset.getName());
            // The title is hidden only when both name and icon URL are empty, so a widget with an
            // icon but no name keeps an empty, visible title.
            title.setVisibility(TextUtils.isEmpty(mDashboardWidgetAsset.getName()) && TextUtils.isEmpty(mDashboardWidgetAsset.getIconAttachmentUrl()) ?
                    View.GONE : View.VISIBLE);
        }

        // Find the recycler view
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.recycler_view);
        if (mRecyclerView != null) {
            mWidgetAdapter = new WidgetAdapter(mContext, widgetType);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(mWidgetAdapter);
        }
    }

    /**
     * Default is true; the carousel and custom quiz widgets return false.
     */
    boolean includeNavItemCounts() {
        return true;
    }
}
