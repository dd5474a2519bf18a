/*
 * Builds snapshots of what the user owns and what they could still buy, per content kind, and
 * orders category lists for display. Each getPurchase…Data method creates a fresh Data, fills in
 * the configured purchase order type through setupData, and loads one owned-ID set. Only the
 * attachment and category variants also call includeAvailablePurchaseOrders and gather the IDs
 * covered by those orders. sortCategoryInfosAddSections then uses a category Data to reorder a
 * category list in place, adding section headers for tiered orders.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.primitives.Ints;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.lang3.ArrayUtils;

public class PurchaseOrderHelper {
    /**
     * A value holder; each getter fills only the fields for its content kind, and every other set
     * stays empty rather than null.
     */
    public static class Data {
        /**
         * Read by includeAvailablePurchaseOrders and sortCategoryInfosAddSections to choose
         * between subscription and tiered behaviour.
         */
        public String purchaseOrderTypeName;
        public ArrayList<PurchaseOrderAsset> availableOrderAssets = new ArrayList<>();
        public HashSet<Integer> purchasedCategoryIds = new HashSet<>();
        public HashSet<Integer> availableCategoryIds = new HashSet<>();
        public HashSet<Integer> purchasedNavigationItemIds = new HashSet<>();
        public HashSet<Integer> purchasedMonographIds = new HashSet<>();
        public HashSet<Integer> purchasedTopicIds = new HashSet<>();
        public HashSet<Integer> purchasedFlashcardIds = new HashSet<>();
        public HashSet<Integer> purchasedMnemonicIds = new HashSet<>();
        public HashSet<Integer> purchasedLearningModuleIds = new HashSet<>();
        public HashSet<Integer> purchasedAttachmentsIds = new HashSet<>();
        public HashSet<Integer> availableAttachmentsIds = new HashSet<>();
        public HashSet<String> purchasedFeatures = new HashSet<>();
    }

    /**
     * Requests attachment IDs but not category IDs from the order loaders, so getCategoryIds on
     * the returned orders should not be relied on here.
     */
    public static Data getPurchaseAttachmentData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data purchaseOrderData = new Data();
        setupData(context, purchaseOrderData);

        // Load purchased attachments
        purchaseOrderData.purchasedAttachmentsIds = AssetHelper.loadPurchaseOrderAttachmentsOwned(context.getContentResolver(), null);

        // Find available purchase orders
        includeAvailablePurchaseOrders(context, purchaseOrderData, false, true);

        // Add all attachments IDs for the available purchase orders
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderData.availableOrderAssets) {
            // Ints.asList boxes the array, and the set removes any ID shared by several orders.
            int[] attachmentIds = purchaseOrderAsset.getAttachmentIds();
            purchaseOrderData.availableAttachmentsIds.addAll(Ints.asList(attachmentIds));
        }
        return purchaseOrderData;
    }

    /**
     * The mirror of the attachment variant: it loads owned category IDs and requests only category
     * IDs for available orders, which sortCategoryInfosAddSections needs.
     */
    public static Data getPurchaseCategoryData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data purchaseOrderData = new Data();
        setupData(context, purchaseOrderData);

        // Load purchased categories
        purchaseOrderData.purchasedCategoryIds = AssetHelper.loadPurchaseOrderCategoriesOwned(context.getContentResolver(), null);

        // Find available purchase orders
        includeAvailablePurchaseOrders(context, purchaseOrderData, true, false);

        // Add all categories IDs for the available purchase orders
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderData.availableOrderAssets) {
            int[] categoryIds = purchaseOrderAsset.getCategoryIds();
            purchaseOrderData.availableCategoryIds.addAll(Ints.asList(categoryIds));
        }
        return purchaseOrderData;
    }

    /**
     * This getter, like the flashcard, learning module, mnemonic, monograph, navigation item and
     * topic getters below, never loads available orders, so availableOrderAssets stays empty.
     */
    public static Data getPurchaseFeatureData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data purchaseOrderData = new Data();
        setupData(context, purchaseOrderData);

        // Load purchased features
        purchaseOrderData.purchasedFeatures = AssetHelper.loadPurchaseOrderFeaturesOwned(context.getContentResolver(), null);
        return purchaseOrderData;
    }

    public static Data getPurchaseFlashcardData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data purchaseOrderData = new Data();
        setupData(context, purchaseOrderData);

        // Load purchased flashcards
        purchaseOrderData.purchasedFlashcardIds = AssetHelper.loadPurchaseOrderFlashcardsOwned(context.getContentResolver(), null);
        return purchaseOrderData;
    }

    public static Data getPurchaseLearningModuleData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data purchaseOrderData = new Data();
        setupData(context, purchaseOrderData);

        // Load purchased learning modules
        purchaseOrderData.purchasedLearningModuleIds = AssetHelper.loadPurchaseOrderLearningModulesOwned(context.getContentResolver(), null);
        return purchaseOrderData;
    }

    public static Data getPurchaseMnemonicData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data purchaseOrderData = new Data();
        setupData(context, purchaseOrderData);

        // Load purchased mnemonics
        purchaseOrderData.purchasedMnemonicIds = AssetHelper.loadPurchaseOrderMnemonicsOwned(context.getContentResolver(), null);
        return purchaseOrderData;
    }

    public static Data getPurchaseMonographData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data purchaseOrderData = new Data();
        setupData(context, purchaseOrderData);

        // Load purchased monographs
        purchaseOrderData.purchasedMonographIds = AssetHelper.loadPurchaseOrderMonographsOwned(context.getContentResolver(), null);
        return purchaseOrderData;
    }

    public static Data getPurchaseNavigationItemData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data purchaseOrderData = new Data();
        setupData(context, purchaseOrderData);

        // Load purchased navigation items
        purchaseOrderData.purchasedNavigationItemIds = AssetHelper.loadPurchaseOrderNavigationItemsOwned(context.getContentResolver(), null);
        return purchaseOrderData;
    }

    public static Data getPurchaseTopicData(@NonNull Context context) {
        Debug.v();

        // Setup
        Data purchaseOrderData = new Data();
        setupData(context, purchaseOrderData);

        // Load purchased topics
        purchaseOrderData.purchasedTopicIds = AssetHelper.loadPurchaseOrderTopicsOwned(context.getContentResolver(), null);
        return purchaseOrderData;
    }

    /**
     * Adds to availableOrderAssets instead of replacing it; the two flags are passed through so
     * the loader only fetches the ID lists the caller needs.
     */
    private static void includeAvailablePurchaseOrders(@NonNull Context context, @NonNull Data purchaseOrderData,
                                                       boolean includeCategoryIds, boolean includeAttachmentIds) {
        Debug.v();

        // A null type name throws NullPointerException, and any name other than the two cases
        // below adds no available orders.
        switch (purchaseOrderData.purchaseOrderTypeName) {
            case "Subscription": {
                ArrayList<PurchaseOrderAsset> owned = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(),
                        purchaseOrderData.purchaseOrderTypeName, false, false, false, false, false);
                Debug.v("Owned Subscription orders: %d", owned.size());
                // Available subscriptions are offered only to users who own none; an existing
                // subscriber gets an empty available list.
                if (owned.size() == 0) {
                    // User doesn't have a subscription, load all available subscription
                    // purchase orders for searching through available categories and attachments
                    ArrayList<PurchaseOrderAsset> available = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(),
                            "Subscription", includeCategoryIds, includeAttachmentIds);
                    Debug.v("Subscription orders all: %d", available.size());
                    // Every loaded subscription order is renamed in memory to the shared
                    // subscription label, so section titles built from getName show that label.
                    for (PurchaseOrderAsset purchaseOrderAsset : available) {
                        // Use the generic subscription name so that it displays consistently in the purchase UI
                        purchaseOrderAsset.setName(context.getString(R.string.subscription));
                    }
                    purchaseOrderData.availableOrderAssets.addAll(available);
                }
                break;
            }
            case "Tiered Pricing": {
                // Use the last owned purchase order as a basis to load the available purchase orders
                ArrayList<PurchaseOrderAsset> owned = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(),
                        purchaseOrderData.purchaseOrderTypeName, false, false, false, false, false);
                int ownedCount = owned.size();
                Debug.v("Owned Tiers orders: %d", ownedCount);
                // Tiered orders are offered only on top of an existing tier; a user who owns no
                // tier gets no available orders.
                if (ownedCount != 0) {
                    // Takes the last element of the list the loader returned as the most recent
                    // purchase, so this relies on the loader's ordering.
                    PurchaseOrderAsset recentPurchaseOrderAsset = owned.get(ownedCount - 1);
                    ArrayList<PurchaseOrderAsset> available = AssetHelper.loadPurchaseOrdersAvailable(context.getContentResolver(),
                            "Tiered Pricing", recentPurchaseOrderAsset, includeCategoryIds, includeAttachmentIds);
                    purchaseOrderData.availableOrderAssets.addAll(available);
                }
                break;
            }
        }
    }

    /**
     * purchaseOrderTypeId is only logged; only the name is kept in Data.
     */
    private static void setupData(@NonNull Context context, @NonNull Data purchaseOrderData) {
        Debug.v();

        // Determine preferred purchase order type (e.g. Tiered Pricing, Subscription)
        int purchaseOrderTypeId = com.qualadex.android.model.App.getInstance(context).getPurchaseOrderTypeId();
        purchaseOrderData.purchaseOrderTypeName = com.qualadex.android.model.App.getInstance(context).getPurchaseOrderTypeName();
        Debug.v("purchaseOrderTypeId: %d, purchaseOrderTypeName: %s", purchaseOrderTypeId, purchaseOrderData.purchaseOrderTypeName);
    }

    /**
     * Rewrites categoryInfos in place as purchased entries first, then available ones, and drops
     * categories that are neither purchased nor in any available order. Example (tiered):
     * purchased {1}, available orders A {3,4} and B {5}, input IDs [1,3,5,7] give [1, section A,
     * 3, section B, 5], and 7 is removed.
     */
    public static void sortCategoryInfosAddSections(@NonNull ArrayList<CategoryInfo> categoryInfos,
                                                    @NonNull PurchaseOrderHelper.Data purchaseCategoryData,
                                                    @Nullable CategoryInfo parentCategoryInfo,
                                                    boolean includeParentCategory,
                                                    boolean addSectionsForSubcategories) {
        Debug.v();

        // Prepare lists to hold purchased and available category infos
        ArrayList<CategoryInfo> purchasedCategoryInfos = new ArrayList<>();
        boolean isTieredPricing = "Tiered Pricing".equals(purchaseCategoryData.purchaseOrderTypeName);
        // Tiered pricing keeps one bucket per available order, with indexes matching
        // availableOrderAssets; all other types share a single bucket 0, so get(0) below is always
        // valid.
        int availableCategoryInfosPerOrderSize = isTieredPricing ? purchaseCategoryData.availableOrderAssets.size() : 1;
        ArrayList<ArrayList<CategoryInfo>> availableCategoryInfosPerOrder = new ArrayList<>();
        for (int index = 0; index < availableCategoryInfosPerOrderSize; index++) {
            availableCategoryInfosPerOrder.add(new ArrayList<>());
        }

        // Loop through all queried category infos, splitting them into purchased or available purchase orders
        for (CategoryInfo categoryInfo : categoryInfos) {
            // Skip parent categories if desired
            if (!includeParentCategory && categoryInfo instanceof ParentCategoryInfo) {
                // A skipped parent category is dropped from the result, because the list is
                // cleared and rebuilt from the buckets.
                continue;
            }

            if (!purchaseCategoryData.purchasedCategoryIds.contains(categoryInfo.getId())) {
                // Check available purchase orders for category id
                for (int index = 0; index < purchaseCategoryData.availableOrderAssets.size(); index++) {
                    PurchaseOrderAsset purchaseOrderAsset = purchaseCategoryData.availableOrderAssets.get(index);
                    // When several orders contain the category, only the first one in
                    // availableOrderAssets gets it.
                    if (ArrayUtils.contains(purchaseOrderAsset.getCategoryIds(), categoryInfo.getId())) {
                        if (isTieredPricing) {
                            // Tiers purchase orders are grouped per purchase order, in order by index
                            availableCategoryInfosPerOrder.get(index).add(categoryInfo);
                        } else {
                            // All other purchase orders are grouped together
                            availableCategoryInfosPerOrder.get(0).add(categoryInfo);
                        }
                        // This link is set before the recursive call below, so a subcategory pass
                        // can compare against its parent's order.
                        categoryInfo.setPurchaseOrder(purchaseOrderAsset);
                        break;
                    }
                }
            } else {
                categoryInfo.setPurchased(true);
                purchasedCategoryInfos.add(categoryInfo);
            }
            // Option to sort all subcategory infos in same way.
            if (addSectionsForSubcategories) {
                // The nested call passes false for both flags, so recursion goes one level deep
                // and parent categories are removed from subcategory lists.
                PurchaseOrderHelper.sortCategoryInfosAddSections(categoryInfo.subcategoryInfos, purchaseCategoryData, categoryInfo, false, false);
            } else {
                // Ensure subcategories are flagged as purchased
                for (CategoryInfo subCategoryInfo : categoryInfo.subcategoryInfos) {
                    // On this path subcategory lists are not reordered or filtered; they are only
                    // flagged as purchased.
                    if (purchaseCategoryData.purchasedCategoryIds.contains(subCategoryInfo.getId())) {
                        subCategoryInfo.setPurchased(true);
                    }
                }
            }
        }

        // Clear original category infos, add purchased first, and then the available and their sections (as needed)
        categoryInfos.clear();
        // The buckets were filled in the input's order, so the original relative order is kept
        // within purchased and within each bucket.
        categoryInfos.addAll(purchasedCategoryInfos);
        if (isTieredPricing) {
            for (int index1 = 0; index1 < availableCategoryInfosPerOrderSize; index1++) {
                if (availableCategoryInfosPerOrder.get(index1).size() > 0) {
                    PurchaseOrderAsset purchaseOrderAsset = purchaseCategoryData.availableOrderAssets.get(index1);
                    // Uses reference equality. Inside a subcategory pass, the header is omitted
                    // when the parent already belongs to this same order, because the parent row
                    // already represents it.
                    if (parentCategoryInfo == null || (parentCategoryInfo.getPurchaseOrder() != purchaseOrderAsset)) {
                        CategoriesSection purchaseOrderAssetSection = new CategoriesSection(purchaseOrderAsset.getName());
                        categoryInfos.add(purchaseOrderAssetSection);
                    }
                    categoryInfos.addAll(availableCategoryInfosPerOrder.get(index1));
                }
            }
        } else {
            // Non-tiered lists get no section headers.
            categoryInfos.addAll(availableCategoryInfosPerOrder.get(0));
        }
    }
}
