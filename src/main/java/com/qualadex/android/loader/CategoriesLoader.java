/*
 * Runs in the background through AsyncTaskLoader and keeps its result in mData, so onStartLoading
 * forces a load only while nothing is cached. loadInBackground picks the rows and marks each row
 * and its recursive subcategories as purchased or not from the PurchaseOrderHelper data. It then
 * fills each row's counts through loadCounts, which picks flashcard, quiz, learning module or item
 * counting from the navigation destination. Row counts are summed into the holder, except for the
 * parent "All" row. That row's subcategories are the other rows, so adding it would count them
 * twice. Finally the helper sorts the rows and adds sections. The selection and count helpers are
 * public static methods.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Loads the rows of a categories screen: the categories of the item's category type (resource id)
 * or, with a category in its extra int, that category's subcategories (the category itself when it
 * has none; first an "All" row for it when asked). Each row counts, over itself and its
 * subcategories, what the destination lists: flashcards by status, answer and bookmark, quizzes,
 * or items. Purchased rows come first, then the rows for sale per purchase order; the holder sums
 * the rows.
 */
public class CategoriesLoader extends AsyncTaskLoader<CategoryInfoHolder> {

    private final NavigationItemAsset mNavigationItemAsset;
    /**
     * Whether a category that has subcategories gets a leading row for itself.
     */
    private final boolean mDisplayParentCategory;

    /**
     * Cached result. Once set, onStartLoading no longer forces a load, and nothing here clears it.
     */
    private CategoryInfoHolder mData;

