/*
 * Dashboard widget that lists media-library items through the shared widget setup under the key
 * "media_library" and snaps its list to the start edge. After each load it adds up purchased and
 * total asset counts over all returned navigation items and writes them as one status line.
 * Instances come from newInstance, which attaches the navigation item and widget asset through the
 * base class before the fragment is used.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class WidgetLibraryFragment extends WidgetBaseFragment {

    /**
     * Status line under the list; it is looked up in onCreateView and written in onLoadFinished,
     * so it is only valid once the view exists.
     */
    private TextView mStatus;

    @NonNull
    public static WidgetLibraryFragment newInstance(
        @NonNull NavigationItemAsset navigationItemAsset,
        @NonNull DashboardWidgetAsset dashboardWidgetAsset
    ) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetLibraryFragment fragment = new WidgetLibraryFragment();
        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_library, container, false);
        setup("media_library");
        mStatus = mView.findViewById(R.id.status);
        (new GravitySnapHelper(Gravity.START)).attachToRecyclerView(mRecyclerView);
        return mView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The base class handles the result first. When the data is null, the status line keeps
        // its previous text.
        super.onLoadFinished(loader, data);
        if (data != null) {
            WidgetLoader.Data widgetLoaderData = (WidgetLoader.Data) data;
            // Counts are summed over every navigation item. For example, items with 2 of 5 and 3
            // of 10 purchased pass 5 and 15 to getStatusText, together with the singular and
            // plural forms of the word "item".
            int purchasedAssetCount = 0;
            int totalAssetCount = 0;
            for (NavigationItemAsset navigationItemAsset : widgetLoaderData.navigationItemAssets) {
                purchasedAssetCount += navigationItemAsset.getPurchasedAssetsCount();
                totalAssetCount += navigationItemAsset.getTotalAssetsCount();
            }
            mStatus.setText(Utils.getStatusText(mContext, mContext.getString(R.string.item),
                    mContext.getString(R.string.items), purchasedAssetCount, totalAssetCount));
        }
    }
}
