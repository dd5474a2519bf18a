package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Static loaders that turn content provider rows into model objects. List loaders return an empty
 * list and single loaders return null when the cursor is null or empty. Each method closes its
 * cursor after reading all rows.
 */
public class AssetHelper {

    /**
     * ArrayList of CategoryInfo objects for supported categories.
     * @param contentResolver The content resolver to query from.
     * @param supportedCategoryTypesOrNull If not null, the category type must exist in this HashSet; if empty, nothing is returned.
     * @param parentCategoryId If not null, filter results to only categories with this parent_category_id.
     * @param searchTerm If not empty, the full text search term; otherwise all categories match.
     * @param ownedIds If not null, categories in list will be flagged as purchased.
     * @param joinState Joins CategoryState to each CategoryInfo asset.
     * @param sortAlphabetically Sorts categories by name rather than by category number.
     * @param quizzesOnly Excludes categories where hasSubCategories is true.
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategories(@NonNull ContentResolver contentResolver,
                                                         @Nullable HashSet<Integer> supportedCategoryTypesOrNull,
                                                         @Nullable String parentCategoryId,
                                                         @Nullable String searchTerm,
                                                         @Nullable HashSet<Integer> ownedIds,
                                                         boolean joinState,
                                                         boolean sortAlphabetically,
                                                         boolean quizzesOnly) {
        Debug.v(supportedCategoryTypesOrNull);

        ArrayList<CategoryInfo> categoryInfos = new ArrayList<>();

        // A null or empty search term becomes "%" so the full text search URI always carries a
        // term. Per the contract above, that case matches every category.
        final Uri uri = DatabaseContract.CategoriesFts.buildCategoriesFts(TextUtils.isEmpty(searchTerm) ? "%" : searchTerm);

        final StringBuilder where = new StringBuilder();
        final ArrayList<String> arguments = new ArrayList<>();
        if (supportedCategoryTypesOrNull != null) {
            // An empty set returns before any query is built or run.
            if (supportedCategoryTypesOrNull.size() == 0) {
                return categoryInfos;
            }

            where.append("(").append("categories" + "." + "category_type_id").append(" IN(");
            // Adds one placeholder per type id, with commas only between them. Placeholders and
            // arguments are filled in the same iteration, so they stay aligned. For example, {3,
            // 7} gives "(categories.category_type_id IN(?,?))" with arguments "3" and "7".
            for (Iterator<Integer> iterator = supportedCategoryTypesOrNull.iterator(); iterator.hasNext();) {
                final int categoryTypeId = iterator.next();
                where.append("?");
                arguments.add(String.valueOf(categoryTypeId));
                if (iterator.hasNext()) {
                    where.append(",");
                }
            }
            where.append("))");
        }
        if (parentCategoryId != null) {
            // AND is added only when the type filter was written first. The parent id argument is
            // added after the type ids, matching the order of the placeholders.
            if (where.length() > 0) {
                where.append(" AND ");
            }

            // Filter by the requested parent CategoryId.
            where.append("categories.parent_category_id").append(" IS ?");
            arguments.add(parentCategoryId);
        }

        String sortOrder = sortAlphabetically
                ? "categories.name COLLATE NOCASE"
                : "categories.number";

        Cursor cursor = contentResolver.query(uri, CategoryAsset.PROJECTION_SUBCATEGORIES, where.toString(), arguments.toArray(new String[0]), sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryInfo categoryInfo = new CategoryInfo(cursor);

                // This filter runs in Java on each row after the query, not in the SQL selection.
                if (quizzesOnly && categoryInfo.hasSubCategories) {
                    continue;
                }

                // When ownedIds is null, the purchased flag keeps whatever value CategoryInfo was
                // built with.
                if (ownedIds != null) {
                    categoryInfo.setPurchased(ownedIds.contains(categoryInfo.getId()));
                }

                categoryInfos.add(categoryInfo);

                // Runs one extra query per category row that is kept, so enabling joinState costs
                // N more queries.
                if (joinState) {
                    CategoryState categoryState = loadCategoryState(contentResolver, categoryInfo.getId());
                    categoryInfo.setCategoryState(categoryState);
                }
            }
            cursor.close();
        }

        return categoryInfos;
    }

    /**
     * Loads the categories whose ids are the keys of the array and returns them ordered by the
     * position stored as each key's value. Null or empty input returns an empty list without
     * querying. Rows filtered out by type, or ids the query does not return, are left out, so the
     * list can be shorter than the input. Two ids that share a position keep only the row read
     * last.
     */
    public static ArrayList<CategoryInfo> loadCategoriesWithOrder(
            @NonNull Context context,
            SparseIntArray categoryIdPositionArrayOrNull,
            @Nullable HashSet<Integer> supportedCategoryTypesOrNull,
            @NonNull HashSet<Integer> ownedIds) {
        Debug.v();

        if (categoryIdPositionArrayOrNull == null || categoryIdPositionArrayOrNull.size() == 0) {
            return new ArrayList<>(0);
        }

        // The key is the CategoryId and the value is the position we want to maintain.
        int arrayCount = categoryIdPositionArrayOrNull.size();
        ArrayList<CategoryInfo> categoryInfos = new ArrayList<>(arrayCount);

        // All requested categories are queried in one batch.
        StringBuilder sbContainsArgs = new StringBuilder();
        // SparseIntArray keys are ascending, so for {12->1, 5->0} this builds "5,12". The ids are
        // written into the SQL as plain integers, not as bound arguments.
        for (int index = 0; index < arrayCount; index++) {
            int categoryId = categoryIdPositionArrayOrNull.keyAt(index);

            sbContainsArgs.append(categoryId);
            if (index != arrayCount - 1) {
                sbContainsArgs.append(",");
            }
        }

        String where = "categories.id IN (" + sbContainsArgs.toString() + ")";

        Uri subCategoryUri = DatabaseContract.Categories.CATEGORIES_SUBCATEGORIES;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(subCategoryUri, CategoryAsset.PROJECTION_SUBCATEGORIES, where, null, null);
        if (cursor != null) {
            // Keyed by the wanted position, so the values come out in the requested order.
            SparseArray<CategoryInfo> categoriesSparseArray = new SparseArray<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CategoryInfo categoryInfo = new CategoryInfo(cursor);

                // If supportedCategoryTypesOrNull is null, no need to filter.
                if (supportedCategoryTypesOrNull != null && !supportedCategoryTypesOrNull.contains(categoryInfo.getCategoryTypeId())) {
                    continue;
                }

                int categoryId = categoryInfo.getId();
                categoryInfo.setPurchased(ownedIds.contains(categoryId));
                // The row goes in under its requested position, not its id. For {12->1, 5->0},
                // category 5 goes in at key 0 and category 12 at key 1.
                categoriesSparseArray.put(categoryIdPositionArrayOrNull.get(categoryId), categoryInfo);
            }
            cursor.close();

            // SparseArray.valueAt walks the keys in ascending order, so the output follows the
            // requested positions. Gaps in the positions are closed up.
            for(int index = 0, size = categoriesSparseArray.size(); index < size; index++) {
                categoryInfos.add(categoriesSparseArray.valueAt(index));
            }
        }