    public CategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                            @Nullable FilterState filterState, boolean displayParentCategory) {
        super(context);
        Debug.v("filterState: %s", filterState);
        mNavigationItemAsset = navigationItemAsset;
        mDisplayParentCategory = displayParentCategory;
    }

    @Override
    protected void onStartLoading() {
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public CategoryInfoHolder loadInBackground() {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
        // Zero means the top level of the category type; any other value is the parent category.
        int parentCategoryId = mNavigationItemAsset.getExtraInt();

        HashSet<Integer> categoryTypeIds = null;
        // The type filter is used only at the top level; below it, the parent id alone selects the
        // rows.
        if (parentCategoryId == 0) {
            categoryTypeIds = new HashSet<>(Collections.singletonList(mNavigationItemAsset.getResourceId()));
        }
        ArrayList<CategoryInfo> categoryInfos = AssetHelper.loadCategories(contentResolver, categoryTypeIds,
                String.valueOf(parentCategoryId), null, purchaseData.purchasedCategoryIds, true, false, false);
        CategoryInfo parentCategoryInfo = null;
        if (parentCategoryId != 0) {
            CategoryAsset parentCategory = AssetHelper.loadCategory(contentResolver, parentCategoryId, true, true);
            // A category with no subcategories becomes its own only row. It is a plain
            // CategoryInfo, so it is counted into the totals.
            if (parentCategory != null && categoryInfos.isEmpty()) {
                categoryInfos.add(new CategoryInfo(parentCategory));
            } else if (parentCategory != null && mDisplayParentCategory) {
                parentCategoryInfo = new ParentCategoryInfo(parentCategory);
                categoryInfos.add(0, parentCategoryInfo);
            }
        }

        CategoryInfoHolder holder = new CategoryInfoHolder();
        for (CategoryInfo categoryInfo : categoryInfos) {
            // Purchase flags are set before counting, because the counts split on them.
            categoryInfo.setPurchased(purchaseData.purchasedCategoryIds.contains(categoryInfo.getId()));
            // Subcategories are loaded first, because loadCounts walks the row together with them.
            categoryInfo.subcategoryInfos = AssetHelper.loadCategorySubcategoriesRecursive(contentResolver, categoryInfo, false);
            for (CategoryInfo subcategoryInfo : categoryInfo.subcategoryInfos) {
                subcategoryInfo.setPurchased(purchaseData.purchasedCategoryIds.contains(subcategoryInfo.getId()));
            }
            int quizzesCompleted = loadCounts(context, categoryInfo);
            // The parent row is excluded by identity, not by id.
            if (categoryInfo != parentCategoryInfo) {
                holder.allUnansweredPurchased += categoryInfo.unansweredPurchased;
                holder.allIncorrectPurchased += categoryInfo.incorrectPurchased;
                holder.allCorrectPurchased += categoryInfo.correctPurchased;
                holder.allRedPurchased += categoryInfo.redPurchased;
                holder.allYellowPurchased += categoryInfo.yellowPurchased;
                holder.allGreenPurchased += categoryInfo.greenPurchased;
                holder.allSavedPurchased += categoryInfo.savedPurchased;
                holder.allCorrectTotal += categoryInfo.correct;
                holder.allIncorrectTotal += categoryInfo.incorrect;
                holder.allTime += categoryInfo.time;
                holder.quizTotal += categoryInfo.quizTotal;
                // The completed quiz count comes back from loadCounts instead of being stored on
                // the row.
                holder.quizCompleted += quizzesCompleted;
            }
        }

        // Sorting comes after summing, so the totals do not depend on row order.
        PurchaseOrderHelper.sortCategoryInfosAddSections(categoryInfos, purchaseData, parentCategoryInfo, true, false);
        holder.categoryInfoList = categoryInfos;
        // Cached so that later starts do not reload.
        mData = holder;
        return holder;
    }

    /**
     * Fills the row's counts over itself and its subcategories.
     *
     * @return the number of its quizzes the user has completed.
     */
    private int loadCounts(@NonNull Context context, @NonNull CategoryInfo categoryInfo) {
        CategoryState categoryState = categoryInfo.getCategoryState();
        // Rows without a category state keep their default state fields.
        if (categoryState != null) {
            categoryInfo.category_state_number = categoryState.getNumber();
            categoryInfo.category_state_status_id = categoryState.getCategoryStatusId();
            categoryInfo.longestStreak = categoryState.getLongestStreak();
        }
        String destination = mNavigationItemAsset.getNavigationDestination();
        // Quiz destinations get flashcard counts as well as quiz counts, and only they return a
        // completed count; every other path returns 0.
        if (NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination)) {
            loadFlashcardCounts(context, categoryInfo);
            return loadQuizCounts(context, categoryInfo);
        }
        if (NavigationDestination.isFlashcard(destination) || NavigationDestination.isTerminology(destination)) {
            loadFlashcardCounts(context, categoryInfo);
        } else if (NavigationDestination.isLearningModule(destination)) {
            // For learning modules and items, unansweredPurchased and unansweredTotal hold the
            // purchased and total item counts.
            categoryInfo.unansweredPurchased = countLearningModules(context, categoryInfo, true);
            categoryInfo.unansweredTotal = countLearningModules(context, categoryInfo, false);
        } else {
            Uri uri = getItemsUri(destination);
            // A destination with no items URI leaves the counts at their defaults.
            if (uri != null) {
                // true includes the row's own category along with its subcategories.
                String[] selections = buildCategoryInfoSelections(categoryInfo, categoryInfo.subcategoryInfos, true);
                // Attachments are further limited to the supported types by an extra selection.
                String supported = NavigationDestination.isAttachment(destination)
                        ? " AND " + MediaHelper.getCategoriesSupportedAttachmentsQuerySelection() : "";
                categoryInfo.unansweredPurchased = getCategoryInfo(context, uri, selections[0] + supported);
                categoryInfo.unansweredTotal = getCategoryInfo(context, uri, selections[1] + supported);
            }
        }
        return 0;
    }

    /**
     * Counts the flashcards of the row's categories by status, answer and bookmark, and sums
     * their answer times; the "Purchased" counts keep to purchased categories.
     */
    private static void loadFlashcardCounts(@NonNull Context context, @NonNull CategoryInfo categoryInfo) {
        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
        // Categories of the row that are purchased; each cursor row is checked against these by
        // its category id.
        HashSet<Integer> purchasedIds = new HashSet<>();
        ArrayList<String> ids = new ArrayList<>();
        for (CategoryInfo info : withSubcategories(categoryInfo)) {
            ids.add(String.valueOf(info.getId()));
            if (info.isPurchased()) {
                purchasedIds.add(info.getId());
            }
        }
        // One placeholder per id; for example three ids give "categories.id IN(?,?,?)" with the
        // ids bound as arguments.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS,
                new String[]{"categories.id", "flashcard_states._id", "flashcard_states.flashcard_status_id", "flashcard_states.correct",
                        "flashcard_states.time_in_seconds", "bookmarks._id"},
                "categories.id IN(" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")", ids.toArray(new String[0]), null);
        // A null cursor leaves all counts unchanged.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            boolean purchased = purchasedIds.contains(cursor.getInt(0));
            // A flashcard with no state row counts as unanswered; otherwise its stored status id
            // is used.
            int status = cursor.isNull(1) ? flashcardStatus.unanswered : cursor.getInt(2);
            // Three-valued: null means no recorded answer, which is counted as neither correct nor
            // incorrect below.
            Boolean correct = cursor.isNull(3) ? null : cursor.getInt(3) != 0;
            boolean saved = !cursor.isNull(5);
            // Time is summed over every flashcard, whatever its status.
            categoryInfo.time += cursor.getInt(4);
            if (status == flashcardStatus.red) {
                categoryInfo.red++;
                categoryInfo.redPurchased += purchased ? 1 : 0;
                // Bookmarked flashcards are also counted per status.
                categoryInfo.savedRed += saved ? 1 : 0;
            } else if (status == flashcardStatus.yellow) {
                categoryInfo.yellow++;
                categoryInfo.yellowPurchased += purchased ? 1 : 0;
                categoryInfo.savedYellow += saved ? 1 : 0;
            } else if (status == flashcardStatus.green) {
                categoryInfo.green++;
                categoryInfo.greenPurchased += purchased ? 1 : 0;
                categoryInfo.savedGreen += saved ? 1 : 0;
            } else {
                // unanswered, or reset by a quiz (status of none)
                categoryInfo.unansweredTotal++;
                categoryInfo.unansweredPurchased += purchased ? 1 : 0;
            }
            // Correctness is counted separately from status, so a flashcard can add to both a
            // status count and a correct or incorrect count.
            if (correct != null && correct) {
                categoryInfo.correct++;
                categoryInfo.correctPurchased += purchased ? 1 : 0;
                categoryInfo.savedCorrect += saved ? 1 : 0;
            } else if (correct != null) {
                categoryInfo.incorrect++;
                categoryInfo.incorrectPurchased += purchased ? 1 : 0;
                categoryInfo.savedIncorrect += saved ? 1 : 0;
            }
            // Bookmarks are counted whatever the status or answer.
            if (saved) {
                categoryInfo.saved++;
                categoryInfo.savedPurchased += purchased ? 1 : 0;
            }
        }
        // Closed here after the loop; the early return above covers the only case with no cursor.
        cursor.close();
    }

    /**
     * Counts the row's quizzes (its categories that are no category's parent) and the purchased
     * ones.
     *
     * @return the number of them the user has completed.
     */
    private static int loadQuizCounts(@NonNull Context context, @NonNull CategoryInfo categoryInfo) {
        ArrayList<CategoryInfo> categoryInfos = withSubcategories(categoryInfo);
        HashSet<Integer> parentIds = new HashSet<>();
        for (CategoryInfo info : categoryInfos) {
            // Gathers every parent id in the set, to find which categories have children within
            // it.
            parentIds.add(info.getParentCategoryId());
        }
        int completed = 0;
        for (CategoryInfo quiz : categoryInfos) {
            // Only leaves count as quizzes. For example, row A with B under A and C under B: A and
            // B are parents, so only C counts.
            if (parentIds.contains(quiz.getId())) {
                continue;
            }
            categoryInfo.quizTotal++;
            // quizFreeTotal rises for each purchased quiz.
            categoryInfo.quizFreeTotal += quiz.isPurchased() ? 1 : 0;
            // One category state query per quiz.
            CategoryState state = AssetHelper.loadCategoryState(context.getContentResolver(), quiz.getId());
            if (state != null && state.getCategoryStatusId() == CategoryStatus.getInstance(context).completed) {
                completed++;
            }
        }
        return completed;
    }

    private static int countLearningModules(@NonNull Context context, @NonNull CategoryInfo categoryInfo, boolean purchasedOnly) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (CategoryInfo info : withSubcategories(categoryInfo)) {
            // With purchasedOnly, unpurchased categories are left out.
            if (!purchasedOnly || info.isPurchased()) {
                ids.add(info.getId());
            }
        }
        // No ids means no query; the count is 0.
        if (ids.isEmpty()) {
            return 0;
        }
        // The list is unboxed into the int array that loadLearningModuleAssets takes.
        int[] categoryIds = new int[ids.size()];
        for (int index = 0; index < categoryIds.length; index++) {
            categoryIds[index] = ids.get(index);
        }
        return AssetHelper.loadLearningModuleAssets(context.getContentResolver(), 0, categoryIds).size();
    }

    /**
     * Returns a new list with the row first, so callers never change subcategoryInfos itself.
     */
    @NonNull
    private static ArrayList<CategoryInfo> withSubcategories(@NonNull CategoryInfo categoryInfo) {
        ArrayList<CategoryInfo> categoryInfos = new ArrayList<>();
        categoryInfos.add(categoryInfo);
        categoryInfos.addAll(categoryInfo.subcategoryInfos);
        return categoryInfos;
    }

    /**
     * The URI listing the items (with a category_id column) that the destination counts, or null.
     */
    @Nullable
    private static Uri getItemsUri(@Nullable String destination) {
        // The first matching destination decides the URI.
        if (NavigationDestination.isMnemonic(destination)) {
            return DatabaseContract.CategoriesMnemonics.CONTENT_URI;
        } else if (NavigationDestination.isWebPage(destination)) {
            return DatabaseContract.CategoriesWebPages.CONTENT_URI;
        } else if (NavigationDestination.isAttachment(destination)) {
            return DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
        } else if (NavigationDestination.isTopic(destination)) {
            return DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;
        }
        return null;
    }

    /**
     * Selections of the items of the subcategories (and of the category itself when asked): [0]
     * of the purchased ones, [1] of all, as "category_id IN(...)" over the (numeric) ids.
     */
    @NonNull
    public static String[] buildCategoryInfoSelections(@NonNull CategoryInfo categoryInfo, @NonNull ArrayList<CategoryInfo> subcategoryInfos,
                                                       boolean loadTopLevelCategory) {
        ArrayList<Integer> purchasedIds = new ArrayList<>();
        ArrayList<Integer> allIds = new ArrayList<>();
        // Copied, so adding the top-level category does not change the caller's list.
        ArrayList<CategoryInfo> categoryInfos = new ArrayList<>(subcategoryInfos);
        if (loadTopLevelCategory) {
            categoryInfos.add(0, categoryInfo);
        }
        for (CategoryInfo info : categoryInfos) {
            allIds.add(info.getId());
            if (info.isPurchased()) {
                purchasedIds.add(info.getId());
            }
        }
        // Ids are ints, so they are joined without quoting. For example, 5 (purchased), 7 and 9
        // (purchased) give "category_id IN(5,9)" and "category_id IN(5,7,9)".
        return new String[]{"category_id IN(" + TextUtils.join(",", purchasedIds) + ")",
                "category_id IN(" + TextUtils.join(",", allIds) + ")"};
    }

    /**
     * The number of rows of the URI that match the selection.
     */
    public static int getCategoryInfo(@NonNull Context context, @NonNull Uri uri, @NonNull String selection) {
        int count = 0;
        // The count comes from a single count(*) row, so no item rows are read.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"count(*)"}, selection, null, null);
        if (cursor != null) {
            // A null cursor or an empty result leaves the count at 0.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }
}
