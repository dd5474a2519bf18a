package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AssetHelper {

    /**
     * Returns the module's sections in sort_order, each with its section assets loaded. No rows or
     * a null cursor gives an empty list.
     */
    @NonNull
    private static ArrayList<ModuleSectionAsset> loadModuleSectionAssets(@NonNull ContentResolver contentResolver, int learningModuleId) {
        ArrayList<ModuleSectionAsset> assets = new ArrayList<>();

        Cursor cursor = contentResolver.query(
                DatabaseContract.ModuleSections.CONTENT_URI,
                null,
                "learning_module_id=?",
                new String[] {
                        String.valueOf(learningModuleId)
                },
                "sort_order"
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ModuleSectionAsset moduleSectionAsset = new ModuleSectionAsset(cursor);

                // Each section row triggers one more query for its section assets, so the cost
                // grows with the number of sections.
                moduleSectionAsset.setSectionAssets(loadSectionAssetAssociations(contentResolver, moduleSectionAsset.getId()));

                assets.add(moduleSectionAsset);
            }

            cursor.close();
        }

        return assets;
    }

    /**
     * Returns null when no row matches the id or the query gives no cursor.
     */
    @Nullable
    public static MonographAsset loadMonograph(@NonNull ContentResolver contentResolver, int id) {
        MonographAsset asset = null;

        Cursor cursor = contentResolver.query(
                DatabaseContract.Monographs.buildMonographUri(String.valueOf(id)),
                null,
                null,
                null,
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new MonographAsset(cursor);
            }

            cursor.close();
        }

        return asset;
    }

    /**
     * Returns the monographs whose ids are keys of monographIdPositions, ordered by the positions
     * stored as values, with purchased set from ownedIds. A null or empty map returns an empty
     * list without querying. A null cursor also gives an empty list.
     */
    public static ArrayList<MonographAsset> loadMonographsWithOrder(@NonNull ContentResolver contentResolver, SparseIntArray monographIdPositions, @NonNull HashSet<Integer> ownedIds) {
        Debug.v();

        ArrayList<MonographAsset> monographAssets;

        if (monographIdPositions != null && monographIdPositions.size() != 0) {
            int count = monographIdPositions.size();

            monographAssets = new ArrayList<>(count);

            StringBuilder idsString = new StringBuilder();
            // keyAt walks keys in ascending order, so the IN list is sorted by id, not by
            // position. Display order is restored further down.
            for (int index = 0; index < count; index++) {
                idsString.append(monographIdPositions.keyAt(index));
                if (index != count - 1) {
                    idsString.append(",");
                }
            }

            String selection = "id IN (" + idsString.toString() + ")";

            Cursor cursor = contentResolver.query(
                    DatabaseContract.Monographs.CONTENT_URI,
                    MonographAsset.PROJECTION_SIMPLE,
                    selection,
                    null,
                    null
            );

            if (cursor != null) {
                // Keying by position lets valueAt return the assets in ascending position order,
                // whatever order the cursor uses. For example, {7→1, 42→0} queries "id IN (7,42)"
                // and yields [monograph 42, monograph 7]. Ids with no row are skipped and the list
                // closes up instead of leaving gaps.
                SparseArray<MonographAsset> assets = new SparseArray<>(cursor.getCount());

                while (cursor.moveToNext()) {
                    MonographAsset asset = new MonographAsset(cursor);

                    // Every returned row has a position, because the rows come from the same keys
                    // used to build the IN list. If two ids share one position, only the row read
                    // later is kept.
                    int pos = monographIdPositions.get(asset.getId());

                    boolean purchased = ownedIds.contains(asset.getId());
                    asset.setPurchased(purchased);

                    assets.put(pos, asset);
                }

                cursor.close();

                for (int index = 0; index < assets.size(); index++) {
                    monographAssets.add(assets.valueAt(index));
                }
            }
        } else {
            monographAssets = new ArrayList<>(0);
        }

        return monographAssets;
    }

    @Nullable
    public static NavigationGroupAsset loadNavigationGroup(@NonNull ContentResolver contentResolver, int navigationGroupId) {
        NavigationGroupAsset asset = null;

        Cursor cursor = contentResolver.query(
                DatabaseContract.NavigationGroups.buildNavigationGroupUri(String.valueOf(navigationGroupId)),
                null,
                null,
                null,
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new NavigationGroupAsset(cursor);
            }

            cursor.close();
        }

        return asset;
    }

    /**
     * Name match is exact. If several groups share the name, only the first row is used.
     */
    @Nullable
    public static NavigationGroupAsset loadNavigationGroupByName(@NonNull ContentResolver contentResolver, @NonNull String navigationGroupName) {
        NavigationGroupAsset asset = null;

        Cursor cursor = contentResolver.query(
                DatabaseContract.NavigationGroups.CONTENT_URI,
                null,
                "name=?",
                new String[] {
                        navigationGroupName
                },
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new NavigationGroupAsset(cursor);
            }

            cursor.close();
        }

        return asset;
    }

    @Nullable
    public static NavigationIconAsset loadNavigationIcon(@NonNull ContentResolver contentResolver, @NonNull String navigationIconId) {
        NavigationIconAsset asset = null;

        Cursor cursor = contentResolver.query(
                DatabaseContract.NavigationIcons.buildNavigationIconUri(navigationIconId),
                null,
                null,
                null,
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new NavigationIconAsset(cursor);
            }

            cursor.close();
        }

        return asset;
    }

    @NonNull
    public static ArrayList<NavigationIconAsset> loadNavigationIcons(@NonNull ContentResolver contentResolver) {
        ArrayList<NavigationIconAsset> assets = new ArrayList<>();

        Cursor cursor = contentResolver.query(
                DatabaseContract.NavigationIcons.CONTENT_URI,
                null,
                null,
                null,
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    assets.add(new NavigationIconAsset(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return assets;
    }

    @Nullable
    public static NavigationItemAsset loadNavigationItem(@NonNull ContentResolver contentResolver, @NonNull String navigationItemId) {
        NavigationItemAsset asset = null;

        Cursor cursor = contentResolver.query(
                DatabaseContract.NavigationItems.buildNavigationItemUri(navigationItemId),
                null,
                null,
                null,
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(cursor);

                String navigationDestination = navigationItemAsset.getNavigationDestination();

                // An item with an unsupported destination is returned as null, the same as a
                // missing row.
                if (NavigationDestination.isSupported(navigationDestination)) {
                    asset = navigationItemAsset;
                }
            }

            cursor.close();
        }

        return asset;
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver) {
        ArrayList<NavigationItemAsset> assets = new ArrayList<>();

        Cursor cursor = contentResolver.query(
                DatabaseContract.NavigationItems.CONTENT_URI,
                null,
                null,
                null,
                "sort_order"
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset(cursor);

                    String navigationDestination = navigationItemAsset.getNavigationDestination();

                    // Items with unsupported destinations are left out, but the remaining items
                    // keep their sort_order order.
                    if (NavigationDestination.isSupported(navigationDestination)) {
                        assets.add(navigationItemAsset);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return assets;
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull ContentResolver contentResolver, int navigationGroupId, @Nullable List<Integer> navItemIdsToIgnore) {
        ArrayList<NavigationItemAsset> assets = new ArrayList<>();

        Cursor cursor = contentResolver.query(
                DatabaseContract.NavigationItems.CONTENT_URI,
                null,
                "navigation_group_id=?",
                new String[] {
                        String.valueOf(navigationGroupId)
                },
                "sort_order"
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(cursor);

                String navigationDestination = navigationItemAsset.getNavigationDestination();
                // An item is kept only if its destination is supported and its id is not in
                // navItemIdsToIgnore. A null ignore list keeps every supported item.
                if (NavigationDestination.isSupported(navigationDestination)
                        && (navItemIdsToIgnore == null
                        || !navItemIdsToIgnore.contains(navigationItemAsset.getId())
                        )
                ) {
                    assets.add(navigationItemAsset);
                }
            }

            cursor.close();
        }

        return assets;
    }

    /**
     * Loads a group's supported navigation items, marks each as purchased or not from the purchase
     * order data, then drops the ignored destinations. Sort order comes from the underlying query.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context, int navigationGroupId, @Nullable List<Integer> navItemIdsToIgnore, @Nullable String... ignoredDestinations) {
        ArrayList<NavigationItemAsset> filteredNavigationItemAssets = new ArrayList<>();
        Set<String> ignoreDest = new HashSet<>();

        if (ignoredDestinations != null) {
            ignoreDest.addAll(Arrays.asList(ignoredDestinations));
        }

        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupId(context.getContentResolver(), navigationGroupId, navItemIdsToIgnore);

        PurchaseOrderHelper.Data purchaseNavigationItemData = PurchaseOrderHelper.getPurchaseNavigationItemData(context);

        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            boolean freeForUser = purchaseNavigationItemData.purchasedNavigationItemIds.contains(navigationItemAsset.getId());

            navigationItemAsset.setPurchased(freeForUser);

            // This runs after setPurchased(freeForUser), so "fdb" items end up purchased whatever
            // the ownership data says. Swapping the two steps would let the ownership flag win.
            if ("fdb".equals(navigationItemAsset.getNavigationDestination())) {
                navigationItemAsset.setPurchased(true);
            }

            // Destinations are dropped only after the purchase flags are set. Null varargs means
            // nothing is ignored. Items listed in navItemIdsToIgnore were already removed by
            // loadNavigationItemsByGroupId.
            if (!ignoreDest.contains(navigationItemAsset.getNavigationDestination())) {
                filteredNavigationItemAssets.add(navigationItemAsset);
            }
        }

        return filteredNavigationItemAssets;
    }

    @Nullable
    public static NoteState loadNoteState(@NonNull Context context,
                                          @NonNull Syncable notableAsset,
                                          @Nullable Syncable contextAsset) {
        Debug.v("notableAsset: %s, contextAsset: %s", notableAsset, contextAsset);
        NoteState noteState = null;
        // The lookup key comes from createNoteState. When it gives null, no query runs and null is
        // returned.
        NoteState noteStateToLoad = createNoteState(notableAsset, contextAsset, null);

        if (noteStateToLoad != null) {
            StringBuilder selectionBuilder = new StringBuilder();
            // The ids go into the selection unquoted and the types inside single quotes. A null
            // type is compared against an empty string literal, not against NULL. Rows with
            // deleted set are excluded.
            selectionBuilder.append("notable_id").append(" = ").append(noteStateToLoad.getNotableId()).append(" AND ")
                    .append("deleted").append("=0 AND ")
                    .append("notable_type").append("=").append(noteStateToLoad.getNotableType() == null ? "''" : "'" + noteStateToLoad.getNotableType() + "'").append(" AND ")
                    .append("context_id").append(" = ").append(noteStateToLoad.getContextId()).append(" AND ")
                    .append("context_type").append("=").append(noteStateToLoad.getContextType() == null ? "''" : "'" + noteStateToLoad.getContextType() + "'");

            String selection = selectionBuilder.toString();
            Debug.v("selection: %s", selection);

            Cursor cursor = context.getContentResolver().query(
                    noteStateToLoad.getDatabaseUri(),
                    NoteState.PROJECTION,
                    selection,
                    null, // selection args
                    null
            );

            if (cursor != null) {
                // Only the first matching note is returned, even if several rows fit.
                if (cursor.moveToFirst()) {
                    noteState = new NoteState(cursor);
                }

                cursor.close();
            }
        }

        return noteState;
    }

    public static ArrayList<NoteState> loadNoteStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean nonSyncedOnly) {
        ArrayList<NoteState> states = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;

        // With nonSyncedOnly, only notes with synced 0 are returned. Otherwise every note is
        // returned.
        if (nonSyncedOnly) {
            selection = "notes.synced=?";
            selectionArgs = new String[]{
                    "0"
            };
        }

        // The user id is passed as an override on the URI, so notes are read for userAsset and not
        // taken from elsewhere.
        Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.Notes.CONTENT_URI, String.valueOf(userAsset.getId()));

        Cursor cursor = contentResolver.query(
                uri,
                null,
                selection,
                selectionArgs,
                null
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                NoteState noteState = new NoteState(cursor);
                states.add(noteState);
            }

            cursor.close();
        }

        return states;
    }

    @Nullable
    public static ProductVarAsset loadProductVar(@NonNull Context context, int productVarTypeId) {
        ProductVarAsset productVarAsset = null;

        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.ProductVars.CONTENT_URI,
                ProductVarAsset.PROJECTION,
                "product_var_type_id=?",
                new String[] {
                        String.valueOf(productVarTypeId)
                },
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                productVarAsset = new ProductVarAsset(cursor);
            }

            cursor.close();
        }

        return productVarAsset;
    }

    @Nullable
    public static ProductVarTypeAsset loadProductVarType(@NonNull Context context, @NonNull String productVarTypeKey) {
        ProductVarTypeAsset productVarTypeAsset = null;

        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.ProductVarTypes.CONTENT_URI,
                null,
                "key=?",
                new String[] {
                        productVarTypeKey
                },
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                productVarTypeAsset = new ProductVarTypeAsset(cursor);
            }

            cursor.close();
        }

        return productVarTypeAsset;
    }

    public static ArrayList<CategoryTypeAsset> loadProgressCategoryTypes(@NonNull ContentResolver contentResolver) {
        ArrayList<CategoryTypeAsset> categoryTypeAssets = new ArrayList<>();

        // Only category types reachable from flashcard or mnemonic category destinations count
        // toward progress.
        String selection = "navigation_items.navigation_destination IN(?,?)";
        String[] selectionArgs = new String[]{
                "flashcard_categories",
                "mnemonic_categories"
        };

        // The distinct projection over the navigation-destination join returns each category type
        // once, even when several navigation items point at it.
        Cursor cursor = contentResolver.query(
                DatabaseContract.CategoryTypes.CONTENT_NAVIGATION_DESTINATION_URI,
                CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT,
                selection,
                selectionArgs,
                null
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryTypeAsset categoryTypeAsset = new CategoryTypeAsset(cursor);

                categoryTypeAssets.add(categoryTypeAsset);
            }

            cursor.close();
        }

        return categoryTypeAssets;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, int id) {
        PurchaseOrderAsset purchaseOrderAsset = null;

        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildPurchaseOrderUri(String.valueOf(id)), null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }

            cursor.close();
        }

        return purchaseOrderAsset;
    }

    @NonNull
    private static int[] loadPurchaseOrderAttachmentIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        int[] attachmentIds = new int[]{};

        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(String.valueOf(purchaseOrderId)), null, null, null, null);

        if (cursor != null) {
            // The array is sized to the row count, and each id is stored at its cursor position,
            // so order follows the provider's row order. No rows gives a zero-length array. A null
            // cursor leaves the initial empty array.
            attachmentIds = new int[cursor.getCount()];

            while (cursor.moveToNext()) {
                int attachmentId = cursor.getInt(cursor.getColumnIndex("attachment_id"));
                attachmentIds[cursor.getPosition()] = attachmentId;
            }

            cursor.close();
        }

        return attachmentIds;
    }

    public static HashSet<Integer> loadPurchaseOrderAttachmentsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        HashSet<Integer> ids = new HashSet<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_ATTACHMENTS_IDS;
        // A null user queries the owned-attachments URI without a user override.
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }

        Cursor cursor = contentResolver.query(
                uri,
                PurchaseOrderAsset.PROJECTION_ATTACHMENT_ID_DISTINCT,
                null, // selection
                null, // selectionArgs
                null  // sort order
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Reads column 0, so the projection must keep the attachment id as its first
                // column. The set collapses repeats.
                ids.add(cursor.getInt(0));
            }

            cursor.close();
        }

        return ids;
    }

    public static HashSet<Integer> loadPurchaseOrderCategoriesOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        HashSet<Integer> ids = new HashSet<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_CATEGORY_IDS;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }

        Cursor cursor = contentResolver.query(
                uri,
                PurchaseOrderAsset.PROJECTION_CATEGORY_ID_DISTINCT,
                null, // selection
                null, // selectionArgs
                null  // sort order
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 must stay the category id in the projection.
                ids.add(cursor.getInt(0));
            }

            cursor.close();
        }

        return ids;
    }

    @NonNull
    private static int[] loadPurchaseOrderCategoryIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        int[] categoryIds = new int[]{};

        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildCategoriesDirUri(String.valueOf(purchaseOrderId)),
                new String[] {
                        "category_id"
                }, null, null, null
        );

        if (cursor != null) {
            // Same layout as the attachment ids: one slot per row, indexed by cursor position.
            categoryIds = new int[cursor.getCount()];

            while (cursor.moveToNext()) {
                int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
                categoryIds[cursor.getPosition()] = categoryId;
            }

            cursor.close();
        }

        return categoryIds;
    }

    public static HashSet<String> loadPurchaseOrderFeaturesOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        HashSet<String> features = new HashSet<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_FEATURES;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }

        Cursor cursor = contentResolver.query(
                uri,
                PurchaseOrderAsset.PROJECTION_FEATURE_DISTINCT,
                null, // selection
                null, // selectionArgs
                null  // sort order
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 must stay the feature in the projection.
                features.add(cursor.getString(0));
            }

            cursor.close();
        }

        return features;
    }

    public static HashSet<Integer> loadPurchaseOrderFlashcardsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        HashSet<Integer> ids = new HashSet<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_FLASHCARD_IDS;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }

        Cursor cursor = contentResolver.query(
                uri,
                PurchaseOrderAsset.PROJECTION_FLASHCARD_ID_DISTINCT,
                null, // selection
                null, // selectionArgs
                null  // sort order
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 must stay the flashcard id in the projection.
                ids.add(cursor.getInt(0));
            }

            cursor.close();
        }

        return ids;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver) {
        Debug.v();

        // Delegates with a null second argument.
        return loadPurchaseOrderFree(contentResolver, null);
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestIgnoreOwnership(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, @NonNull String purchaseOrderTypeName) {
        PurchaseOrderAsset purchaseOrderAsset = null;

        // show_on_mobile is passed as the string "1", as selection arguments are always strings.
        String selection = "purchase_order_types.name=? AND purchase_orders.show_on_mobile=?";

        String[] selectionArgs = new String[] {
                purchaseOrderTypeName,
                "1"
        };

        // The LIMIT rides in the sort-order argument, so only the row with the largest
        // purchase_orders.sort_order comes back. Ownership is not checked here. Rows are filtered
        // only by type name and show_on_mobile=1.
        String sortOrder = "purchase_orders.sort_order DESC LIMIT 1";

        Cursor cursor = contentResolver.query(
                DatabaseContract.PurchaseOrders.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                sortOrder
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }

            cursor.close();
        }

        return purchaseOrderAsset;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull String purchaseOrderTypeName) {
        PurchaseOrderAsset purchaseOrderAsset = null;

        String selection = "purchase_order_types.name=?";

        String[] selectionArgs = new String[] {
                purchaseOrderTypeName
        };

        // Same LIMIT trick: of the owned orders of this type, only the one with the largest
        // sort_order is returned.
        String sortOrder = "sort_order DESC LIMIT 1";

        // With no user the owned-orders URI is queried as it is. With a user, that user's id is
        // added to it as an override.
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }

        Cursor cursor = contentResolver.query(
                uri,
                PurchaseOrderAsset.PROJECTION,
                selection,
                selectionArgs,
                sortOrder
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }

            cursor.close();
        }

        return purchaseOrderAsset;
    }

}
