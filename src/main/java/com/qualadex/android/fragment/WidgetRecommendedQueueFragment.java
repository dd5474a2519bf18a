/*
 * Dashboard widget for a recommended queue. Its loader is keyed by the widget's question id, and
 * its title is personalised with the active user's first name. The whole widget is hidden when the
 * load returns no navigation items. Otherwise it relies on the shared widget setup under
 * "recommended_queue" and a start-edge snap on the list.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.loader.WidgetRecommendedQueueLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

public class WidgetRecommendedQueueFragment extends WidgetBaseFragment {

    // Widget title as configured, before the user's first name is put in.
    private String mConfiguredName;

    @NonNull
    public static WidgetRecommendedQueueFragment newInstance(
        @NonNull NavigationItemAsset navigationItemAsset,
        @NonNull DashboardWidgetAsset dashboardWidgetAsset
    ) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetRecommendedQueueFragment fragment = new WidgetRecommendedQueueFragment();
        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Uses the widget asset's question id and the base class flag for navigation-item counts
        // in place of the default widget loader.
        return new WidgetRecommendedQueueLoader(mContext, mDashboardWidgetAsset.getQuestionId(), includeNavItemCounts());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_recommend_queue, container, false);
        // The title is only personalised when a user record with a non-empty first name is found.
        // Otherwise the configured name stays as it is.
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (userAsset != null && !TextUtils.isEmpty(userAsset.getFirstName())) {
            // The unmodified name is captured only on the first pass. A later onCreateView then
            // substitutes into the configured text and not into an already personalised one.
            if (mConfiguredName == null) {
                mConfiguredName = mDashboardWidgetAsset.getName();
            }
            // Replaces the first case-insensitive match of "You". For example, "Picked for you"
            // with first name Sam becomes "Picked for Sam".
            mDashboardWidgetAsset.setName(mConfiguredName.replaceFirst("(?i)You", userAsset.getFirstName()));
        }
        setup("recommended_queue");
        (new GravitySnapHelper(Gravity.START)).attachToRecyclerView(mRecyclerView);
        return mView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        super.onLoadFinished(loader, data);
        if (data != null) {
            WidgetLoader.Data widgetLoaderData = (WidgetLoader.Data) data;
            // An empty item list hides the whole widget, and a non-empty one shows it again. Null
            // data leaves visibility unchanged.
            mView.setVisibility(widgetLoaderData.navigationItemAssets.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
