package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Static helpers that query the content provider and wrap each row in a model object. Every query
 * closes its cursor after reading it. A null cursor gives the same result as no rows: null for
 * single lookups and an empty list for list lookups.
 */
public class AssetHelper {

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver resolver, @Nullable UserAsset user) {
        Debug.v();
        PurchaseOrderAsset result = null;
        String selection = "purchase_orders.is_free=?";
        String[] selectionArgs = new String[]{"1"};
        Uri uri = DatabaseContract.PurchaseOrders.CONTENT_URI;
        if(user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = resolver.query(uri, PurchaseOrderAsset.PROJECTION, selection, selectionArgs, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                result = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return result;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver resolver, @Nullable UserAsset user, @NonNull String typeName, @NonNull PurchaseOrderAsset productItem, boolean fetchCategoryIds, boolean fetchAttachmentIds) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> result = new ArrayList<>();
        String selection = "parent_id=? AND show_on_mobile=? AND purchase_order_types.name=?";
        String[] selectionArgs = new String[]{String.valueOf(productItem.getId()), "1", typeName};
        String sortOrder = "sort_order";
        Uri uri = DatabaseContract.PurchaseOrders.CONTENT_URI;
        if(user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                if(fetchCategoryIds) {
                    purchaseOrder.setCategoryIds(loadPurchaseOrderCategoryIds(resolver, purchaseOrder.getId()));
                }
                if(fetchAttachmentIds) {
                    int[] attachmentIds = loadPurchaseOrderAttachmentIds(resolver, purchaseOrder.getId());
                    purchaseOrder.setAttachmentIds(attachmentIds);
                }
                result.add(purchaseOrder);
            }
            cursor.close();
        }
        return result;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver resolver, @Nullable UserAsset user, @Nullable String typeName, boolean includeExpired, boolean includePurchaseReceipt, boolean fetchCategoryIds, boolean fetchNavigationItemIds, boolean fetchAttachmentIds) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> result = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "sort_order";

        if(!TextUtils.isEmpty(typeName)) {
            selection = "purchase_order_types.name=?";
            selectionArgs = new String[]{typeName};
        }

        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED;
        // The expired-inclusive URI replaces the base URI before the user override is added, so
        // the override applies to whichever URI is chosen.
        if(includeExpired) {
            uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED;
        }
        if(user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }

        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                // The receipt is read from the same cursor row as the order, so the owned URIs
                // must return the receipt columns alongside the order columns.
                if(includePurchaseReceipt) {
                    PurchaseReceiptAsset purchaseReceipt = new PurchaseReceiptAsset(cursor);
                    purchaseOrder.setPurchaseReceipt(purchaseReceipt);
                }
                if(fetchCategoryIds) {
                    int[] categoryIds = loadPurchaseOrderCategoryIds(resolver, purchaseOrder.getId());
                    purchaseOrder.setCategoryIds(categoryIds);
                }
                if(fetchNavigationItemIds) {
                    int[] navigationItemIds = loadPurchaseOrderNavigationItemIds(resolver, purchaseOrder.getId());
                    purchaseOrder.setNavigationItemIds(navigationItemIds);
                }
                if(fetchAttachmentIds) {
                    int[] attachmentIds = loadPurchaseOrderAttachmentIds(resolver, purchaseOrder.getId());
                    purchaseOrder.setAttachmentIds(attachmentIds);
                }
                result.add(purchaseOrder);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Replaces the flashcard's state with a fresh one that has correct and raw answer data
     * cleared. lastResetAt is set only when shouldResetAnswers is true. Answers are unselected in
     * memory even when saveToServer is false.
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard, boolean shouldResetAnswers, boolean saveToServer, long dateAndTime) {
        Debug.v();

        FlashcardState flashcardState = new FlashcardState();
        flashcardState.setFlashcardId(flashcard.getId());
        flashcardState.setCategoryId(flashcard.getCategoryId());
        flashcardState.setFlashcardStatusId(flashcard.getFlashcardStatusId());
        flashcardState.setCorrect(null);
        flashcardState.setRawAnswerData(null);
        flashcardState.setMobileCreatedAt(dateAndTime);

        if(shouldResetAnswers) {
            flashcardState.setLastResetAt(dateAndTime);
        }

        // Attach new state.
        flashcard.setFlashcardState(flashcardState);

        // Unselect all answers.
        for(AnswerAsset answer : flashcard.getAnswers()) {
            answer.setSelected(false);
        }

        // Save new state in background, if requested.
        if(saveToServer) {
            AssetFactory.getInstance(context).startStateTask(flashcardState);
        }
    }

    /**
     * Mutates and returns the same instance. Unlike resetFlashcardState, the timestamp is the
     * current time rather than a caller-supplied value.
     */
    public static CategoryState resetCategoryState(@NonNull Context context, @NonNull CategoryState categoryState, boolean saveToServer) {
        Debug.v();

        // Reset state.
        categoryState.setCategoryStatusId(CategoryStatus.getInstance(context).notStarted);
        categoryState.setNumber(0);
        categoryState.setLongestStreak(0);
        categoryState.setMobileCreatedAt(System.currentTimeMillis());

        // Save new state in background, if requested.
        if(saveToServer) {
            AssetFactory.getInstance(context).startStateTask(categoryState);
        }

        return categoryState;
    }

    @Nullable
    public static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver resolver, int categoryTypeId) {
        CategoryTypeAsset result = null;
        Cursor cursor = resolver.query(DatabaseContract.CategoryTypes.buildCategoryTypeUri(String.valueOf(categoryTypeId)), null, null, null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                result = new CategoryTypeAsset(cursor);
            }
            cursor.close();
        }
        return result;
    }

    @Nullable
    private static ProductVarAsset loadProductVar(@NonNull Context context, @NonNull String key) {
        ProductVarAsset productVarAsset = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.ProductVarTypes.buildProductVarDirUri(key), ProductVarAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                productVarAsset = new ProductVarAsset(cursor);
            }
            cursor.close();
        }
        return productVarAsset;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver resolver, @NonNull String googleProductId) {
        return loadPurchaseOrder(resolver, null, googleProductId);
    }

    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, @NonNull String key) {
        UserProfileStateEntry result = null;
        ContentResolver resolver = context.getContentResolver();
        String selection = "key=?";
        String[] selectionArgs = new String[]{key};
        Cursor cursor = resolver.query(DatabaseContract.UserProfileStateEntries.CONTENT_URI, UserProfileStateEntry.PROJECTION, selection, selectionArgs, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                result = new UserProfileStateEntry(cursor);
            }
            cursor.close();
        }
        return result;
    }

    @NonNull
    public static ArrayList<CategoryInfo> loadCategorySubcategoriesRecursive(@NonNull ContentResolver resolver, @NonNull CategoryInfo category, boolean onlyLeafNodes) {
        ArrayList<CategoryInfo> categoryInfos = new ArrayList<>();
        String selection = null;
        if(onlyLeafNodes) {
            // The subquery covers the whole categories table, not just this subtree. Any category
            // that is the parent of any other category is excluded. IS NOT NULL is needed because
            // in SQL, NOT IN against a list that contains NULL matches no rows.
            selection = "categories.id NOT IN(" +
                    "SELECT DISTINCT categories.parent_category_id " +
                    "FROM categories " +
                    "WHERE categories.parent_category_id IS NOT NULL" +
                    ")";
        }
        Cursor cursor = resolver.query(DatabaseContract.Categories.buildCategoryStatsUri(String.valueOf(category.getId())), null, selection, null, null);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                categoryInfos.add(new CategoryInfo(cursor));
            }
            cursor.close();
        }
        return categoryInfos;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver resolver, @Nullable UserAsset user, @NonNull String googleProductId) {
        PurchaseOrderAsset result = null;
        String selection = "google_product_id=?";
        String[] selectionArgs = new String[]{googleProductId};
        Uri uri = DatabaseContract.PurchaseOrders.CONTENT_URI;
        if(user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                result = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * A null argument leaves that field unchanged, but the timestamp is always refreshed and the
     * state is always saved.
     */
    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryState categoryState, @Nullable Integer category_status_id, @Nullable Integer number, @Nullable Integer longest_streak) {
        Debug.v("category_status_id: %d, number: %d, longest_streak: %d", category_status_id, number, longest_streak);

        // Update state; the longest streak only grows.
        categoryState.setMobileCreatedAt(System.currentTimeMillis());
        if(category_status_id != null) {
            categoryState.setCategoryStatusId(category_status_id);
        }
        if(number != null) {
            categoryState.setNumber(number);
        }
        if(longest_streak != null) {
            // The streak only ratchets upward. With a stored value of 5, passing 3 keeps 5 and
            // passing 8 stores 8.
            if(categoryState.getLongestStreak() < longest_streak) {
                categoryState.setLongestStreak(longest_streak);
            }
        }

        // Save new state in background.
        AssetFactory.getInstance(context).startStateTask(categoryState);
    }

    @NonNull
    public static ArrayList<ImageAsset> loadImages(@NonNull ContentResolver contentResolver, int flashcardId) {
        ArrayList<ImageAsset> images = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.Flashcards.buildImagesDirUri(String.valueOf(flashcardId)), null, null, null, null);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                images.add(new ImageAsset(cursor));
            }
            cursor.close();
        }
        return images;
    }

    @NonNull
    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(@NonNull Context context, int appDashboardId) {
        Debug.v("appDashboardId: %s", appDashboardId);

        ArrayList<DashboardWidgetAsset> dashboardWidgetAssets = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String sortOrder = "sort_order";
        Cursor cursor = resolver.query(DatabaseContract.AppDashboards.buildAppDashboardDashboardWidgetsUri(String.valueOf(appDashboardId)), DashboardWidgetAsset.PROJECTION, null, null, sortOrder);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                DashboardWidgetAsset dashboardWidgetAsset = new DashboardWidgetAsset(cursor);

                // Attach icon attachment url, if available.
                AttachmentAsset iconAttachment = loadAttachment(resolver, dashboardWidgetAsset.getIconAttachmentId());
                if(iconAttachment != null) {
                    String imageUrl = Utils.getImagePreviewUrl(context, iconAttachment, 1);
                    dashboardWidgetAsset.setIconAttachmentUrl(imageUrl);
                }

                dashboardWidgetAssets.add(dashboardWidgetAsset);
            }
            cursor.close();
        }
        return dashboardWidgetAssets;
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver, @NonNull String destinationType, int resourceId) {
        String selection = "navigation_destination=?";
        String[] selectionArgs = new String[]{destinationType};
        // A resourceId of 0 or less means no resource filter. The args array is rebuilt so that it
        // holds exactly one value per placeholder.
        if(resourceId > 0) {
            selection += " AND resource_id=?";
            selectionArgs = new String[]{destinationType, String.valueOf(resourceId)};
        }

        return loadNavigationItems(contentResolver, selection, selectionArgs);
    }

    @Nullable
    public static String loadProductVar(@NonNull Context context, @NonNull String key, @Nullable String defaultValue) {
        String result = defaultValue;
        ProductVarAsset productVarAsset = loadProductVar(context, key);
        if (productVarAsset != null && !TextUtils.isEmpty(productVarAsset.getValue())) {
            result = productVarAsset.getValue();
        }
        return result;
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver, @NonNull String...destinationTypes) {
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        for(String destinationType : destinationTypes) {
            if(selection.length() > 0) {
                selection.append(" OR ");
            }
            selection.append("(")
                    .append("navigation_destination=?")
                    .append(")");
            selectionArgs.add(destinationType);
        }
        return loadNavigationItems(contentResolver, selection.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
    }

    /**
     * Only a row that is missing falls back to the default. A present value that is anything other
     * than "true" (case-insensitive), including empty or null, yields false.
     */
    public static boolean loadProductVar(@NonNull Context context, @NonNull String key, boolean defaultValue) {
        boolean result = defaultValue;
        ProductVarAsset productVarAsset = loadProductVar(context, key);
        if(productVarAsset != null) {
            result = Boolean.parseBoolean(productVarAsset.getValue());
        }
        return result;
    }

    public static float loadProductVar(@NonNull Context context, @NonNull String key, float defaultValue) {
        float result = defaultValue;
        ProductVarAsset productVarAsset = loadProductVar(context, key);
        if(productVarAsset != null) {
            // A value that fails to parse, including null, leaves the default in place.
            try {
                result = Float.parseFloat(productVarAsset.getValue());
            } catch (Exception e) { }
        }
        return result;
    }

    public static int loadProductVar(@NonNull Context context, @NonNull String key, int defaultValue) {
        int result = defaultValue;
        ProductVarAsset productVarAsset = loadProductVar(context, key);
        if (productVarAsset != null) {
            // A value that fails to parse, including null or one outside int range, leaves the
            // default in place.
            try {
                result = Integer.parseInt(productVarAsset.getValue());
            } catch (Exception e) { }
        }
        return result;
    }

    @NonNull
    private static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver, @Nullable String selection, @Nullable String[] selectionArgs) {
        ArrayList<NavigationItemAsset> navigationItems = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.NavigationItems.CONTENT_URI, null, selection, selectionArgs, null);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(cursor);

                // Skip unsupported destinations.
                if(!NavigationDestination.isSupported(navigationItemAsset.getNavigationDestination())) {
                    continue;
                }

                navigationItems.add(navigationItemAsset);
            }
            cursor.close();
        }
        return navigationItems;
    }

    @NonNull
    public static ArrayList<CategoryAsset> loadCategories(@NonNull ContentResolver contentResolver) {
        ArrayList<CategoryAsset> categories = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.CONTENT_URI, null, null, null, null);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                categories.add(new CategoryAsset(cursor));
            }
            cursor.close();
        }
        return categories;
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        ArrayList<NavigationItemAsset> navigationItems = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(purchaseOrderId)), null, null, null, null);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                navigationItems.add(new NavigationItemAsset(cursor));
            }
            cursor.close();
        }
        return navigationItems;
    }

    @Nullable
    private static FlashcardAsset loadFlashcard(@NonNull Context context, @Nullable UserAsset user, int flashcardId, int categoryId, boolean isQuizFlashcard, boolean isLearningModule) {
        FlashcardAsset result = null;
        final ContentResolver contentResolver = context.getContentResolver();
        Uri uri;
        if(isQuizFlashcard) {
            uri = DatabaseContract.Flashcards.buildUserQuizzesFlashcardUri(String.valueOf(flashcardId));
        }
        else if(categoryId != 0 && !isLearningModule) {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryIdUri(String.valueOf(flashcardId), String.valueOf(categoryId));
        }
        else {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdUri(String.valueOf(flashcardId));
        }
        // The override is added after the URI is chosen, so it applies to all three forms.
        if(user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = contentResolver.query(uri, FlashcardAsset.PROJECTION, null, null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                result = new FlashcardAsset(cursor);
                // The caller's categoryId overwrites whatever the row held, even when it is 0.
                result.setCategoryId(categoryId);
            }
            cursor.close();
        }
        return result;
    }

}
