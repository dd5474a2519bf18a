/*
 * Loads the full list of study or exam strategies in the background, chosen by the navigation
 * item's destination string. The list is kept in mStrategyAssets, so a later start of the loader
 * does not load again once a list is held.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class StrategyAssetsLoader extends AsyncTaskLoader<ArrayList<? extends BaseAsset>> {

    private NavigationItemAsset mNavigationItemAsset;

    private ArrayList<? extends BaseAsset> mStrategyAssets;

    public StrategyAssetsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading()
    {
        // A destination other than the two handled cases leaves the list null, so each start calls
        // forceLoad again.
        if (mStrategyAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<? extends BaseAsset> loadInBackground()
    {
        // Only the exact strings "study_strategies" and "exam_strategies" load anything; any other
        // value returns the current list, which is null on a first load.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "study_strategies": {
                mStrategyAssets = AssetHelper.loadStudyStrategies(getContext().getContentResolver());
                break;
            }
            case "exam_strategies": {
                mStrategyAssets = AssetHelper.loadExamStrategies(getContext().getContentResolver());
                break;
            }
        }
        return mStrategyAssets;
    }

}
