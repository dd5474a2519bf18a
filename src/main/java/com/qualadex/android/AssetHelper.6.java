package com.qualadex.android;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that read and write assets through the ContentResolver. Each cursor is closed
 * after use. List loaders return an empty list when nothing matches or the query returns null.
 * Single-row loaders read only the first row and return null when there is none.
 */
public class AssetHelper {

    /**
     * Only the first primary-action association for the topic is used. Returns null when there is
     * none; otherwise returns whatever loadAssetAssociable gives for its B side and button text.
     */
    @Nullable
    public static AssetAssociable loadTopicAssetAssociationsPrimary(@NonNull Context context, int topicId) {
        // Get the content resolver for accessing providers' data.
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.AssetAssociations.buildTypeTopicPrimaryActionUri(String.valueOf(topicId));

        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        AssetAssociation assetAssociation = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                assetAssociation = new AssetAssociation(cursor);
            }
            cursor.close();
        }

        AssetAssociable assetAssociable = null;
        if (assetAssociation != null) {
            assetAssociable = loadAssetAssociable(context, assetAssociation.getAssetBId(), assetAssociation.getAssetBType(),
                    assetAssociation.getButtonText());
        }

        return assetAssociable;
    }

    @NonNull
    public static ArrayList<TopicAsset> loadTopicAssetSubtopics(@NonNull Context context, int id) {
        // Created sorted list to store assets.
        ArrayList<TopicAsset> topicAssetSubtopics = new ArrayList<>();

        // Get the content resolver for accessing providers' data.
        ContentResolver contentResolver = context.getContentResolver();

        // Direct children of the given topic, ordered by sort_order.
        Cursor cursor = contentResolver.query(DatabaseContract.Topics.CONTENT_URI, null,
                "parent_id=?", new String[]{String.valueOf(id)},
                "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);
                topicAssetSubtopics.add(topicAsset);
            }
            cursor.close();
        }

        return topicAssetSubtopics;
    }

    public static ArrayList<TopicState> loadTopicStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean unsyncedOnly) {
        ArrayList<TopicState> topicStates = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;
        // With unsyncedOnly, only rows whose synced column is 0 are returned; otherwise all rows
        // for the user are returned.
        if (unsyncedOnly) {
            selection = "topic_states.synced=?";
            selectionArgs = new String[]{"0"};
        }
        // The user id travels in the URI through the override, not in the selection.
        Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.TopicStates.CONTENT_URI, String.valueOf(userAsset.getId()));
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicState topicState = new TopicState(cursor);
                topicStates.add(topicState);
            }
            cursor.close();
        }

        return topicStates;
    }

    public static ArrayList<TopicAsset> loadTopicsForCategoryId(@NonNull Context context, int categoryId, @Nullable PurchaseOrderHelper.Data data) {
        // Created sorted list to store assets.
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();

        // Get the content resolver for accessing providers' data.
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.ProductAssociations.buildTopicsCategoryIdUri(String.valueOf(categoryId));
        Cursor cursor = contentResolver.query(uri, TopicAsset.PROJECTION_CATEGORY_LIST, null, null, "product_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);

                if (data != null) {
                    // This checks the categoryId argument, not the topic's own category. Every
                    // topic here gets the same purchased flag and is either kept or dropped with
                    // the rest.
                    if (data.purchasedCategoryIds.contains(categoryId)) {
                        topicAsset.setPurchased(true);
                    }

                    // The purchased flag is set first, so an owned category is kept even when it
                    // is missing from availableCategoryIds. With data null nothing is flagged and
                    // every row is kept.
                    if (!topicAsset.isPurchased() && !data.availableCategoryIds.contains(categoryId)) {
                        continue;
                    }
                }

                topicAssets.add(topicAsset);
            }
            cursor.close();
        }

        return topicAssets;
    }

    public static ArrayList<TopicAsset> loadTopicsForCategoryTypeId(@NonNull Context context, int categoryTypeId, @Nullable PurchaseOrderHelper.Data data) {
        // Created sorted list to store assets.
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();

        // Get the content resolver for accessing providers' data.
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.ProductAssociations.buildTopicsCategoryTypeIdUri(String.valueOf(categoryTypeId));
        Cursor cursor = contentResolver.query(uri, TopicAsset.PROJECTION_CATEGORY_LIST, null, null, "product_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);

                if (data != null) {
                    // Unlike loadTopicsForCategoryId, each topic is checked against its own
                    // category id. One category type can therefore yield a mix of purchased,
                    // available and dropped topics.
                    if (data.purchasedCategoryIds.contains(topicAsset.getCategoryId())) {
                        topicAsset.setPurchased(true);
                    }

                    if (!topicAsset.isPurchased() && !data.availableCategoryIds.contains(topicAsset.getCategoryId())) {
                        continue;
                    }
                }

                topicAssets.add(topicAsset);
            }
            cursor.close();
        }

        return topicAssets;
    }

    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForGroupingId(@NonNull Context context, int groupingId) {
        // Created sorted list to store assets.
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();

        // Get the content resolver for accessing providers' data.
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.AssetAssociations.buildTypeGroupingTopicUri(String.valueOf(groupingId));
        // Topics follow asset_association_order.
        Cursor cursor = contentResolver.query(uri, TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, "asset_association_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);
                topicAssets.add(topicAsset);
            }
            cursor.close();
        }

        return topicAssets;
    }

    /**
     * Returns topics in the order given by orderCache, which maps topic id to position. A null or
     * empty cache returns an empty list before any query, so the IN clause below is never built
     * empty.
     */
    public static ArrayList<TopicAsset> loadTopicsWithOrder(@NonNull ContentResolver contentResolver, SparseIntArray orderCache, @NonNull HashSet<Integer> purchasedCategoryIds) {
        Debug.v();

        if (orderCache == null || orderCache.size() == 0) {
            return new ArrayList<>(0);
        }

        // Get the number of keys in the orderCache.
        int size = orderCache.size();

        // Create a list to store the assets.
        ArrayList<TopicAsset> topicAssets = new ArrayList<>(size);

        // Concatenate the keys from the orderCache into a comma-separated string.
        StringBuilder orderIds = new StringBuilder();
        // Keys are ints, so they go straight into the clause. For the cache {7->1, 42->0} this
        // yields "7,42", since keys are kept in ascending id order.
        for (int i = 0; i < size; i++) {
            orderIds.append(orderCache.keyAt(i));
            if (i != size - 1) {
                orderIds.append(",");
            }
        }

        // Restrict the query to the cached topic ids, using a WHERE IN clause.
        String orderIdsSelection = "topics.id IN (" + orderIds.toString() + ")";

        // Query the database using match("%") to match all topics.
        Uri uri = DatabaseContract.TopicsFts.buildTopicsFts("%");
        // The provider returns rows in its own order; the position cache below restores the
        // requested order.
        Cursor cursor = contentResolver.query(uri, TopicAsset.PROJECTION_FTS, orderIdsSelection, null, null);
        if (cursor != null) {
            SparseArray<TopicAsset> topicAssetCache = new SparseArray<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);

                // Mark the topic as purchased when its root id is owned.
                topicAsset.setPurchased(purchasedCategoryIds.contains(topicAsset.getRootId()));

                // Put the asset in a cache with its ordered position.
                topicAssetCache.put(orderCache.get(topicAsset.getId()), topicAsset);
            }
            cursor.close();

            // Create a sorted list from our cache.
            for (int i = 0; i < topicAssetCache.size(); i++) {
                // valueAt walks keys in ascending order, so the list follows position order. Gaps
                // between positions leave no empty entries.
                topicAssets.add(topicAssetCache.valueAt(i));
            }
        }

        return topicAssets;
    }

    /**
     * A null user queries the plain unsynced URI; otherwise the user id override is added to it.
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadUnsyncedUserQuizzes(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        ArrayList<UserQuizAsset> userQuizAssets = new ArrayList<>();

        // Query the unsynced rows from the provider.
        Uri uri = DatabaseContract.UserQuiz.CONTENT_URI_UNSYNCED;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserQuiz.CONTENT_URI_UNSYNCED, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, UserQuizAsset.PROJECTION, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Get the user quiz asset.
                UserQuizAsset userQuizAsset = new UserQuizAsset(cursor);

                // Add the user quiz flashcard ids.
                userQuizAsset.setFlashcardIds(loadUserQuizFlashcardIds(contentResolver, userQuizAsset.getId()));

                // Add the user quiz asset to the list.
                userQuizAssets.add(userQuizAsset);
            }

            cursor.close();
        }

        return userQuizAssets;
    }

    /**
     * Returns null when the cursor is null or has no row.
     */
    @Nullable
    public static UserAsset loadUser(@NonNull Context context, int id) {
        Debug.v(id);

        UserAsset userAsset = null;
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.User.buildUserIdUri(String.valueOf(id));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userAsset = new UserAsset(cursor);
            }
            cursor.close();
        }

        Debug.v(userAsset);

        return userAsset;
    }

    @Nullable
    public static UserCertificationAsset loadUserCertification(@NonNull Context context, int id, boolean joinCertificationFlashcards, boolean setupCertificationState) {
        return loadUserCertification(context, null, id, joinCertificationFlashcards, setupCertificationState);
    }

    @NonNull
    public static ArrayList<UserCertificationAsset> loadUserCertifications(@NonNull Context context, boolean joinCertificationFlashcards, boolean setupCertificationState) {
        return loadUserCertifications(context, null, joinCertificationFlashcards, setupCertificationState);
    }

    @Nullable
    public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, String columnName) {
        UserProfileConfigurationAsset userProfileConfigurationAsset = null;
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationColumnNameUri(columnName);
        Cursor cursor = contentResolver.query(uri, UserProfileConfigurationAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileConfigurationAsset = new UserProfileConfigurationAsset(cursor);
            }
            cursor.close();
        }

        return userProfileConfigurationAsset;
    }

    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context) {
        return loadUserProfileStateEntries(context, null, false);
    }

    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, int id) {
        UserProfileStateEntry userProfileStateEntry = null;
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(id));
        Cursor cursor = contentResolver.query(uri, UserProfileStateEntry.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileStateEntry = new UserProfileStateEntry(cursor);
            }
            cursor.close();
        }

        return userProfileStateEntry;
    }

    @Nullable
    public static UserQuizAsset loadUserQuiz(@NonNull ContentResolver contentResolver, int id) {
        UserQuizAsset userQuizAsset = null;

        Uri uri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(id));
        Cursor cursor = contentResolver.query(uri, UserQuizAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userQuizAsset = new UserQuizAsset(cursor);
            }

            cursor.close();
        }

        return userQuizAsset;
    }

    /**
     * Never returns null: a null cursor leaves the empty array.
     */
    @NonNull
    public static int[] loadUserQuizFlashcardIds(@NonNull ContentResolver contentResolver, int quizId) {
        // Prepare to get the flashcard ids for the quiz flashcards.
        int[] flashcardIds = new int[]{};

        // Get the quiz flashcards list.
        Uri uri = DatabaseContract.UserQuiz.buildFlashcardsDirUri(String.valueOf(quizId));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            // The array is sized to the row count and filled by cursor position, so each slot is
            // written once, in provider order.
            flashcardIds = new int[cursor.getCount()];

            while (cursor.moveToNext()) {
                // Get the flashcard id.
                flashcardIds[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("flashcard_id"));
            }

            cursor.close();
        }

        return flashcardIds;
    }

    @Nullable
    public static UserQuizAsset loadUserQuizWithFlashcards(@NonNull Context context, int quizId, boolean joinState) {
        UserQuizAsset userQuizAsset = null;

        String idStr = String.valueOf(quizId);

        // Get the user quiz.
        Uri uri = DatabaseContract.UserQuiz.buildUserQuizUri(idStr);
        Cursor cursor = context.getContentResolver().query(uri, UserQuizAsset.PROJECTION, null, null, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                // Get the user quiz asset from the cursor.
                userQuizAsset = new UserQuizAsset(cursor);
            }

            cursor.close();
        }

        // Flashcards are loaded only when the quiz row exists; otherwise null is returned.
        if (userQuizAsset != null) {
            // Get the quiz flashcards list.
            uri = DatabaseContract.UserQuiz.buildFlashcardsDirUri(idStr);
            // Flashcards follow the order of flashcard_states._id.
            cursor = context.getContentResolver().query(uri, null, null, null, "flashcard_states._id");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Get the flashcard asset.
                    FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);

                    // Set the category id from the user quiz after joining the flashcards.
                    flashcardAsset.setCategoryId(userQuizAsset.getCategoryId());

                    // Join the flashcard state if necessary.
                    if (joinState) {
                        // With joinState, this adds one state query per flashcard.
                        flashcardAsset.setFlashcardState(loadFlashcardState(context, flashcardAsset.getId(), userQuizAsset.getCategoryId()));
                    }

                    // Add the flashcard asset to the list.
                    userQuizAsset.getFlashcardAssets().add(flashcardAsset);
                }

                cursor.close();
            }
        }

        return userQuizAsset;
    }

    @NonNull
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, boolean joinFlashcardIds) {
        return loadUserQuizzesWithStates(context, null, joinFlashcardIds);
    }

    public static ArrayList<UserState> loadUserStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean unsyncedOnly) {
        ArrayList<UserState> userStates = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;
        // Same unsynced rule as loadTopicStates, but with an unqualified column name.
        if (unsyncedOnly) {
            selection = "synced=?";
            selectionArgs = new String[]{"0"};
        }
        Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserStates.CONTENT_URI, String.valueOf(userAsset.getId()));
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserState userState = new UserState(cursor);
                userStates.add(userState);
            }
            cursor.close();
        }

        return userStates;
    }

    @Nullable
    public static WebPageAsset loadWebPage(@NonNull ContentResolver contentResolver, @NonNull String webPageId) {
        WebPageAsset webPageAsset = null;

        Uri uri = DatabaseContract.WebPages.buildWebPageUri(webPageId);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                webPageAsset = new WebPageAsset(cursor);
            }
            cursor.close();
        }

        return webPageAsset;
    }

    @NonNull
    public static ArrayList<WebPageAsset> loadWebPages(@NonNull ContentResolver contentResolver, @NonNull String categoryId) {
        ArrayList<WebPageAsset> categoryWebPages = new ArrayList<>();

        Uri uri = DatabaseContract.Categories.buildWebPagesDirUri(categoryId);
        // Parsed before the query, so a non-numeric categoryId throws NumberFormatException before
        // the provider is touched.
        int categoryIdInt = Integer.parseInt(categoryId);

        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // moveToFirst guards the do-while, so an empty cursor adds nothing.
                do {
                    WebPageAsset asset = new WebPageAsset(cursor);
                    // Every page gets the category id passed in, whatever the row holds.
                    asset.setCategoryId(categoryIdInt);
                    categoryWebPages.add(asset);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return categoryWebPages;
    }

    public static void resetCategoryState(@NonNull Context context, @NonNull CategoryAsset categoryAsset, boolean saveState) {
        Debug.v();
        categoryAsset.setCategoryState(createCategoryState(context, categoryAsset.getId(), saveState));
    }

    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, boolean forcedReset, boolean saveState) {
        Debug.v();
        // The current time is used as the reset timestamp.
        resetFlashcardState(context, flashcardAsset, forcedReset, saveState, System.currentTimeMillis());
    }

    public static void saveAssetAssociationState(@NonNull Context context, int assetAssociationId, boolean isDismiss) {
        AssetAssociationState assetAssociationState = new AssetAssociationState();
        assetAssociationState.setAssetAssociationId(assetAssociationId);
        // A dismiss is stored as "unviewed", anything else as "viewed", stamped with the current
        // time.
        assetAssociationState.setState(isDismiss ? "unviewed" : "viewed");
        assetAssociationState.setTimestamp(System.currentTimeMillis());
        saveState(context, assetAssociationState);
    }

    public static <T extends BaseState> void saveState(@NonNull Context context, @NonNull T baseState) {
        saveState(context, null, baseState);
    }

    public static void saveUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v(userAsset);

        Uri uri = DatabaseContract.User.buildUserIdUri(String.valueOf(userAsset.getId()));
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = userAsset.getContentValues();

        // The update runs first and the insert only when no row matched, so an existing user is
        // overwritten in place rather than duplicated.
        int rows = contentResolver.update(uri, values, null, null);
        Debug.v("updated rows: %d", rows);
        if (rows == 0) {
            contentResolver.insert(uri, values);
        }
    }

    /**
     * Full-text search over attachments. A null or empty query becomes "%" to match everything.
     * Null categoryTypeIds leaves the selection empty, so no type filter applies.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> searchAttachments(@NonNull Context context,
                                                               @Nullable HashSet<Integer> categoryTypeIds,
                                                               @Nullable CharSequence searchQuery,
                                                               @Nullable HashSet<Integer> purchasedAssetIds) {
        // Create a list to hold search results.
        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();

        // Build a matching query.
        Uri contentUri = DatabaseContract.AttachmentsFts.buildAttachmentFts(TextUtils.isEmpty(searchQuery) ? "%" : String.valueOf(searchQuery));

        // Create a selection based on category types.
        StringBuilder buffSelection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();

        // If given, limit the selection to the category type ids, otherwise leave it empty.
        if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                // An empty set of category type ids matches no assets.
                return attachmentAssets;
            }

            // For {3, 5} this builds "categories.category_type_id IN(?,?)" with args "3" and "5",
            // in the set's iteration order. One placeholder is added per arg, so the two lists
            // stay aligned.
            buffSelection.append("categories");
            buffSelection.append(".");
            buffSelection.append("category_type_id");
            buffSelection.append(" IN(");
            Iterator<Integer> iterator = categoryTypeIds.iterator();
            while (iterator.hasNext()) {
                buffSelection.append("?");
                selectionArgs.add(iterator.next().toString());

                // Append a comma as long as there is another object after this one.
                if (iterator.hasNext()) {
                    buffSelection.append(",");
                }
            }
            buffSelection.append(")");
        }

        // Get the list of search results.
        Cursor cursor = context.getContentResolver().query(contentUri, AttachmentAsset.PROJECTION, buffSelection.toString(),
                selectionArgs.toArray(new String[0]), "product_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
                // Each result is tagged with the search-results value under the resource type
                // property.
                attachmentAsset.getSourceProperties().put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_search_results));
                // With purchasedAssetIds null, the purchased flag is left as the cursor built it.
                if (purchasedAssetIds != null) {
                    attachmentAsset.setPurchased(purchasedAssetIds.contains(attachmentAsset.getId()));
                }
                attachmentAssets.add(attachmentAsset);
            }
            cursor.close();
        }

        return attachmentAssets;
    }

    /**
     * Same rules as searchAttachments, applied to flashcards and without the source property tag.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> searchFlashcards(@NonNull ContentResolver contentResolver,
                                                             @Nullable HashSet<Integer> categoryTypeIds,
                                                             @Nullable CharSequence searchQuery,
                                                             @Nullable HashSet<Integer> purchasedAssetIds) {
        // Create a list to hold search results.
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

        // Build a matching query.
        Uri contentUri = DatabaseContract.FlashcardsFts.buildFlashcardFts(TextUtils.isEmpty(searchQuery) ? "%" : String.valueOf(searchQuery));

        // Create a selection based on category types.
        StringBuilder buffSelection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();

        // If given, limit the selection to the category type ids, otherwise leave it empty.
        if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                // An empty set of category type ids matches no assets.
                return flashcardAssets;
            }

            // Same placeholder scheme as searchAttachments: one "?" and one arg per id.
            buffSelection.append("categories");
            buffSelection.append(".");
            buffSelection.append("category_type_id");
            buffSelection.append(" IN(");
            Iterator<Integer> iterator = categoryTypeIds.iterator();
            while (iterator.hasNext()) {
                buffSelection.append("?");
                selectionArgs.add(iterator.next().toString());

                // Append a comma as long as there is another object after this one.
                if (iterator.hasNext()) {
                    buffSelection.append(",");
                }
            }
            buffSelection.append(")");
        }

        // Get the list of search results.
        Cursor cursor = contentResolver.query(contentUri, FlashcardAsset.PROJECTION_FTS, buffSelection.toString(),
                selectionArgs.toArray(new String[0]), "product_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                if (purchasedAssetIds != null) {
                    flashcardAsset.setPurchased(purchasedAssetIds.contains(flashcardAsset.getId()));
                }
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }

        return flashcardAssets;
    }

}
