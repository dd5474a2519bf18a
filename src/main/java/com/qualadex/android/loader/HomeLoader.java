package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Loads the home screen's sections: the items of the "home" navigation group with ownership,
 * minus hidden ones. Reloads on every start; refreshViews tells whether they differ from the
 * sections shown (the list given, then the previous result).
 */
public class HomeLoader extends AsyncTaskLoader<HomeLoader.Data> {

    public static class Data {
        public ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        public boolean refreshViews;
    }

    private String mLastContent;

    public HomeLoader(@NonNull Context context, @NonNull ArrayList<NavigationItemAsset> shownNavigationItems) {
        super(context);
        mLastContent = shownNavigationItems.isEmpty() ? null : WidgetLoader.describe(shownNavigationItems);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Data loadInBackground() {
        Data data = new Data();
        NavigationGroupAsset homeGroup = AssetHelper.loadNavigationGroupByName(getContext().getContentResolver(), NavigationGroupAsset.HOME);
        if (homeGroup != null) {
            data.navigationItemAssets = WidgetLoader.loadNavigationItems(getContext(), homeGroup.getId(), false);
        }
        String content = WidgetLoader.describe(data.navigationItemAssets);
        data.refreshViews = !content.equals(mLastContent);
        mLastContent = content;
        Debug.v("items: %d, refreshViews: %b", data.navigationItemAssets.size(), data.refreshViews);
        return data;
    }
}
