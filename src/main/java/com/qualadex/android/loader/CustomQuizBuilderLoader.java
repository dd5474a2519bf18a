/*
 * Builds the categories a user may pick from by matching content categories against the purchased
 * category ids from PurchaseOrderHelper. Each top-level category's subcategory tree is walked
 * through AssetHelper, and only the purchased subcategories are kept and marked purchased. A
 * category is kept when it is purchased itself or has at least one purchased subcategory, and the
 * result is cached in mData.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Loads the owned categories a custom quiz can be built from: the top-level categories of the
 * item's category type (resource id; 0 for all types), each with its owned leaf subcategories.
 */
public class CustomQuizBuilderLoader extends AsyncTaskLoader<ArrayList<CategoryInfo>> {

    private final NavigationItemAsset mNavigationItemAsset;

    private ArrayList<CategoryInfo> mData;

    public CustomQuizBuilderLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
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
    public ArrayList<CategoryInfo> loadInBackground() {
        HashSet<Integer> purchasedCategoryIds = PurchaseOrderHelper.getPurchaseCategoryData(getContext()).purchasedCategoryIds;
        HashSet<Integer> categoryTypeIds = null;
        // A resource id of 0 or below leaves the type filter null, which the class comment ties to
        // all category types; a positive id restricts the query to that single type.
        if (mNavigationItemAsset.getResourceId() > 0) {
            categoryTypeIds = new HashSet<>();
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
        }

        ArrayList<CategoryInfo> categories = new ArrayList<>();
        for (CategoryInfo category : AssetHelper.loadCategories(getContext().getContentResolver(), categoryTypeIds,
                "0", null, purchasedCategoryIds, false, false, false)) {
            ArrayList<CategoryInfo> ownedSubcategories = new ArrayList<>();
            for (CategoryInfo subcategory : AssetHelper.loadCategorySubcategoriesRecursive(getContext().getContentResolver(), category, true)) {
                if (purchasedCategoryIds.contains(subcategory.getId())) {
                    subcategory.setPurchased(true);
                    ownedSubcategories.add(subcategory);
                }
            }
            // The subcategory list is replaced even when it is empty, so a purchased top-level
            // category with no owned children still appears, with an empty list.
            category.subcategoryInfos = ownedSubcategories;
            if (category.isPurchased() || !ownedSubcategories.isEmpty()) {
                categories.add(category);
            }
        }
        mData = categories;
        return categories;
    }
}
