package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a dashboard widget's navigation items (its group's items with ownership, minus hidden
 * ones), optionally with their owned and total asset counts. Reloads on every start; refreshViews
 * tells whether the items differ from the previous result.
 */
public class WidgetLoader extends AsyncTaskLoader<WidgetLoader.Data> {

    public static class Data {
        public ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        public boolean refreshViews;
    }

    private final int mNavigationGroupId;
    private final boolean mIncludeNavItemCounts;

    private String mLastContent;

    public WidgetLoader(@NonNull Context context, int navigationGroupId, boolean includeNavItemCounts) {
        super(context);
        mNavigationGroupId = navigationGroupId;
        mIncludeNavItemCounts = includeNavItemCounts;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Data loadInBackground() {
        Data data = new Data();
        data.navigationItemAssets = loadNavigationItems(getContext(), mNavigationGroupId, mIncludeNavItemCounts);
        String content = describe(data.navigationItemAssets);
        data.refreshViews = !content.equals(mLastContent);
        mLastContent = content;
        Debug.v("items: %d, refreshViews: %b", data.navigationItemAssets.size(), data.refreshViews);
        return data;
    }

    /**
     * The group's items with ownership and, when asked, their asset counts; hidden items left out.
     */
    @NonNull
    static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, int navigationGroupId, boolean includeNavItemCounts) {
        List<Integer> hiddenIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
        hiddenIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));
        ArrayList<NavigationItemAsset> navigationItems = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, navigationGroupId, hiddenIds);
        if (includeNavItemCounts) {
            for (NavigationItemAsset navigationItem : navigationItems) {
                AssetHelper.setNavItemCounts(context, navigationItem);
            }
        }
        return navigationItems;
    }

    /**
     * A text of what the cards show of the items (ids, names, ownership, counts), to tell whether
     * a new result differs from the last one.
     */
    @NonNull
    static String describe(@NonNull ArrayList<NavigationItemAsset> navigationItems) {
        StringBuilder content = new StringBuilder();
        for (NavigationItemAsset item : navigationItems) {
            content.append(item.getId()).append('|').append(item.getName()).append('|').append(item.isPurchased())
                    .append('|').append(item.getPurchasedAssetsCount()).append('|').append(item.getTotalAssetsCount()).append('\n');
        }
        return content.toString();
    }
}