        return categoryInfos;
    }

    @Nullable
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, int categoryId, boolean joinType, boolean joinState) {
        return loadCategory(contentResolver, null, categoryId, joinType, joinState);
    }

    /**
     * Returns the ids from the quizzes URI built for the given category type id. The query
     * projects only "id", so column 0 is read.
     */
    @NonNull
    public static ArrayList<Integer> loadCategoryIdsForCategoryTypeRecursive(@NonNull ContentResolver contentResolver, int categoryTypeId) {
        ArrayList<Integer> categoryIds = new ArrayList<>();

        Uri uri = DatabaseContract.Categories.buildQuizzesUri(String.valueOf(categoryTypeId));
        Cursor cursor = contentResolver.query(uri, new String[]{"id"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryIds.add(cursor.getInt(0));
            }
            cursor.close();
        }

        return categoryIds;
    }

    @NonNull
    public static ArrayList<Integer> loadCategoryIdsForFlashcard(@NonNull ContentResolver contentResolver, int flashcardId) {
        ArrayList<Integer> categoryIds = new ArrayList<>();

        Uri uri = DatabaseContract.ProductAssociations.buildCategoriesFlashcardIdUri(String.valueOf(flashcardId));
        // Only categories.id is projected, so column 0 is the category id.
        Cursor cursor = contentResolver.query(uri, new String[]{"categories.id"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryIds.add(cursor.getInt(0));
            }
            cursor.close();
        }

        return categoryIds;
    }

    @Nullable
    public static CategoryAsset loadCategoryResume(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        // LIMIT 1 is carried inside the sort order string, after the descending mobile_created_at
        // order. Only the first row is read in any case, so the result is the category of the
        // newest flashcard state.
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.RESUME, CategoryAsset.PROJECTION_RESUME, null, null, "flashcard_states.mobile_created_at DESC LIMIT 1");
        if (cursor != null) {
            CategoryAsset categoryAsset = null;
            if (cursor.moveToFirst()) {
                categoryAsset = new CategoryAsset(cursor);
            }
            cursor.close();

            return categoryAsset;
        }

        return null;
    }

    @Nullable
    public static CategoryState loadCategoryState(@NonNull ContentResolver contentResolver, int categoryId) {
        return loadCategoryState(contentResolver, null, categoryId);
    }

    public static ArrayList<CategoryState> loadCategoryStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly) {
        ArrayList<CategoryState> categoryStates = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;
        if (unsyncedOnly) {
            selection = "category_states.synced=?";
            // Unsynced rows are the ones whose synced column equals "0". With unsyncedOnly false,
            // all rows are returned.
            selectionArgs = new String[]{"0"};
        }

        // A null projection asks for every column, which the CategoryState constructor reads from.
        Cursor cursor = contentResolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.CategoryStates.CONTENT_URI, String.valueOf(user.getId())), null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryStates.add(new CategoryState(cursor));
            }
            cursor.close();
        }

        return categoryStates;
    }

    /**
     * Builds one CategoryAsset per row of the stats URI for this category id, reading all columns.
     */
    public static ArrayList<CategoryAsset> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver, int categoryId) {
        ArrayList<CategoryAsset> categories = new ArrayList<>();

        Uri uri = DatabaseContract.Categories.buildCategoryStatsUri(String.valueOf(categoryId));

        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categories.add(new CategoryAsset(cursor));
            }
            cursor.close();
        }

        return categories;
    }

    @Nullable
    public static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver contentResolver, @NonNull String name) {
        String where = "name=?";
        String[] whereArgs = new String[]{name};
        Cursor cursor = contentResolver.query(DatabaseContract.CategoryTypes.CONTENT_URI, null, where, whereArgs, null);
        if (cursor != null) {
            CategoryTypeAsset categoryTypeAsset = null;
            // If several category types share the name, only the first row returned is used.
            if (cursor.moveToFirst()) {
                categoryTypeAsset = new CategoryTypeAsset(cursor);
            }
            cursor.close();
            return categoryTypeAsset;
        }
        return null;
    }

    public static ArrayList<CategoryTypeAsset> loadCategoryTypes(@NonNull ContentResolver contentResolver, @NonNull String... navigationDestinations) {
        ArrayList<CategoryTypeAsset> categoryTypes = new ArrayList<>();

        // Each destination adds "?,". The trailing comma is then replaced by the closing bracket,
        // so two destinations give "navigation_items.navigation_destination IN(?,?)". The varargs
        // array is passed straight through as the selection arguments, in the same order.
        StringBuilder where = new StringBuilder();
        where.append("navigation_items.navigation_destination IN(");
        for (String navigationDestination : navigationDestinations) {
            // Each destination is bound as a selection argument.
            where.append("?,");
        }
        where.replace(where.length() - 1, where.length(), ")");

        // The distinct projection is used because the navigation items join can give the same
        // category type more than once.
        Cursor cursor = contentResolver.query(DatabaseContract.CategoryTypes.CONTENT_NAVIGATION_DESTINATION_URI, CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT, where.toString(), navigationDestinations, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryTypes.add(new CategoryTypeAsset(cursor));
            }
            cursor.close();
        }

        return categoryTypes;
    }

    @Nullable
    public static CertificationAsset loadCertification(@NonNull ContentResolver contentResolver, int certificationId) {
        CertificationAsset certification = null;

        Uri uri = DatabaseContract.Certifications.buildCertificationUri(String.valueOf(certificationId));

        Cursor cursor = contentResolver.query(uri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                certification = new CertificationAsset(cursor);
            }
            cursor.close();
        }

        return certification;
    }

    @Nullable
    public static CertificationFlashcardAsset loadCertificationFlashcard(@NonNull Context context, @NonNull UserAsset user, int userCertificationId, int flashcardId) {
        CertificationFlashcardAsset flashcard = null;

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.CertificationFlashcards.CONTENT_URI, String.valueOf(user.getId()));
        String where = "user_certification_id=? AND id=?";
        String[] whereArgs = new String[]{String.valueOf(userCertificationId), String.valueOf(flashcardId)};
        Cursor cursor = contentResolver.query(uri, null, where, whereArgs,null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                flashcard = new CertificationFlashcardAsset(cursor);
            }
            cursor.close();
        }

        return flashcard;
    }

    @NonNull
    @VisibleForTesting
    public static ArrayList<CertificationFlashcardAsset> loadCertificationFlashcards(@NonNull ContentResolver contentResolver,
                                                                                     @Nullable UserAsset user,
                                                                                     int userCertificationId,
                                                                                     int categoryId) {
        ArrayList<CertificationFlashcardAsset> flashcards = new ArrayList<>();

        Uri uri = DatabaseContract.CertificationFlashcards.buildCertificationFlashcardDirUri(String.valueOf(userCertificationId),
                String.valueOf(categoryId));
        // The user id is added to the URI only when a user is given. With a null user, the plain
        // URI is queried.
        if (user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }

        Cursor cursor = contentResolver.query(uri, CertificationFlashcardAsset.PROJECTION_JOIN_FLASHCARD_STATE,
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                flashcards.add(new CertificationFlashcardAsset(cursor));
            }
            cursor.close();
        }

        return flashcards;
    }

    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context, @NonNull UserAsset user) {
        ClassificationAsset classification = null;

        // A user with a null or empty classification gets null back without a query.
        if (!TextUtils.isEmpty(user.getClassification())) {
            ContentResolver contentResolver = context.getContentResolver();
            String where = "name=?";
            String[] whereArgs = new String[]{user.getClassification()};
            // The classification row is matched by name, and only the first match is used.
            Cursor cursor = contentResolver.query(DatabaseContract.Classifications.CONTENT_URI, null, where, whereArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    classification = new ClassificationAsset(cursor);
                }
                cursor.close();
            }
        }

        return classification;
    }

    @NonNull
    public static ArrayList<CrossSellAsset> loadCrossSellAssets(@NonNull ContentResolver contentResolver) {
        ArrayList<CrossSellAsset> crossSellAssets = new ArrayList<>();

        Cursor cursor = contentResolver.query(DatabaseContract.CrossSells.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                crossSellAssets.add(new CrossSellAsset(cursor));
            }
            cursor.close();
        }

        return crossSellAssets;
    }

    @NonNull
    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(@NonNull Context context) {
        ArrayList<DashboardWidgetAsset> dashboardWidgetAssets = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        Uri allDashboardWidgetsUri = DatabaseContract.AppDashboards.CONTENT_URI_ALL_DASHBOARD_WIDGETS;
        String sortOrder = "sort_order";
        Cursor cursor = contentResolver.query(allDashboardWidgetsUri, DashboardWidgetAsset.PROJECTION, null,
                null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DashboardWidgetAsset dashboardWidgetAsset = new DashboardWidgetAsset(cursor);

                // Each widget triggers its own attachment query. When no attachment is found, the
                // icon URL is left unset and the widget is still added.
                int attachmentId = dashboardWidgetAsset.getIconAttachmentId();
                AttachmentAsset attachment = loadAttachment(context.getContentResolver(), attachmentId);
                if (attachment != null) {
                    String imageUrl = Utils.getImagePreviewUrl(context, attachment, 1);
                    dashboardWidgetAsset.setIconAttachmentUrl(imageUrl);
                }

                dashboardWidgetAssets.add(dashboardWidgetAsset);
            }
            cursor.close();
        }

        return dashboardWidgetAssets;
    }

    @NonNull
    public static ArrayList<DeckAsset> loadDashboardWidgetsDecks(@NonNull Context context, int dashboardWidgetId) {
        ArrayList<DeckAsset> decks = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        Uri decksUri = DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckDecksUri(String.valueOf(dashboardWidgetId));
        // Decks come back in the order of the join table's sort_order, not the decks' own order.
        String sortOrder = "dashboard_widgets_decks.sort_order";
        Cursor cursor = contentResolver.query(decksUri, DeckAsset.PROJECTION_ATTACHMENTS, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // createDeckAsset may return null. Such rows are skipped, so the list can be
                // shorter than the cursor.
                DeckAsset dashboardWidgetDeckAsset = createDeckAsset(cursor);
                if (dashboardWidgetDeckAsset != null) {
                    decks.add(dashboardWidgetDeckAsset);
                }
            }
            cursor.close();
        }

        return decks;
    }

    @Nullable
    public static DeckAsset loadDeckAsset(@NonNull Context context, int deckId) {
        ContentResolver contentResolver = context.getContentResolver();
        DeckAsset deckAsset = null;
        Uri deckUri = DatabaseContract.Decks.buildDeckUri(String.valueOf(deckId));
        Cursor cursor = contentResolver.query(deckUri, DeckAsset.PROJECTION_ATTACHMENTS, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // This may also be null, in which case null is returned just as it is for a
                // missing row.
                deckAsset = createDeckAsset(cursor);
            }

            cursor.close();
        }

        return deckAsset;
    }

    @NonNull
    public static ArrayList<UserQuizAsset> loadDeletedUserQuizzes(@NonNull ContentResolver contentResolver, @Nullable UserAsset user) {
        ArrayList<UserQuizAsset> userQuizzes = new ArrayList<>();

        Uri uri = DatabaseContract.UserQuiz.CONTENT_URI_DELETED;
        // Same as above: the user id is added to the deleted quizzes URI only for a non-null user.
        if (user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }

        String[] projection = UserQuizAsset.PROJECTION;
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserQuizAsset userQuizAsset = new UserQuizAsset(cursor);
                userQuizzes.add(userQuizAsset);
            }
            cursor.close();
        }

        return userQuizzes;
    }

    @NonNull
    public static ArrayList<ExamStrategyAsset> loadExamStrategies(@NonNull ContentResolver contentResolver) {
        ArrayList<ExamStrategyAsset> examStrategies = new ArrayList<>();

        Uri uri = DatabaseContract.ExamStrategies.CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            // The do/while after moveToFirst reads every row, the same as a while(moveToNext)
            // loop.
            if (cursor.moveToFirst()) {
                do {
                    examStrategies.add(new ExamStrategyAsset(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return examStrategies;
    }

    @Nullable
    public static ExamStrategyAsset loadExamStrategy(@NonNull ContentResolver contentResolver, @NonNull String appUuid) {
        ExamStrategyAsset examStrategy = null;

        Uri uri = DatabaseContract.ExamStrategies.buildExamStrategyUri(appUuid);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                examStrategy = new ExamStrategyAsset(cursor);
            }
            cursor.close();
        }

        return examStrategy;
    }

    @Nullable
    public static ExhibitAsset loadExhibit(@NonNull ContentResolver contentResolver, int exhibitItemId) {
        ExhibitAsset exhibit = null;

        Uri uri = DatabaseContract.Exhibits.buildExhibitItemUri(String.valueOf(exhibitItemId));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exhibit = new ExhibitAsset(cursor);
            }
            cursor.close();
        }

        return exhibit;
    }

    @Nullable
    public static GroupingAsset loadExhibitGrouping(@NonNull Context context, int exhibitId) {
        ContentResolver contentResolver = context.getContentResolver();
        GroupingAsset grouping = null;

        Uri uri = DatabaseContract.AssetAssociations.buildTypeExhibitGroupingUri(String.valueOf(exhibitId));
        Cursor cursor = contentResolver.query(uri, GroupingAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                grouping = new GroupingAsset(cursor);
            }
            cursor.close();
        }

        return grouping;
    }

    @NonNull
    public static ArrayList<ExhibitAsset> loadExhibits(@NonNull ContentResolver contentResolver, int groupingId) {
        ArrayList<ExhibitAsset> exhibits = new ArrayList<>();

        Uri uri = DatabaseContract.Exhibits.buildExhibitUri(String.valueOf(groupingId));
        // Exhibits are ordered by their number column.
        Cursor cursor = contentResolver.query(uri, null, null, null, "number");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                exhibits.add(new ExhibitAsset(cursor));
            }
            cursor.close();
        }

        return exhibits;
    }

    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, int flashcardId, int categoryId,
                                               boolean joinState, boolean isUserQuizFlashcard, boolean isLearningModuleFlashcard) {
        return loadFlashcard(context, null, flashcardId, categoryId, joinState, isUserQuizFlashcard, isLearningModuleFlashcard);
    }

    @NonNull
    public static FlashcardState loadFlashcardState(@NonNull Context context, int flashcardId, int categoryId) {
        return loadFlashcardState(context, null, flashcardId, categoryId);
    }
}
