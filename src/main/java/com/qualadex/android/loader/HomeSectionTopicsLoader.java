/*
 * Turns the topics of one category type into the cards of a home-screen section and sums them up
 * into the section's subtext. loadSectionData appends one navigation item per topic to the
 * loaderData it is given, counting the owned ones as it goes. Only when there is at least one
 * topic does it write the counts into the section's own item through setupItemData, then copies
 * that item's extra string into the subtext.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * One card per topic of the item's category type (owned or for sale), in product order. Owned
 * topics open the topic (with the TopicAsset as extra), others the upgrade screen. The section
 * subtext comes from the owned and for-sale counts.
 */
public class HomeSectionTopicsLoader extends HomeSectionBaseLoader {

    public HomeSectionTopicsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    @Override
    HomeSectionBaseLoader.SectionLoaderData loadSectionData(HomeSectionBaseLoader.SectionLoaderData loaderData) {
        Context context = getContext();
        // The section item's resource id is the category type id here.
        int categoryTypeId = mNavigationItemAsset.getResourceId();

        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
        // The purchase data goes to the helper with the category type, and the loop below reads
        // only each topic's isPurchased.
        ArrayList<TopicAsset> topics = AssetHelper.loadTopicsForCategoryTypeId(context, categoryTypeId, purchaseData);

        // Counts owned topics; the for-sale count is the rest, so 5 topics with 2 owned give 2
        // owned and 3 for sale.
        int purchased = 0;
        for (TopicAsset topic : topics) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(topic.getTitle());
            navigationItemAsset.setResourceId(topic.getId());
            navigationItemAsset.setPurchased(topic.isPurchased());
            if (topic.isPurchased()) {
                navigationItemAsset.setNavigationDestination("topic");
                navigationItemAsset.setExtraParcelable(topic);
                purchased++;
            } else {
                navigationItemAsset.setNavigationDestination("upgrade");
                // The upgrade screen receives the source-type key with a source string formatted
                // with the topic's category id.
                navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type),
                        context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, topic.getCategoryId()));
            }
            loaderData.items.add(navigationItemAsset);
        }

        // With no topics the section item is left as it was and the subtext is not set here.
        if (!topics.isEmpty()) {
            CategoryTypeAsset categoryType = AssetHelper.loadCategoryType(context.getContentResolver(), categoryTypeId);
            // An empty CategoryTypeAsset stands in when the category type is not found.
            // setupItemData writes into mNavigationItemAsset, which is why the subtext is read
            // from it only afterwards.
            setupItemData(mNavigationItemAsset, categoryType != null ? categoryType : new CategoryTypeAsset(),
                    topics.size(), purchased, topics.size() - purchased, true, false, false);
            loaderData.subtext = mNavigationItemAsset.getExtraString();
        }
        return loaderData;
    }
}
