package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Static helpers that read assets through a ContentResolver. Each method closes every cursor it
 * opens, and treats a null cursor the same as an empty result: list and set loaders return an
 * empty collection, single-row loaders return null.
 */
public class AssetHelper {

    /**
     * Uses the purchase orders to find out which learning modules the given user owns.
     * @param userAsset {@code null} to use the current user of the content resolver.
     */
    public static HashSet<Integer> loadPurchaseOrderLearningModulesOwned(@NonNull ContentResolver contentResolver,
                                                                         @Nullable UserAsset userAsset) {
        // A set, so an id that shows up in several purchase orders is stored once.
        HashSet<Integer> learningModuleIdsOwned = new HashSet<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS;
        if (userAsset != null) {
            // With no user given, the URI is left as is and the provider answers for its current
            // user. The same rule holds in the other owned-id loaders below.
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_LEARNING_MODULE_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Reads column 0, which is the only column of the distinct projection passed to
                // the query.
                learningModuleIdsOwned.add(cursor.getInt(0));
            }
            cursor.close();
        }
        return learningModuleIdsOwned;
    }

    /**
     * Uses the purchase orders to find out which mnemonics the given user owns.
     * @param userAsset {@code null} to use the current user of the content resolver.
     */
    public static HashSet<Integer> loadPurchaseOrderMnemonicsOwned(@NonNull ContentResolver contentResolver,
                                                                         @Nullable UserAsset userAsset) {
        HashSet<Integer> mnemonicIdsOwned = new HashSet<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_MNEMONIC_IDS;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_MNEMONIC_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mnemonicIdsOwned.add(cursor.getInt(0));
            }
            cursor.close();
        }
        return mnemonicIdsOwned;
    }

    /**
     * Uses the purchase orders to find out which monographs the given user owns.
     * @param userAsset {@code null} to use the current user of the content resolver.
     */
    public static HashSet<Integer> loadPurchaseOrderMonographsOwned(@NonNull ContentResolver contentResolver,
                                                                         @Nullable UserAsset userAsset) {
        HashSet<Integer> monographIdsOwned = new HashSet<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_MONOGRAPH_IDS;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_MONOGRAPH_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                monographIdsOwned.add(cursor.getInt(0));
            }
            cursor.close();
        }
        return monographIdsOwned;
    }

    /**
     * Loads the navigation item ids for the given purchase order id.
     */
    @NonNull
    private static int[] loadPurchaseOrderNavigationItemIds(@NonNull ContentResolver contentResolver,
                                                            int purchaseOrderId) {
        // Starts as an empty array so the method never returns null, even when the query yields no
        // cursor.
        int[] navigationItemIds = new int[] {};
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(
                String.valueOf(purchaseOrderId)), new String[] {
                "navigation_item_id"
        }, null, null, null);
        if (cursor != null) {
            // Sized to the row count before the loop. Each row is written at its own cursor
            // position, so the array keeps the provider's row order with no gaps. For example,
            // three rows fill indexes 0, 1 and 2.
            navigationItemIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                int index = cursor.getPosition();
                navigationItemIds[index] = cursor.getInt(cursor.getColumnIndex("navigation_item_id"));
            }
            cursor.close();
        }
        return navigationItemIds;
    }

    /**
     * Uses the purchase orders to find out which navigation items the given user owns.
     * @param userAsset {@code null} to use the current user of the content resolver.
     */
    public static HashSet<Integer> loadPurchaseOrderNavigationItemsOwned(@NonNull ContentResolver contentResolver,
                                                                      @Nullable UserAsset userAsset) {
        HashSet<Integer> navigationItemIdsOwned = new HashSet<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_NAVIGATION_ITEM_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                navigationItemIdsOwned.add(cursor.getInt(0));
            }
            cursor.close();
        }
        return navigationItemIdsOwned;
    }

    /**
     * Uses the purchase orders to find out which topics the given user owns.
     * @param userAsset {@code null} to use the current user of the content resolver.
     */
    public static HashSet<Integer> loadPurchaseOrderTopicsOwned(@NonNull ContentResolver contentResolver,
                                                                    @Nullable UserAsset userAsset) {
        HashSet<Integer> topicIdsOwned = new HashSet<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_TOPIC_IDS;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_TOPIC_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                topicIdsOwned.add(cursor.getInt(0));
            }
            cursor.close();
        }
        return topicIdsOwned;
    }

    /**
     * Returns a purchase order type asset by name.
     */
    @Nullable
    public static PurchaseOrderTypeAsset loadPurchaseOrderType(@NonNull ContentResolver contentResolver,
                                                               @NonNull String purchaseOrderTypeName) {
        // Stays null when no type has this name. When several rows match, only the first is used.
        PurchaseOrderTypeAsset purchaseOrderType = null;
        String selection = "purchase_order_types.name=?";
        String[] selectionArgs = new String[] {purchaseOrderTypeName};
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrderTypes.CONTENT_URI,
                null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderType = new PurchaseOrderTypeAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrderType;
    }

    /**
     * Queries for all purchase orders, regardless of purchase order type.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrders(@NonNull ContentResolver contentResolver) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                purchaseOrders.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }
        return purchaseOrders;
    }

    /**
     * Delegates to the fuller overload, passing null as its second argument.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver contentResolver,
                                                                            @NonNull String purchaseOrderTypeName,
                                                                            @NonNull PurchaseOrderAsset purchaseOrder,
                                                                            boolean joinCategoryIds,
                                                                            boolean joinAttachmentIds) {
        Debug.v();
        return loadPurchaseOrdersAvailable(contentResolver, null, purchaseOrderTypeName,
                purchaseOrder, joinCategoryIds, joinAttachmentIds);
    }

    /**
     * Delegates to the fuller overload, passing null as its second argument. All flags are passed
     * through unchanged.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver,
                                                                        @Nullable String purchaseOrderTypeName,
                                                                        final boolean includeExpired,
                                                                        final boolean includePurchaseReceipt,
                                                                        boolean joinCategoryIds,
                                                                        boolean joinNavigationItemIds,
                                                                        boolean joinAttachmentIds) {
        Debug.v();
        return loadPurchaseOrdersOwned(contentResolver, null, purchaseOrderTypeName,
                includeExpired, includePurchaseReceipt, joinCategoryIds, joinNavigationItemIds, joinAttachmentIds);
    }

    /**
     * Delegates to the fuller overload, passing null as its second argument.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver,
                                                                                @NonNull String purchaseOrderTypeName) {
        return loadPurchaseOrdersUpgradeScreen(contentResolver, null, purchaseOrderTypeName);
    }

    /**
     * Unlike the other loaders, the user is required, and the override user id is always added to
     * the URI.
     */
    public static ArrayList<PurchaseReceiptAsset> loadPurchaseReceipts(@NonNull ContentResolver contentResolver,
                                                                       @NonNull UserAsset userAsset,
                                                                       boolean loadNonSyncedOnly) {
        String selection = null;
        String[] selectionArgs = null;
        ArrayList<PurchaseReceiptAsset> purchaseReceipts = new ArrayList<>();
        // When set, only rows stored with synced = 0 are returned. Otherwise every receipt of the
        // user is returned.
        if (loadNonSyncedOnly) {
            selection = "synced=?";
            selectionArgs = new String[] {"0"};
        }
        Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.PurchaseReceipts.CONTENT_URI,
                String.valueOf(userAsset.getId()));
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                purchaseReceipts.add(new PurchaseReceiptAsset(cursor));
            }
            cursor.close();
        }
        return purchaseReceipts;
    }

    /**
     * Loads the {@link QuestionsAnsweredCountState} for the date of the given calendar.
     * @param contentResolver a {@link ContentResolver}
     * @param calendar the {@link Calendar} used to query {@link QuestionsAnsweredCountState}
     * @param userAsset the user to query, {@code null} for the current user.
     * @return {@code null} if not found
     */
    @Nullable
    public static QuestionsAnsweredCountState loadQuestionsAnsweredCountForDate(@NonNull ContentResolver contentResolver,
                                                                                @NonNull Calendar calendar,
                                                                                @Nullable UserAsset userAsset) {
        Debug.v("Calendar date: %s", calendar.getTime().toString());
        QuestionsAnsweredCountState questionsAnsweredCountState = null;
        Uri uri = DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        String selection = "date=?";
        // The calendar is turned into a string with the same formatter the state class uses, so
        // the equality match depends on that format. Only the first matching row is read.
        String[] selectionArgs = new String[] {QuestionsAnsweredCountState.getFormattedDate(calendar)};
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                questionsAnsweredCountState = new QuestionsAnsweredCountState(cursor);
            }
            cursor.close();
        }
        return questionsAnsweredCountState;
    }

    /**
     * Loads all {@link com.qualadex.android.model.QuestionsAnsweredCountState} counts into a
     * {@link HashMap} keyed by date.
     */
    @NonNull
    public static HashMap<String, Integer> loadQuestionsAnsweredCounts(@NonNull ContentResolver contentResolver,
                                                                       @Nullable UserAsset userAsset) {
        HashMap<String, Integer> questionsAnsweredCounts = new HashMap<>();
        Uri uri = DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The key is the date string exactly as stored, in the same form getFormattedDate
                // produces for the single-date lookup.
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                // If two rows share a date, the later row overwrites the earlier count.
                questionsAnsweredCounts.put(date, count);
            }
            cursor.close();
        }
        return questionsAnsweredCounts;
    }

    /**
     * Loads all quiz categories of the given category type.
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadQuizzes(@NonNull ContentResolver contentResolver,
                                                       @NonNull CategoryTypeAsset quizCategoryType) {
        ArrayList<CategoryAsset> quizzes = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.buildQuizzesUri(
                String.valueOf(quizCategoryType.getId())), null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                quizzes.add(new CategoryAsset(cursor));
            }
            cursor.close();
        }
        return quizzes;
    }

    /**
     * Loads the asset associations of a module section. Flashcard associations are skipped and
     * grouping associations get their own child associations loaded.
     */
    private static ArrayList<AssetAssociation> loadSectionAssetAssociations(@NonNull ContentResolver contentResolver,
                                                                            int moduleSectionId) {
        ArrayList<AssetAssociation> assetAssociations = new ArrayList<>();
        // Rows come back ordered by asset_associations.sort_order, and the result list keeps that
        // order minus the skipped rows.
        Cursor cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeModuleSectionAssetAssociationUri(
                String.valueOf(moduleSectionId)), AssetAssociation.PROJECTION_ASSETS_WITH_STATES, null, null,
                "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AssetAssociation assetAssociation = new AssetAssociation(cursor);
                String assetBType = assetAssociation.getAssetBType();
                // Flashcard associations are dropped before the grouping check, so they never
                // reach the result list.
                if (assetBType.equals("V3Flashcard")) {
                    continue;
                }
                if (assetBType.equals("Grouping")) {
                    // The current row is read again as a grouping association, and this replaces
                    // the plain object built above. It has to happen before the cursor moves on.
                    GroupingAssetAssociation groupingAssetAssociation = new GroupingAssetAssociation(cursor);
                    assetAssociation = groupingAssetAssociation;
                    // Child associations of the grouping are loaded with a separate query, keyed
                    // by the grouping's asset B id, while the outer cursor is still open.
                    groupingAssetAssociation.setGroupingAssetAssociations(loadGroupingAssetAssociations(contentResolver,
                            assetAssociation.getAssetBId(), "V3Flashcard", "Topic"));
                }
                assetAssociations.add(assetAssociation);
            }
            cursor.close();
        }
        return assetAssociations;
    }

    @NonNull
    public static ArrayList<StudyStrategyAsset> loadStudyStrategies(@NonNull ContentResolver contentResolver) {
        ArrayList<StudyStrategyAsset> studyStrategies = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.StudyStrategies.CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
            // The moveToFirst/do-while form gives the same rows as a plain moveToNext loop, and an
            // empty cursor adds nothing.
            if (cursor.moveToFirst()) {
                do {
                    studyStrategies.add(new StudyStrategyAsset(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return studyStrategies;
    }

    @Nullable
    public static StudyStrategyAsset loadStudyStrategy(@NonNull ContentResolver contentResolver,
                                                       @NonNull String studyStrategyId) {
        StudyStrategyAsset studyStrategyAsset = null;
        Cursor cursor = contentResolver.query(DatabaseContract.StudyStrategies.buildStudyStrategyUri(studyStrategyId),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                studyStrategyAsset = new StudyStrategyAsset(cursor);
            }
            cursor.close();
        }
        return studyStrategyAsset;
    }

    @NonNull
    public static ArrayList<AttachmentAsset> loadSupportedAttachmentsForCategories(@NonNull Context context, @NonNull int[] categoryIds) {
        ArrayList<AttachmentAsset> attachments = new ArrayList<>();
        // One query per category id, with results appended in the order of categoryIds. An empty
        // array returns an empty list. An attachment linked to several categories appears once per
        // category.
        for (int id : categoryIds) {
            // Within one category, attachments are sorted by product association order, then by
            // name without regard to case.
            Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductAssociations.buildAttachmentsCategoryIdUri(String.valueOf(id)), AttachmentAsset.PROJECTION_WITH_STATE, null, null, "product_associations.sort_order, attachments.name COLLATE NOCASE");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AttachmentAsset attachment = new AttachmentAsset(cursor);
                    // Include only supported attachments.
                    if (MediaHelper.isCategoriesSupportedMediaType(attachment.getContentContentType())) {
                        // Add category information to sourceProperties.
                        if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachment)) {
                            // Only audio/video attachments are tagged with the category id and
                            // type as source properties. The id is stored as a decimal string.
                            HashMap<String, String> sourceProperties = attachment.getSourceProperties();
                            sourceProperties.put(context.getString(R.string.property_av_resource_id), String.valueOf(id));
                            sourceProperties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_category));
                        }
                        attachments.add(attachment);
                    }
                }
                cursor.close();
            }
        }
        return attachments;
    }

    @NonNull
    public static SyncHistoryItem loadSyncHistoryItem(@NonNull ContentResolver contentResolver,
                                                      Class<? extends Syncable> asset) {
        // The class's simple name is the lookup key in asset_uri, so renaming a Syncable class
        // means its stored history row is no longer found.
        String assetType = asset.getSimpleName();
        // A fresh item for this type is the default, so the method never returns null when no
        // history row exists.
        SyncHistoryItem syncHistoryItem = new SyncHistoryItem(assetType);
        String selection = "asset_uri=?";
        String[] selectionArgs = new String[]{assetType};
        Cursor cursor = contentResolver.query(DatabaseContract.SyncHistory.CONTENT_URI, null,
                selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                syncHistoryItem = new SyncHistoryItem(cursor);
            }
            cursor.close();
        }
        return syncHistoryItem;
    }

    @NonNull
    public static ArrayList<SyncHistoryItem> loadSyncHistoryItems(@NonNull ContentResolver contentResolver,
                                                                  ArrayList<Class<? extends Syncable>> assets) {
        ArrayList<SyncHistoryItem> syncHistoryItems = new ArrayList<>();
        for (Class<? extends Syncable> asset : assets) {
            SyncHistoryItem syncHistoryItem = loadSyncHistoryItem(contentResolver, asset);
            if (syncHistoryItem.priority) {
                // Priority items are inserted at the front, which reverses their order among
                // themselves. For example, inputs A, B, C where only A and C are priority give C,
                // A, B. Non-priority items keep their input order after them.
                syncHistoryItems.add(0, syncHistoryItem);
            } else {
                syncHistoryItems.add(syncHistoryItem);
            }
        }
        return syncHistoryItems;
    }

    /**
     * Returns null when no theme has this id.
     */
    public static ThemeAsset loadThemeAsset(@NonNull ContentResolver contentResolver, int themeId) {
        ThemeAsset themeAsset = null;
        Cursor cursor = contentResolver.query(DatabaseContract.Themes.buildThemeUri(String.valueOf(themeId)), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                themeAsset = new ThemeAsset(cursor);
            }
            cursor.close();
        }
        return themeAsset;
    }

    /**
     * Loads one {@link TopicAsset} by id.
     */
    @Nullable
    public static TopicAsset loadTopicAsset(@NonNull Context context, int topicId) {
        TopicAsset topicAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Topics.buildTopicUri(
                String.valueOf(topicId)), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
            }
            cursor.close();
        }
        return topicAsset;
    }

    /**
     * Returns the asset tray associables of a {@link TopicAsset}. Only associations to topics with
     * a valid associated asset are added to the list.
     */
    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsAssetTray(@NonNull Context context,
                                                                                 Syncable assetAssociable) {
        ArrayList<AssetAssociable> assetTrayAssociables = new ArrayList<>();
        // Any asset other than a TopicAsset gets an empty list.
        if (assetAssociable instanceof TopicAsset) {

            // Load the associations from the DB.
            ArrayList<AssetAssociation> assetAssociations = new ArrayList<>();
            Cursor cursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicAssetTrayUri(String.valueOf(assetAssociable.getId())),
                    null, null, null, "sort_order");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    assetAssociations.add(new AssetAssociation(cursor));
                }
                cursor.close();
            }

            // Load the actual associable for each association.
            for (AssetAssociation assetAssociation : assetAssociations) {
                Debug.v("assetAssociation: %s", assetAssociation);
                // Only associations whose asset B type is "Topic" go into the tray. The constant
                // is written first, so a null type simply fails the check.
                if ("Topic".equals(assetAssociation.getAssetBType())) {
                    AssetAssociable associable = loadAssetAssociable(context, assetAssociation.getAssetBId(), assetAssociation.getAssetBType(), assetAssociation.getButtonText());
                    // An association whose target cannot be loaded is left out of the tray, not
                    // added as null.
                    if (associable != null) {
                        assetTrayAssociables.add(associable);
                    }
                }
            }
        }
        return assetTrayAssociables;
    }

    /**
     * Loads the attachments, topics and flashcards associated as content with the given topic.
     */
    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsContent(@NonNull Context context, int topicId) {
        // The result holds attachments first, then topics, then flashcards. Inside each group the
        // rows keep whatever order the provider returns, since no sort order is passed.
        ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

        // Attachments.
        Cursor attachmentsCursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdAttachmentsUri(String.valueOf(topicId)),
                AttachmentAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (attachmentsCursor != null) {
            while (attachmentsCursor.moveToNext()) {
                assetAssociables.add(new AttachmentAsset(attachmentsCursor));
            }
            attachmentsCursor.close();
        }

        // Topics.
        Cursor topicsCursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdTopicsUri(
                String.valueOf(topicId)),
                TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (topicsCursor != null) {
            while (topicsCursor.moveToNext()) {
                assetAssociables.add(new TopicAsset(topicsCursor));
            }
            topicsCursor.close();
        }

        // Flashcards.
        Cursor flashcardsCursor = context.getContentResolver().query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdFlashcardsUri(
                String.valueOf(topicId)),
                FlashcardAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (flashcardsCursor != null) {
            while (flashcardsCursor.moveToNext()) {
                assetAssociables.add(new FlashcardAsset(flashcardsCursor));
            }
            flashcardsCursor.close();
        }
        return assetAssociables;
    }
}
