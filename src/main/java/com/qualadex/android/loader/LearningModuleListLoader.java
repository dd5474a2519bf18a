package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Loads the learning modules of the item's categories (extra ints) or, without them, of its
 * category type (resource id), each marked owned when a purchase of the user holds it, with the
 * user's progress.
 */
public class LearningModuleListLoader extends AsyncTaskLoader<ArrayList<LearningModuleAsset>> {

    private final NavigationItemAsset mNavigationItemAsset;

    public LearningModuleListLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    /**
     * Loads again at every start: the progress may have changed in a module the list opened.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<LearningModuleAsset> loadInBackground() {
        ArrayList<LearningModuleAsset> modules = AssetHelper.loadLearningModuleAssets(getContext().getContentResolver(),
                mNavigationItemAsset.getResourceId(), mNavigationItemAsset.getExtraInts());
        HashSet<Integer> ownedIds = PurchaseOrderHelper.getPurchaseLearningModuleData(getContext()).purchasedLearningModuleIds;
        for (LearningModuleAsset module : modules) {
            module.setOwned(ownedIds.contains(module.getId()));
            // the progress: of the assets of its sections, those the user viewed
            for (ModuleSectionAsset section : AssetHelper.loadLearningModuleAsset(getContext().getContentResolver(), module.getId()).getModuleSectionAssets()) {
                for (AssetAssociation sectionAsset : section.getSectionAssets()) {
                    module.setTotalItems(module.getTotalItems() + 1);
                    module.setViewedItems(module.getViewedItems() + ("viewed".equals(sectionAsset.getState()) ? 1 : 0));
                }
            }
        }
        return modules;
    }
}
