/*
 * Loads one exam or study strategy by id in the background and chooses the AssetHelper method from
 * the navigation item's destination. The loaded asset is kept in mStrategyAsset, so later starts
 * of the loader skip forceLoad once it is set.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

public class StrategyAssetLoader extends AsyncTaskLoader<BaseAsset> {

    private NavigationItemAsset mNavigationItemAsset;

    private String mStrategyId;

    private BaseAsset mStrategyAsset;

    public StrategyAssetLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull String strategyId) {
        super(context);

        mNavigationItemAsset = navigationItemAsset;
        mStrategyId = strategyId;
    }

    @Override
    protected void onStartLoading()
    {
        // Skips reloading once an asset is held; a null result from the load leaves this null, so
        // the next start tries again.
        if (mStrategyAsset == null) {
            forceLoad();
        }
    }

    @Override
    public BaseAsset loadInBackground()
    {
        // The exam check wins if a destination satisfies both. A destination that satisfies
        // neither leaves mStrategyAsset unchanged, which on a first load returns null.
        if (NavigationDestination.isExamStrategy(mNavigationItemAsset.getNavigationDestination())) {
            mStrategyAsset = AssetHelper.loadExamStrategy(getContext().getContentResolver(), mStrategyId);
        } else if (NavigationDestination.isStudyStrategy(mNavigationItemAsset.getNavigationDestination())) {
            mStrategyAsset = AssetHelper.loadStudyStrategy(getContext().getContentResolver(), mStrategyId);
        }
        return mStrategyAsset;
    }

}
