package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Loads the learning modules of the item's categories (extra ints) or, without them, of its
 * category type (resource id), each marked owned when a purchase of the user holds it.
 */
public class LearningModuleListLoader extends AsyncTaskLoader<ArrayList<LearningModuleAsset>> {

    private final NavigationItemAsset mNavigationItemAsset;

    private ArrayList<LearningModuleAsset> mData;

    public LearningModuleListLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<LearningModuleAsset> loadInBackground() {
        ArrayList<LearningModuleAsset> modules = AssetHelper.loadLearningModuleAssets(getContext().getContentResolver(),
                mNavigationItemAsset.getResourceId(), mNavigationItemAsset.getExtraInts());
        HashSet<Integer> ownedIds = PurchaseOrderHelper.getPurchaseLearningModuleData(getContext()).purchasedLearningModuleIds;
        for (LearningModuleAsset module : modules) {
            module.setOwned(ownedIds.contains(module.getId()));
        }
        mData = modules;
        return mData;
    }
}
