/*
 * Turns the attachments of one category type into home section items, keeping only supported media
 * types that are in the purchased or for-sale id sets from PurchaseOrderHelper. Each kept
 * attachment becomes a NavigationItemAsset carrying the attachment as its parcelable extra.
 * Purchased items are marked and routed to the attachment destination, and for-sale items go to
 * the upgrade destination with a source-type entry. The counts then feed the base class's
 * setupItemData, whose extra string becomes the section subtext.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * One card per supported attachment of the item's category type that is owned or for sale.
 * Owned attachments open the attachment (the AttachmentAsset is the extra), others the upgrade
 * screen. The section subtext comes from the owned and for-sale counts.
 */
public class HomeSectionAttachmentsLoader extends HomeSectionBaseLoader {

    public HomeSectionAttachmentsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    @Override
    HomeSectionBaseLoader.SectionLoaderData loadSectionData(HomeSectionBaseLoader.SectionLoaderData loaderData) {
        Context context = getContext();
        int categoryTypeId = mNavigationItemAsset.getResourceId();

        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseAttachmentData(context);

        int purchased = 0;
        int available = 0;
        for (AttachmentAsset attachment : AssetHelper.loadAttachmentsForCategoryTypeId(context, categoryTypeId)) {
            if (!MediaHelper.isCategoriesSupportedMediaType(attachment.getContentContentType())) {
                continue;
            }
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(attachment.getName());
            navigationItemAsset.setResourceId(attachment.getId());
            navigationItemAsset.setExtraParcelable(attachment);
            // Purchase is checked first, so an id in both sets counts only as purchased; an id in
            // neither set is skipped and counted nowhere.
            if (purchaseData.purchasedAttachmentsIds.contains(attachment.getId())) {
                attachment.setPurchased(true);
                navigationItemAsset.setPurchased(true);
                navigationItemAsset.setNavigationDestination("attachment");
                purchased++;
            } else if (purchaseData.availableAttachmentsIds.contains(attachment.getId())) {
                navigationItemAsset.setPurchased(false);
                navigationItemAsset.setNavigationDestination("upgrade");
                // The source string is built from the parent item's id, which identifies the home
                // section that led to the upgrade screen.
                navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type),
                        context.getString(R.string.property_upgrade_screen_source_home_screen_navigation_item_x, mNavigationItemAsset.getId()));
                available++;
            } else {
                continue;
            }
            loaderData.items.add(navigationItemAsset);
        }

        // With nothing owned or for sale, setupItemData is not called and the subtext stays as
        // loaderData had it; e.g. 2 owned and 3 for sale pass a total of 5, purchased 2 and
        // available 3.
        if (purchased + available > 0) {
            CategoryTypeAsset categoryType = AssetHelper.loadCategoryType(context.getContentResolver(), categoryTypeId);
            setupItemData(mNavigationItemAsset, categoryType != null ? categoryType : new CategoryTypeAsset(),
                    purchased + available, purchased, available, true, false, false);
            loaderData.subtext = mNavigationItemAsset.getExtraString();
        }
        return loaderData;
    }
}
