package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.MonographDrugName;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class AssetHelper {

    @NonNull
    public static ArrayList<MnemonicAsset> searchMnemonics(
            @NonNull ContentResolver contentResolver,
            @Nullable HashSet<Integer> categoryTypeIds,
            @Nullable CharSequence text,
            @Nullable HashSet<Integer> purchasedModuleIds
    ) {
        ArrayList<MnemonicAsset> list = new ArrayList<>();
        // A null or empty text is replaced by "%", so the URI is always built with a search term.
        Uri uri = DatabaseContract.MnemonicsFts.buildMnemonicFts(((text == null || TextUtils.isEmpty(text)) ? "%" : text.toString()));
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        if (categoryTypeIds != null) {
            // An empty set means no category type may match, so the query is skipped and an empty
            // list is returned. A null set means no filter at all.
            if (categoryTypeIds.size() == 0) {
                return list;
            } else {
                // This builds one bound placeholder per id. For example, ids {2, 5, 9} give
                // "categories.category_type_id IN(?,?,?)" with args "2", "5", "9", in the set's
                // iteration order.
                selection.append("categories").append(".").append("category_type_id");

                selection.append(" IN(");
                Iterator<Integer> it = categoryTypeIds.iterator();
                while (it.hasNext()) {
                    selection.append("?");
                    selectionArgs.add(it.next().toString());
                    if (it.hasNext()) selection.append(",");
                }
                selection.append(")");
            }
        }
        String sortOrder = "mnemonics.number";
        Cursor cursor = contentResolver.query(uri, MnemonicAsset.PROJECTION_FTS, selection.toString(),
                selectionArgs.toArray(new String[0]), sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MnemonicAsset mnemonicAsset = new MnemonicAsset(cursor);
                if (purchasedModuleIds != null) {
                    // Purchase state is matched on the mnemonic's own id. When purchasedModuleIds
                    // is null, setPurchased is not called at all.
                    mnemonicAsset.setPurchased(purchasedModuleIds.contains(mnemonicAsset.getId()));
                }
                list.add(mnemonicAsset);
            }
            cursor.close();
        }
        return list;
    }

    @NonNull
    public static ArrayList<MonographAsset> searchMonographs(
            @NonNull ContentResolver contentResolver,
            @Nullable CharSequence text,
            @NonNull HashSet<Integer> purchasedModuleIds
    ) {
        ArrayList<MonographAsset> list = new ArrayList<>();
        Uri uri = DatabaseContract.MonographsFts.buildMonographsFts(((text == null || TextUtils.isEmpty(text)) ? "%" : text.toString()));
        String[] projection = MonographAsset.PROJECTION_SIMPLE;
        String selection = null;
        String selectionArgs[] = null;
        // The NOCASE collation makes the generic name sort ignore letter case.
        String sortOrder = "generic_name COLLATE NOCASE";
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MonographAsset monographAsset = new MonographAsset(cursor);
                monographAsset.setPurchased(purchasedModuleIds.contains(monographAsset.getId()));
                list.add(monographAsset);
            }
            cursor.close();
        }
        return list;
    }

    @NonNull
    public static ArrayList<MonographDrugName> searchMonographsDrugNames(
            @NonNull ContentResolver contentResolver,
            @Nullable CharSequence text,
            int categoryId,
            @NonNull HashSet<Integer> purchasedModuleIds
    ) {
        ArrayList<MonographDrugName> monographDrugNames = new ArrayList<>();
        // Unlike the other searches, a null or empty text is passed on as null here, not as "%".
        Uri uri = DatabaseContract.MonographDrugNamesFts.buildMonographDrugNamesFts((text == null || TextUtils.isEmpty(text)) ? null : text.toString());
        String[] projection = MonographDrugName.PROJECTION;
        String selection = null;
        String[] selectionArgs = null;
        // A categoryId of 0 means no category filter, so selection and args stay null.
        if (categoryId != 0) {
            selection = "category_id=?";
            selectionArgs = new String[]{String.valueOf(categoryId)};
        }
        String sortOrder = "monograph_drug_names.name COLLATE NOCASE";
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MonographDrugName monographDrugName = new MonographDrugName(cursor);
                monographDrugName.setPurchased(purchasedModuleIds.contains(monographDrugName.getId()));
                monographDrugNames.add(monographDrugName);
            }
            cursor.close();
        }
        return monographDrugNames;
    }

    @NonNull
    public static ArrayList<TopicAsset> searchTopics(
            @NonNull ContentResolver contentResolver,
            @Nullable CharSequence text,
            @Nullable HashSet<Integer> categoryTypeIds,
            int categoryId,
            @Nullable HashSet<Integer> purchasedModuleIds
    ) {
        ArrayList<TopicAsset> list = new ArrayList<>();
        Uri uri = DatabaseContract.TopicsFts.buildTopicsFts(((text == null || TextUtils.isEmpty(text)) ? "%" : text.toString()));
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        // A non-zero categoryId takes precedence, and categoryTypeIds is then ignored entirely,
        // even when it is an empty set.
        if (categoryId != 0) {
            selection.append("category_id");

            selection.append("=?");
            selectionArgs.add(String.valueOf(categoryId));
        } else if (categoryTypeIds != null) {
            // As in searchMnemonics, an empty set returns no topics without querying, while a null
            // set leaves the search unfiltered.
            if (categoryTypeIds.size() == 0) {
                return list;
            } else {
                selection.append("category_type_id");

                selection.append(" IN(");
                Iterator<Integer> it = categoryTypeIds.iterator();
                while (it.hasNext()) {
                    selection.append("?");
                    selectionArgs.add(it.next().toString());
                    if (it.hasNext()) selection.append(",");
                }
                selection.append(")");
            }
        }
        // Topics come back in their product association order, not by name or relevance.
        String sortOrder = "product_associations.sort_order";
        Cursor cursor = contentResolver.query(uri, TopicAsset.PROJECTION_FTS, selection.toString(),
                selectionArgs.toArray(new String[0]), sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);
                if (purchasedModuleIds != null) {
                    // Ownership of a topic is checked by its root id, not its own id, so child
                    // topics share the purchase state of their root.
                    topicAsset.setPurchased(purchasedModuleIds.contains(topicAsset.getRootId()));
                }
                list.add(topicAsset);
            }
            cursor.close();
        }
        return list;
    }

    private static void setCertificationStateData(
            @NonNull UserCertificationAsset userCertificationAsset,
            boolean purchased
    ) {
        Debug.v("purchased: %b, userCertificationAsset: %s", purchased, userCertificationAsset);
        int userCertificationState;
        CertificationAsset certificationAsset = userCertificationAsset.getCertificationAsset();
        ArrayList<CertificationFlashcardAsset> availableQuestions = new ArrayList<>();
        int earnedCredits = 0;
        int answeredQuestions = 0;
        for (CertificationFlashcardAsset certificationFlashcardAsset : userCertificationAsset.getQuestionsDelivered()) {
            // A null correct value marks a delivered question that has not been answered yet. Such
            // questions are collected as available and are not counted as answered.
            if (certificationFlashcardAsset.getCorrect() != null) {
                answeredQuestions++;
                if (certificationFlashcardAsset.getCorrect()) {
                    earnedCredits++;
                }
            } else {
                availableQuestions.add(certificationFlashcardAsset);
            }
        }
        // A certification counts as earned if an earn time is recorded, even when the current
        // credits are below the minimum. For example, with a minimum of 5, five correct answers
        // are enough even if no earn time is set.
        boolean certificationEarned =
                (userCertificationAsset.getCertificationEarnedAt() != 0) || (earnedCredits >= certificationAsset.getMinimumCreditsRequired());
        // States: 1 = available, 2 = started, 3 = passed
        if (certificationAsset.isTrial() || purchased) {
            if (certificationEarned) {
                userCertificationState = 3;
            } else {
                userCertificationState = 2;
            }
        } else {
            userCertificationState = 1;
        }
        Debug.v("state: %s", userCertificationState);
        userCertificationAsset.setNumberOfEarnedCredits(earnedCredits);
        userCertificationAsset.setNumberOfAnsweredQuestions(answeredQuestions);
        userCertificationAsset.setAvailableQuestions(availableQuestions);
        userCertificationAsset.setUserCertificationState(userCertificationState);
    }

    public static void setNavItemCounts(
            @NonNull Context context,
            @NonNull NavigationItemAsset navigationItemAsset
    ) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        int totalAssetsCount = 0;
        int purchasedAssetsCount = 0;

        String navigationDestination = navigationItemAsset.getNavigationDestination();
        // A null destination leaves the item's counts untouched, since setAssetCounts is never
        // called.
        if (navigationDestination != null) {
            ArrayList<Integer> categoryIds = null;
            switch (navigationDestination) {
                case "about":
                case "navigation_group":
                    // Group destinations count nothing themselves. Their totals are the sums over
                    // their child items.
                    ArrayList<NavigationItemAsset> navItems = loadNavigationItemsByGroupIdWithOwnership(
                            context,
                            navigationItemAsset.getResourceId(),
                            null
                    );
                    for (NavigationItemAsset navItem : navItems) {
                        // This recursion must run before the child's counts are read below,
                        // because those counts are only set by this call.
                        setNavItemCounts(context, navItem);
                        totalAssetsCount += navItem.getTotalAssetsCount();
                        purchasedAssetsCount += navItem.getPurchasedAssetsCount();
                    }
                    break;
                case "attachment_categories":
                case "attachments":
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                case "terminology":
                case "topic_categories":
                case "topics":
                    categoryIds = loadAssetCategoryIdsForCategoryTypeRecursive(
                            context.getContentResolver(),
                            navigationItemAsset.getResourceId()
                    );
                    break;
                case "quiz_categories":
                case "quizzes":
                    categoryIds = loadCategoryIdsForCategoryTypeRecursive(
                            context.getContentResolver(),
                            navigationItemAsset.getResourceId()
                    );
                    break;
                case "web_page":
                    // A web page counts as a single asset, and it is counted as purchased only
                    // when the item itself is purchased.
                    totalAssetsCount = 1;
                    if (navigationItemAsset.isPurchased()) {
                        purchasedAssetsCount = 1;
                    }
                    break;
            }

            // categoryIds is only non-null for the category-based destinations above. Any other
            // destination stores counts of 0/0.
            if (categoryIds != null) {
                // For an unpurchased item the purchased count stays 0. For example, 4 category ids
                // give 0 purchased and 4 total.
                if (navigationItemAsset.isPurchased()) {
                    PurchaseOrderHelper.Data purchaseData =
                            PurchaseOrderHelper.getPurchaseCategoryData(context);
                    // For a purchased item, each category id is counted toward the total and also
                    // toward purchased if it is in the purchase data. For example, ids [3, 7, 8]
                    // with 3 and 8 purchased give 2/3.
                    for (Integer categoryId : categoryIds) {
                        if (purchaseData.purchasedCategoryIds.contains(categoryId)) {
                            purchasedAssetsCount++;
                        }
                        totalAssetsCount++;
                    }
                } else {
                    totalAssetsCount += categoryIds.size();
                }
            }

            navigationItemAsset.setAssetCounts(purchasedAssetsCount, totalAssetsCount);
        }
    }

    @Nullable
    public static BookmarkState updateBookmarkState(
            @NonNull Context context,
            @NonNull Syncable bookmarkableAsset,
            @Nullable Syncable contextAsset,
            boolean deleted
    ) {
        Debug.v("bookmarkableAsset: %s, contextAsset: %s", bookmarkableAsset, contextAsset);
        BookmarkState bookmarkState = createBookmarkState(bookmarkableAsset, contextAsset, deleted);
        // When createBookmarkState returns null, nothing is saved and null is passed back to the
        // caller.
        if (bookmarkState != null) {
            AssetFactory.getInstance(context).startStateTask(bookmarkState);
        }
        return bookmarkState;
    }

    public static void updateCategoryState(
            @NonNull Context context,
            @NonNull CategoryAsset categoryAsset,
            @Nullable Integer category_status_id,
            @Nullable Integer number_correct_count,
            @Nullable Integer longest_correct_streak
    ) {
        Debug.v("category_status_id: %d, number: %d, longest_streak: %d", category_status_id, number_correct_count, longest_correct_streak);
        CategoryState categoryState = loadCategoryState(context.getContentResolver(), categoryAsset.getId());
        // When no state is stored, a fresh one is created through resetCategoryState and taken
        // from the asset, so the update below always has a state to write into.
        if (categoryState == null) {
            resetCategoryState(context, categoryAsset, true);
            categoryState = categoryAsset.getCategoryState();
        }
        updateCategoryState(context, categoryState, category_status_id, number_correct_count, longest_correct_streak);
    }

    /**
     * Updates a flashcard's state with the given values and starts saving it.
     *
     * @param context           The application context.
     * @param flashcardAsset    The flashcard.
     * @param flashcardStatusId The status of the flashcard.
     * @param correct           Whether the flashcard was answered correctly.
     * @param answer_ids        The answers given to the flashcard.
     * @param raw_input_text    The raw answer data entered for the flashcard.
     * @param imageUrl          The URL of an image to upload with the flashcard state.
     * @param timeInSeconds     The time in seconds.
     */
    public static void updateFlashcardState(
            @NonNull Context context,
            @NonNull FlashcardAsset flashcardAsset,
            @Nullable Integer flashcardStatusId,
            @Nullable Boolean correct,
            @Nullable int[] answer_ids,
            @Nullable String raw_input_text,
            @Nullable String imageUrl,
            @Nullable Integer timeInSeconds
    ) {
        Debug.v("flashcard_status_id: %d, correct: %s, answer_ids: %s, raw_data_entry: %s, imageUrl: %s, time_in_seconds: %d", flashcardStatusId, correct, Arrays.toString(answer_ids), raw_input_text, imageUrl, timeInSeconds);
        // The state already attached to the asset is used, not reloaded from the database. A new
        // one is created through resetFlashcardState only when none is attached.
        FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        if (flashcardState == null) {
            resetFlashcardState(context, flashcardAsset, false, true);
            flashcardState = flashcardAsset.getFlashcardState();
        }
        // Each null argument leaves the matching field of the state as it was. Only non-null
        // values overwrite it.
        if (flashcardStatusId != null) {
            flashcardState.setFlashcardStatusId(flashcardStatusId);
        }
        if (correct != null) {
            flashcardState.setCorrect(correct);
        }
        if (answer_ids != null) {
            flashcardState.setAnswerIds(answer_ids);
        }
        if (raw_input_text != null) {
            flashcardState.setRawAnswerData(raw_input_text);
        }
        if (imageUrl != null) {
            // Setting an image URL also flags the image for upload.
            flashcardState.setImageUrl(imageUrl);
            flashcardState.setImageToUpload(true);
        }
        if (timeInSeconds != null) {
            flashcardState.setTimeInSeconds(timeInSeconds);
        }
        AssetFactory.getInstance(context).startStateTask(flashcardState);
    }

    public static void updateHighlight(
            @NonNull Context context,
            @NonNull HighlightState highlightState,
            @NonNull Syncable highlightableAsset,
            boolean deleted
    ) {
        AssetType annotation = highlightableAsset.getClass().getAnnotation(AssetType.class);
        // Only assets whose class carries @AssetType are saved. For any other asset the call does
        // nothing and the highlight state is left unchanged.
        if (annotation != null) {
            highlightState.setResourceId(highlightableAsset.getId());
            highlightState.setResourceType(annotation.type());
            highlightState.setDeleted(deleted);
            // The creation time is recorded in epoch milliseconds.
            highlightState.setMobileCreatedAt(System.currentTimeMillis());
            AssetFactory.getInstance(context).startStateTask(highlightState);
        }
    }

    public static void updateUserState(@NonNull Context context, int longestCorrectStreak) {
        Debug.v("longest_streak: %d", longestCorrectStreak);
        // A new UserState is built on every call, so no stored state is read or merged.
        UserState userState = new UserState();
        userState.setMobileCreatedAt(System.currentTimeMillis());
        userState.setLongestStreak(longestCorrectStreak);
        AssetFactory.getInstance(context).startStateTask(userState);
    }

    /**
     * Loads all purchase orders available in the database.
     *
     * @param contentResolver       The content resolver.
     * @param moduleTypeName        The name of the purchase order type that will be included or NULL for all types.
     * @param loadCategoryIds       true, if joining the purchase order category IDs.
     * @param loadAttachmentModules true, if joining the purchase order attachment IDs.
     * @return The purchase orders.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(
            @NonNull ContentResolver contentResolver,
            @Nullable String moduleTypeName,
            boolean loadCategoryIds,
            boolean loadAttachmentModules
    ) {
        ArrayList<PurchaseOrderAsset> list = new ArrayList<>();
        Uri uri = DatabaseContract.PurchaseOrders.CONTENT_URI;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        // With no type name there is no filter at all, so orders with show_on_mobile other than 1
        // are returned too. Once a name is given, only show_on_mobile=1 rows of that type match.
        if (!TextUtils.isEmpty(moduleTypeName)) {
            selection = "show_on_mobile=? AND "
                    + "purchase_order_types.name=?";
            selectionArgs = new String[]{"1", moduleTypeName};
        }
        String sortOrder = "sort_order ASC";
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                // Each of these flags adds one extra query per purchase order row.
                if (loadCategoryIds) {
                    purchaseOrderAsset.setCategoryIds(loadPurchaseOrderCategoryIds(contentResolver, purchaseOrderAsset.getId()));
                }
                if (loadAttachmentModules) {
                    purchaseOrderAsset.setAttachmentIds(loadPurchaseOrderAttachmentIds(contentResolver, purchaseOrderAsset.getId()));
                }
                list.add(purchaseOrderAsset);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Load all Answer IDs associated with a flashcard state, optionally for the given user.
     *
     * @param contentResolver The content resolver.
     * @param user            User associated with flashcard state (optionally null).
     * @param flashcardState  The flashcard state.
     */
    @VisibleForTesting
    static void loadAnswerIds(
            @NonNull ContentResolver contentResolver,
            @Nullable UserAsset user,
            @NonNull FlashcardState flashcardState
    ) {
        Uri uri = DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(flashcardState.getId()));
        // A null user leaves the URI without a user override. The same rule applies in the loaders
        // below.
        if (user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            // The array is sized from the row count, so no answers give an empty array. If the
            // cursor is null, the state's answer ids are left unchanged.
            int[] answerIds = new int[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("answer_id");
                int answerId = cursor.getInt(index);
                answerIds[i++] = answerId;
            }
            flashcardState.setAnswerIds(answerIds);
            cursor.close();
        }
    }

    /**
     * Loads all available certifications.
     *
     * @param contentResolver The content resolver.
     * @param user            User associated with certifications (optionally null).
     * @return An ArrayList of certifications.
     */
    @NonNull
    @VisibleForTesting
    public static ArrayList<CertificationAsset> loadAvailableCertifications(
            @NonNull ContentResolver contentResolver,
            @Nullable UserAsset user
    ) {
        ArrayList<CertificationAsset> list = new ArrayList<>();
        Uri uri = DatabaseContract.Certifications.CONTENT_URI_AVAILABLE;
        if (user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CertificationAsset certification = new CertificationAsset(cursor);
                list.add(certification);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Load category from the local database.
     *
     * @param contentResolver    The content resolver to query the database.
     * @param user               User associated with category and states (optionally null).
     * @param categoryId         The category ID.
     * @param loadCategoryType   true, if join the category type asset or false.
     * @param loadCategoryStates true, if join category state or false.
     * @return The category from the local database.
     */
    @Nullable
    @VisibleForTesting
    public static CategoryAsset loadCategory(
            @NonNull ContentResolver contentResolver,
            @Nullable UserAsset user,
            int categoryId,
            boolean loadCategoryType,
            boolean loadCategoryStates
    ) {
        CategoryAsset categoryAsset = null;
        Cursor cursor;

        Uri categoryUri = DatabaseContract.Categories.buildCategoryUri(String.valueOf(categoryId));
        if (user != null) {
            categoryUri = DatabaseContractHelper.addOverrideUserId(categoryUri, String.valueOf(user.getId()));
        }
        cursor = contentResolver.query(categoryUri, null, null, null, null);
        if (cursor != null) {
            // Only the first row is used. If there is no row, the method returns null.
            if (cursor.moveToFirst()) {
                categoryAsset = new CategoryAsset(cursor);
            }
            cursor.close();
        }

        // The category type and the category state are only loaded once the category row exists.
        // The type lookup needs the category's type id read from that row.
        if (categoryAsset != null) {
            if (loadCategoryType) {
                CategoryTypeAsset categoryTypeAsset = null;

                Uri categoryTypeUri = DatabaseContract.CategoryTypes.buildCategoryTypeUri(String.valueOf(categoryAsset.getCategoryTypeId()));
                if (user != null) {
                    categoryTypeUri = DatabaseContractHelper.addOverrideUserId(categoryTypeUri, String.valueOf(user.getId()));
                }
                cursor = contentResolver.query(categoryTypeUri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        categoryTypeAsset = new CategoryTypeAsset(cursor);
                    }
                    cursor.close();
                }
                // If no category type row is found, null is set here rather than leaving an
                // earlier value in place.
                categoryAsset.setCategoryType(categoryTypeAsset);
            }
            if (loadCategoryStates) {
                CategoryState categoryState = loadCategoryState(contentResolver, user, categoryId);
                // This may set null when no state is stored for the category.
                categoryAsset.setCategoryState(categoryState);
            }
        }
        return categoryAsset;
    }

    /**
     * Load the category state of the given category from the database.
     *
     * @param contentResolver The content resolver.
     * @param user            User associated with category states (optionally null).
     * @param categoryId      The category ID.
     * @return The category state or NULL if the category state does not exist.
     */
    @Nullable
    @VisibleForTesting
    static CategoryState loadCategoryState(
            @NonNull ContentResolver contentResolver,
            @Nullable UserAsset user,
            int categoryId
    ) {
        CategoryState categoryState = null;
        Uri uri = DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(categoryId));
        if (user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        final Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            // Only the first matching state row is read. If none exists, the method returns null.
            if (cursor.moveToFirst()) {
                categoryState = new CategoryState(cursor);
            }
            cursor.close();
        }
        return categoryState;
    }

}
