/*
 * Static helpers that read and write the app's local data through a ContentResolver. Nearly every
 * loader follows the same path: it builds a DatabaseContract Uri, optionally rewrites it with
 * addOverrideUserId so the query runs for a given user, queries, and hands the cursor to a model
 * constructor that reads the current row. It then closes the cursor. Many loaders chain into
 * others to join related data; loadFlashcard, for example, gathers answers, state, case, images,
 * mnemonics, attachments, exhibits and associations. Writes go the other way: create, reset and
 * update methods build BaseState objects and pass them to startStateTask, while saveState inserts
 * them directly, applying recency rules to flashcard states. The class holds no fields, so all
 * shared state lives behind the resolver.
 */
package com.qualadex.android;

import android.content.ContentProviderOperation;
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
import androidx.annotation.VisibleForTesting;

import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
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
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MnemonicSubtopicAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.MonographDrugName;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.ThemeAsset;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Has no fields; each method receives the resolver or context it needs per call, so methods can be
 * called in any order without setup.
 */
public class AssetHelper {
    /**
     * Turns the cursor's current row into a DeckAsset, but returns it only when its deck type is
     * one of the three listed literals; any other type gives null. Because of this,
     * loadDashboardWidgetsDecks and loadDeckAsset silently drop decks of other types. The cursor
     * position is read but not moved.
     */
    @Nullable
    private static DeckAsset createDeckAsset(@NonNull Cursor c) {
        DeckAsset deckAsset;
        DeckAsset supportedDeckAsset = null;

        deckAsset = new DeckAsset(c);

        // A switch on a String throws NullPointerException when the value is null, so getDeckType
        // must return a non-null type for every row passed in.
        switch (deckAsset.getDeckType()) {
            case "Standard":
            case "Articles":
            case "Episodes":
                supportedDeckAsset = deckAsset;
                break;
            default:
                break;
        }

        return supportedDeckAsset;
    }

    @Nullable
    public static BookmarkState createBookmarkState(@NonNull Syncable bookmarkableAsset, @Nullable Syncable contextAsset, boolean deleted) {
        BookmarkState bookmarkState = null;

        AssetType bookmarkableAssetType = bookmarkableAsset.getClass().getAnnotation(AssetType.class);
        if (bookmarkableAssetType != null) {
            int bookmarkableId = bookmarkableAsset.getId();
            String bookmarkableType = bookmarkableAssetType.type();

            int contextId = 0;
            String contextType = null;

            // Context id and type are assigned together inside the annotation check, so a context
            // asset without @AssetType contributes neither value, and the state then looks the
            // same as having no context at all.
            if (contextAsset != null) {
                AssetType contextAssetType = contextAsset.getClass().getAnnotation(AssetType.class);
                if (contextAssetType != null) {
                    contextId = contextAsset.getId();
                    contextType = contextAssetType.type();
                }
            }

            bookmarkState = new BookmarkState(bookmarkableId, bookmarkableType, contextId, contextType, deleted);

            Debug.v("bookmarkState: %s", bookmarkState);
        }

        return bookmarkState;
    }

    /**
     * Builds a new CategoryState for the id and passes it to resetCategoryState. That call sets
     * the not-started status, zero number, zero longest streak and the current timestamp, and,
     * when save is true, hands it to startStateTask. The same instance that was reset is returned.
     */
    public static CategoryState createCategoryState(@NonNull Context context, int categoryId, boolean save) {
        Debug.v();

        //  Create a new CategoryState.
        CategoryState categoryState = new CategoryState();
        categoryState.setCategoryId(categoryId);

        //  Reset the CategoryState with current data (will also save if requested).
        AssetHelper.resetCategoryState(context, categoryState, save);

        return categoryState;
    }

    @Nullable
    public static NoteState createNoteState(@NonNull Syncable notableAsset, @Nullable Syncable contextAsset, String content) {
        NoteState noteState = null;

        AssetType notableAssetType = notableAsset.getClass().getAnnotation(AssetType.class);
        if (notableAssetType != null) {
            int notableId = notableAsset.getId();
            String notableType = notableAssetType.type();

            int contextId = 0;
            String contextType = null;

            if (contextAsset != null) {
                AssetType contextAssetType = contextAsset.getClass().getAnnotation(AssetType.class);
                if (contextAssetType != null) {
                    contextId = contextAsset.getId();
                    contextType = contextAssetType.type();
                }
            }

            //  Create Note asset with current date/time.
            long createdDate = System.currentTimeMillis();
            long updatedDate = createdDate;

            noteState = new NoteState(notableId, notableType, contextId, contextType, content, createdDate, updatedDate, false);

            Debug.v("noteState: %s", noteState);
        }

        return noteState;
    }

    /**
     * Returns a new list and leaves the input untouched. A flashcard without a state counts as
     * status id 0. Example: cards whose states are [none, status 2, status 0] give the first and
     * third for statusId 0, and only the second for statusId 2.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> filterFlashcards(@NonNull ArrayList<FlashcardAsset> assets, int statusId) {
        Debug.v("statusId: %d", statusId);

        ArrayList<FlashcardAsset> filteredAssets = new ArrayList<>();

        FlashcardState flashcardState;

        for (FlashcardAsset flashcardAsset : assets) {
            flashcardState = flashcardAsset.getFlashcardState();
            if (flashcardState == null) {
                //  Assets without a state only match status id 0.
                if (statusId == 0) {
                    filteredAssets.add(flashcardAsset);
                }
            } else {
                if (statusId == flashcardState.getFlashcardStatusId()) {
                    filteredAssets.add(flashcardAsset);
                }
            }
        }

        return filteredAssets;
    }

    /**
     * Returns the longest streak for the given user.
     */
    public static int getLongestStreak(@NonNull Context context, @Nullable UserAsset userAsset) {
        // With a null user the UserStates Uri is used unchanged; otherwise addOverrideUserId
        // points it at that user. Only the first row is read, and a null cursor or an empty result
        // yields a streak of 0.
        ContentResolver contentResolver = context.getContentResolver();

        UserState userState = null;

        Cursor c = contentResolver.query(
                userAsset == null ? DatabaseContract.UserStates.CONTENT_URI : DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserStates.CONTENT_URI, String.valueOf(userAsset.getId())),
                null,
                null,
                null,
                null
        );

        if (c != null) {
            if (c.moveToFirst()) {
                userState = new UserState(c);
            }
            c.close();
        }

        int longestStreak = userState != null ? userState.getLongestStreak() : 0;
        Debug.v(longestStreak);

        return longestStreak;
    }

    /**
     * Increments the questions answered count for the specified date.
     */
    public static void incrementQuestionsAnsweredCountState(@NonNull ContentResolver contentResolver, @NonNull Calendar calendar) {
        // No ContentValues are sent: the date travels inside the Uri built from the calendar, and
        // nothing is read back, so the caller cannot tell whether a row was created or
        // incremented.
        contentResolver.insert(DatabaseContract.QuestionsAnsweredCountStates.buildIncrementDateCountUri(calendar), null);
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @Nullable String purchaseOrderTypeName) {
        // Shorthand that joins neither category ids nor attachment ids. With a null or empty type
        // name, the full overload applies no selection at all, so hidden orders with
        // show_on_mobile 0 are included too.
        return loadAllPurchaseOrders(contentResolver, purchaseOrderTypeName, false, false);
    }

    @Nullable
    public static AnnotationAsset loadAnnotation(@NonNull ContentResolver contentResolver, int annotationId) {
        AnnotationAsset annotationAsset = null;

        //  Query for annotation asset.
        Cursor c = contentResolver.query(
                DatabaseContract.Annotations.buildAnnotationUri(String.valueOf(annotationId)),
                null,
                null,
                null,
                null
        );

        if (c != null) {
            if (c.moveToFirst()) {
                //  Finally create the annotation asset.
                annotationAsset = new AnnotationAsset(c);
            }
            c.close();
        }

        return annotationAsset;
    }

    private static void loadAnswerIds(@NonNull ContentResolver contentResolver, @NonNull FlashcardState flashcardState) {
        // Passes a null user, so the answer ids are read without a user override.
        loadAnswerIds(contentResolver, null, flashcardState);
    }

    @NonNull
    public static ArrayList<AnswerAsset> loadAnswers(@NonNull ContentResolver contentResolver, @NonNull String flashcardId) {
        ArrayList<AnswerAsset> answers = new ArrayList<>();

        // Rows are ordered by sort_order and ties are broken by RANDOM(). Answers sharing a
        // sort_order therefore come back shuffled on each call: sort orders [1, 2, 2] keep the
        // first answer fixed and swap the other two at random.
        Cursor c = contentResolver.query(
                DatabaseContract.Flashcards.buildAnswersDirUri(flashcardId),
                null,
                null,
                null,
                "sort_order, RANDOM()"
        );

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    answers.add(new AnswerAsset(c));
                } while (c.moveToNext());
            }
            c.close();
        }

        return answers;
    }

    @Nullable
    public static AppAsset loadAppAsset(@NonNull ContentResolver contentResolver, int appId) {
        AppAsset appAsset = null;

        // Matches on app.id with a bound argument and asks only for AppAsset.PROJECTION; a missing
        // row returns null.
        Cursor c = contentResolver.query(
                DatabaseContract.App.CONTENT_URI,
                AppAsset.PROJECTION,
                "app.id=?",
                new String[]{String.valueOf(appId)},
                null
        );

        if (c != null) {
            if (c.moveToFirst()) {
                appAsset = new AppAsset(c);
            }
            c.close();
        }

        return appAsset;
    }

    @Nullable
    private static AssetAssociable loadAssetAssociable(@NonNull Context context, int assetId, @Nullable String assetType, @Nullable String buttonText) {
        //  Load the associated asset by type.
        AssetAssociable assetAssociable = null;

        // Nothing is queried unless the id is positive and a type is given. Only three type
        // literals are recognised, each loaded through its own ProductAssociations Uri with the
        // matching model projection; any other type leaves the result null.
        if (assetId > 0 && assetType != null) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor c;

            switch (assetType) {
                case "Attachment":
                    c = contentResolver.query(
                            DatabaseContract.ProductAssociations.buildAttachmentIdUri(String.valueOf(assetId)),
                            AttachmentAsset.PROJECTION,
                            null,
                            null,
                            null
                    );

                    if (c != null) {
                        if (c.moveToFirst()) {
                            assetAssociable = new AttachmentAsset(c);
                        }
                        c.close();
                    }

                    break;
                case "V3Flashcard":
                    c = contentResolver.query(
                            DatabaseContract.ProductAssociations.buildFlashcardIdUri(String.valueOf(assetId)),
                            FlashcardAsset.PROJECTION,
                            null,
                            null,
                            null
                    );

                    if (c != null) {
                        if (c.moveToFirst()) {
                            assetAssociable = new FlashcardAsset(c);
                        }
                        c.close();
                    }

                    break;
                case "Topic":
                    c = contentResolver.query(
                            DatabaseContract.ProductAssociations.buildTopicIdUri(String.valueOf(assetId)),
                            TopicAsset.PROJECTION,
                            null,
                            null,
                            null
                    );

                    if (c != null) {
                        if (c.moveToFirst()) {
                            assetAssociable = new TopicAsset(c);
                        }
                        c.close();
                    }

                    break;
                default:
                    break;
            }
        }

        // Button text is applied only after a successful load, so a null result carries no text,
        // and a null buttonText overwrites any text the model read from its row.
        if (assetAssociable != null) {
            assetAssociable.setAssetAssociationButtonText(buttonText);
        }

        return assetAssociable;
    }

    /**
     * Loads all asset association states for the given user.
     */
    @NonNull
    public static ArrayList<AssetAssociationState> loadAssetAssociationStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean nonSyncedOnly) {
        // With nonSyncedOnly only rows whose synced column is 0 are returned; otherwise every row
        // for the user. The loop starts from the cursor's initial before-first position, so an
        // empty cursor simply adds nothing.
        ArrayList<AssetAssociationState> assetAssociationStates = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;
        if (nonSyncedOnly) {
            selection = "asset_association_states.synced=?";
            selectionArgs = new String[]{"0"};
        }

        Cursor c = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.AssetAssociationStates.CONTENT_URI, String.valueOf(userAsset.getId())),
                null,
                selection,
                selectionArgs,
                null
        );

        if (c != null) {
            while (c.moveToNext()) {
                assetAssociationStates.add(new AssetAssociationState(c));
            }
            c.close();
        }

        return assetAssociationStates;
    }

    /**
     * Loads all category ids for category type id and sub-categories.
     */
    @NonNull
    public static ArrayList<Integer> loadAssetCategoryIdsForCategoryTypeRecursive(@NonNull ContentResolver contentResolver, int categoryTypeId) {
        // Reads column 0 of every row as an int, in the order the recursive category-type Uri
        // returns them.
        ArrayList<Integer> categoryIds = new ArrayList<>();

        //  Get categories associated with this category type.
        Cursor categoryIdsCursor = contentResolver.query(DatabaseContract.Categories.buildCategoryTypeRecursiveAssetsUri(String.valueOf(categoryTypeId)), null, null, null, null);

        if (categoryIdsCursor != null) {
            while (categoryIdsCursor.moveToNext()) {
                categoryIds.add(categoryIdsCursor.getInt(0));
            }
            categoryIdsCursor.close();
        }

        return categoryIds;
    }

    @Nullable
    public static AttachmentAsset loadAttachment(@NonNull ContentResolver contentResolver, int attachmentId) {
        AttachmentAsset attachmentAsset = null;

        //  Query for attachment asset.
        Cursor c = contentResolver.query(
                DatabaseContract.Attachments.buildAttachmentUri(String.valueOf(attachmentId)),
                AttachmentAsset.PROJECTION_WITH_STATE,
                null,
                null,
                null
        );

        if (c != null) {
            if (c.moveToFirst()) {
                //  Finally create the attachment asset.
                attachmentAsset = new AttachmentAsset(c);
            }
            c.close();
        }

        return attachmentAsset;
    }

    /**
     * Loads all attachment states for the given user.
     */
    @NonNull
    public static ArrayList<AttachmentState> loadAttachmentStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean nonSyncedOnly) {
        // Same pattern as the other state loaders: the user override is always applied, and with
        // nonSyncedOnly only rows with synced 0 are read.
        ArrayList<AttachmentState> attachmentStates = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;

        if (nonSyncedOnly) {
            selection = "attachment_states.synced=?";
            selectionArgs = new String[]{"0"};
        }

        Cursor c = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.AttachmentStates.CONTENT_URI, String.valueOf(userAsset.getId())),
                null,
                selection,
                selectionArgs,
                null
        );

        if (c != null) {
            while (c.moveToNext()) {
                attachmentStates.add(new AttachmentState(c));
            }
            c.close();
        }

        return attachmentStates;
    }

    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachments(@NonNull ContentResolver contentResolver) {
        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();

        AttachmentAsset attachmentAsset;

        // No selection and no sort order, so every attachment row is returned in the Uri's default
        // order.
        Cursor c = contentResolver.query(DatabaseContract.Attachments.CONTENT_URI, AttachmentAsset.PROJECTION, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    //  Build asset model.
                    attachmentAsset = new AttachmentAsset(c);
                    attachmentAssets.add(attachmentAsset);
                } while (c.moveToNext());
            }

            c.close();
        }

        return attachmentAssets;
    }

    /**
     * Loads all attachment assets for a category type.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachmentsForCategoryTypeId(@NonNull Context context, int categoryTypeId) {
        ArrayList<AttachmentAsset> assetAssets = new ArrayList<>();

        // Rows are ordered by their association sort order, then by name compared
        // case-insensitively.
        Cursor attachmentsCursor = context.getContentResolver().query(
                DatabaseContract.ProductAssociations.buildAttachmentsCategoryTypeIdUri(String.valueOf(categoryTypeId)),
                AttachmentAsset.PROJECTION_WITH_STATE,
                null,
                null,
                "product_associations.sort_order, attachments.name COLLATE NOCASE"
        );

        if (attachmentsCursor != null) {
            AttachmentAsset attachmentAsset;

            while (attachmentsCursor.moveToNext()) {
                attachmentAsset = new AttachmentAsset(attachmentsCursor);

                //  Associate attachment to category type asset.
                if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                    HashMap<String, String> properties = attachmentAsset.getSourceProperties();
                    properties.put(context.getString(R.string.property_av_resource_id), String.valueOf(categoryTypeId));
                    properties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_category_type));
                }

                assetAssets.add(attachmentAsset);
            }

            attachmentsCursor.close();
        }

        return assetAssets;
    }

    /**
     * Loads available certifications.
     */
    @NonNull
    public static ArrayList<CertificationAsset> loadAvailableCertifications(@NonNull ContentResolver contentResolver) {
        // Passes a null user, so the available-certifications Uri is queried without an override.
        return loadAvailableCertifications(contentResolver, null);
    }

    /**
     * Returns the stored bookmark state for the specified bookmarkable asset
     * within the provided context, or a new one when none is stored.
     * Returns null if the bookmarkable asset has no asset type.
     */
    @Nullable
    public static BookmarkState loadBookmarkState(@NonNull Context context, @NonNull Syncable bookmarkableAsset, @Nullable Syncable contextAsset) {
        Debug.v("bookmarkableAsset: %s, contextAsset: %s", bookmarkableAsset, contextAsset);

        // The state is created with deleted set to true. When no stored row matches, the caller
        // gets this unsaved state marked deleted; a stored row replaces it entirely.
        BookmarkState bookmarkState = AssetHelper.createBookmarkState(bookmarkableAsset, contextAsset, true);

        if (bookmarkState != null) {
            //  Query for existing bookmark state.
            String selection = "bookmarkable_id = " + bookmarkState.getBookmarkableId()
                    + " AND bookmarkable_type=" + (bookmarkState.getBookmarkableType() == null ? "''" : "'" + bookmarkState.getBookmarkableType() + "'")
                    + " AND context_id = " + bookmarkState.getContextId()
                    + " AND context_type=" + (bookmarkState.getContextType() != null ? "'" + bookmarkState.getContextType() + "'" : "''");

            Debug.v("selection: %s", selection);

            Cursor c = context.getContentResolver().query(
                    bookmarkState.getDatabaseUri(),
                    BookmarkState.PROJECTION,
                    selection,
                    null,
                    null
            );

            if (c != null) {
                if (c.moveToFirst()) {
                    //  Already exists in DB, reuse it.
                    bookmarkState = new BookmarkState(c);
                }
                c.close();
            }
        }

        return bookmarkState;
    }

    /**
     * Loads all bookmark states for the given user.
     */
    @NonNull
    public static ArrayList<BookmarkState> loadBookmarkStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean nonSyncedOnly) {
        // With nonSyncedOnly only bookmarks with synced 0 are returned; the user override is
        // always applied.
        ArrayList<BookmarkState> bookmarkStates = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;

        if (nonSyncedOnly) {
            selection = "bookmarks.synced=?";
            selectionArgs = new String[]{"0"};
        }

        Cursor c = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.Bookmarks.CONTENT_URI, String.valueOf(userAsset.getId())),
                null,
                selection,
                selectionArgs,
                null
        );

        if (c != null) {
            while (c.moveToNext()) {
                bookmarkStates.add(new BookmarkState(c));
            }
            c.close();
        }

        return bookmarkStates;
    }

    /**
     * Loads all monograph bookmarks by optional search query.
     */
    @NonNull
    public static ArrayList<MonographAsset> loadBookmarkedTypesMonograph(@NonNull Context context, @Nullable String query, @NonNull HashSet<Integer> ownedMonographIds) {
        ArrayList<MonographAsset> monographAssets = new ArrayList<>();

        // A null or empty query becomes '%', which the FTS Uri treats as matching all rows. Each
        // monograph's purchased flag is set from whether ownedMonographIds contains its id; the
        // BaseAsset variable only exists to make that call before casting back.
        Uri uri = DatabaseContract.Bookmarks.buildBookmarkableTypeMonograph(TextUtils.isEmpty(query) ? "%" : query);
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                BaseAsset asset = new MonographAsset(c);
                asset.setPurchased(ownedMonographIds.contains(asset.getId()));
                monographAssets.add((MonographAsset) asset);
            }
            c.close();
        }

        return monographAssets;
    }

    /**
     * Loads all topic bookmarks by optional search query.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadBookmarkedTypesTopic(@NonNull Context context, @Nullable String query, @NonNull HashSet<Integer> ownedTopicIds) {
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();

        // Same as the monograph version but with TopicAsset.PROJECTION_STATE, and purchase is
        // matched on the topic id itself rather than on a root id.
        Uri uri = DatabaseContract.Bookmarks.buildBookmarkableTypeTopic(TextUtils.isEmpty(query) ? "%" : query);
        Cursor c = context.getContentResolver().query(uri, TopicAsset.PROJECTION_STATE, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                BaseAsset asset = new TopicAsset(c);
                asset.setPurchased(ownedTopicIds.contains(asset.getId()));
                topicAssets.add((TopicAsset) asset);
            }
            c.close();
        }

        return topicAssets;
    }

    /**
     * Loads cards assets for one deck by deck id.
     */
    @NonNull
    public static ArrayList<CardAsset> loadCardAssets(@NonNull Context context, int deckId) {
        ArrayList<CardAsset> cardAssets = new ArrayList<>();

        //  Fetch card assets for the deck.
        Cursor cardAssetCursor = context.getContentResolver().query(
                DatabaseContract.Cards.CONTENT_URI,
                CardAsset.getProjectionCards(UserHelper.getActiveUser(context)),
                "deck_id=?",
                new String[]{
                    String.valueOf(deckId)
                },
                "cards.sort_order"
        );

        if (cardAssetCursor != null) {
            CardAsset cardAsset;

            while (cardAssetCursor.moveToNext()) {
                //  Create card asset based on current cursor data.
                cardAsset = new CardAsset(cardAssetCursor);

                //  Ensure card asset has a sub asset as well.
                if (cardAsset.getAsset() != null && cardAsset.getAsset().getId() != 0) {
                    //  Append to list of card assets.
                    cardAssets.add(cardAsset);
                }
            }

            cardAssetCursor.close();
        }

        return cardAssets;
    }

    /**
     * Loads case asset by case id.
     */
    @Nullable
    public static CaseAsset loadCase(@NonNull ContentResolver contentResolver, @NonNull String caseId) {
        CaseAsset caseAsset = null;

        Cursor c = contentResolver.query(
                DatabaseContract.Cases.buildCaseUri(caseId),
                null,
                null,
                null,
                null
        );

        if (c != null) {
            if (c.moveToFirst()) {
                //  Finally create the case asset.
                caseAsset = new CaseAsset(c);
            }
            c.close();
        }

        // Images are fetched in a second query only when the case row exists; once found, the case
        // always receives a list, which may be empty.
        if (caseAsset != null) {
            //  Fetch and merge any associated images.
            ArrayList<ImageAsset> imageAssets = new ArrayList<>();

            c = contentResolver.query(
                    DatabaseContract.Cases.buildImagesDirUri(caseId),
                    null,
                    null,
                    null,
                    null
            );

            if (c != null) {
                ImageAsset imageAsset;

                if (c.moveToFirst()) {
                    do {
                        imageAsset = new ImageAsset(c);
                        imageAssets.add(imageAsset);
                    } while (c.moveToNext());
                }

                c.close();
            }

            caseAsset.setImages(imageAssets);
        }

        return caseAsset;
    }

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

        // An empty or null search term becomes '%', so the FTS Uri matches every category and only
        // the where clause narrows the result.
        final Uri uri = DatabaseContract.CategoriesFts.buildCategoriesFts(TextUtils.isEmpty(searchTerm) ? "%" : searchTerm);

        final StringBuilder where = new StringBuilder();
        final ArrayList<String> arguments = new ArrayList<>();
        if (supportedCategoryTypesOrNull != null) {
            // A non-null but empty type set returns the empty list before any query runs, so "no
            // supported types" means "nothing", not "everything".
            if (supportedCategoryTypesOrNull.size() == 0) {
                return categoryInfos;
            }

            where.append("(").append("categories" + "." + "category_type_id").append(" IN(");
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

        // When neither filter is set, the where string is empty and the arguments array has length
        // 0.
        Cursor cursor = contentResolver.query(uri, CategoryAsset.PROJECTION_SUBCATEGORIES, where.toString(), arguments.toArray(new String[0]), sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryInfo categoryInfo = new CategoryInfo(cursor);

                // Categories with subcategories are skipped before ownership or state is touched,
                // so with quizzesOnly no extra state queries run for them.
                if (quizzesOnly && categoryInfo.hasSubCategories) {
                    continue;
                }

                if (ownedIds != null) {
                    categoryInfo.setPurchased(ownedIds.contains(categoryInfo.getId()));
                }

                categoryInfos.add(categoryInfo);

                // This adds one state query per kept category, without a user override, and the
                // state may be null when no row exists.
                if (joinState) {
                    CategoryState categoryState = loadCategoryState(contentResolver, categoryInfo.getId());
                    categoryInfo.setCategoryState(categoryState);
                }
            }
            cursor.close();
        }

        return categoryInfos;
    }

    public static ArrayList<CategoryInfo> loadCategoriesWithOrder(
            @NonNull Context context,
            SparseIntArray categoryIdPositionArrayOrNull,
            @Nullable HashSet<Integer> supportedCategoryTypesOrNull,
            @NonNull HashSet<Integer> ownedIds) {
        Debug.v();

        // The SparseIntArray maps a category id to the position it should have in the result; null
        // or empty input gives an empty list without a query.
        if (categoryIdPositionArrayOrNull == null || categoryIdPositionArrayOrNull.size() == 0) {
            return new ArrayList<>(0);
        }

        // The key is the CategoryId and the value is the position we want to maintain.
        int arrayCount = categoryIdPositionArrayOrNull.size();
        ArrayList<CategoryInfo> categoryInfos = new ArrayList<>(arrayCount);

        // All requested categories are queried in one batch.
        StringBuilder sbContainsArgs = new StringBuilder();
        // Ids are written into the SQL as plain integers. SparseIntArray keeps its keys sorted, so
        // input {12→1, 5→0} yields categories.id IN (5,12).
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
                categoriesSparseArray.put(categoryIdPositionArrayOrNull.get(categoryId), categoryInfo);
            }
            cursor.close();

            for(int index = 0, size = categoriesSparseArray.size(); index < size; index++) {
                categoryInfos.add(categoriesSparseArray.valueAt(index));
            }
        }

        return categoryInfos;
    }

    @Nullable
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, int categoryId, boolean joinType, boolean joinState) {
        // Shorthand with no user override.
        return loadCategory(contentResolver, null, categoryId, joinType, joinState);
    }

    @NonNull
    public static ArrayList<Integer> loadCategoryIdsForCategoryTypeRecursive(@NonNull ContentResolver contentResolver, int categoryTypeId) {
        ArrayList<Integer> categoryIds = new ArrayList<>();

        // Reads ids from the same quizzes Uri that loadQuizzes uses, so the result is the ids of
        // the quiz categories for that type.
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

        // Reads categories.id from the categories associated with the flashcard; a flashcard with
        // no associations gives an empty list.
        Uri uri = DatabaseContract.ProductAssociations.buildCategoriesFlashcardIdUri(String.valueOf(flashcardId));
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

        // LIMIT 1 is appended through the sort-order argument, so at most one row comes back: the
        // category whose flashcard state has the newest mobile_created_at. A null cursor and an
        // empty result both return null.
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
        // Shorthand with no user override; the result is null when no state row exists for the
        // category.
        return loadCategoryState(contentResolver, null, categoryId);
    }

    public static ArrayList<CategoryState> loadCategoryStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly) {
        // Always runs under the given user's override; with unsyncedOnly only rows whose synced
        // column is 0 are read.
        ArrayList<CategoryState> categoryStates = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;
        if (unsyncedOnly) {
            selection = "category_states.synced=?";
            selectionArgs = new String[]{"0"};
        }

        Cursor cursor = contentResolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.CategoryStates.CONTENT_URI, String.valueOf(user.getId())), null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryStates.add(new CategoryState(cursor));
            }
            cursor.close();
        }

        return categoryStates;
    }

    public static ArrayList<CategoryAsset> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver, int categoryId) {
        ArrayList<CategoryAsset> categories = new ArrayList<>();

        // Uses the category stats Uri and wraps each row as a CategoryAsset. The overload taking a
        // CategoryInfo queries the same Uri but returns CategoryInfo rows and can keep only
        // leaves.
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
        // Matches on name with a bound argument; if names repeat, the first row wins. A null
        // cursor and an empty result both return null.
        String where = "name=?";
        String[] whereArgs = new String[]{name};
        Cursor cursor = contentResolver.query(DatabaseContract.CategoryTypes.CONTENT_URI, null, where, whereArgs, null);
        if (cursor != null) {
            CategoryTypeAsset categoryTypeAsset = null;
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

        // Writes one ?, per destination, then replaces the final comma with a closing parenthesis.
        // Example: two destinations give navigation_items.navigation_destination IN(?,?). The
        // varargs array itself is used as the selection arguments, so the counts match.
        StringBuilder where = new StringBuilder();
        where.append("navigation_items.navigation_destination IN(");
        for (String navigationDestination : navigationDestinations) {
            // Each destination is bound as a selection argument.
            where.append("?,");
        }
        where.replace(where.length() - 1, where.length(), ")");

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

        // The certification id travels in the Uri, so the query needs no selection.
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
        // Always runs under the given user's override and must match both the user certification
        // id and the flashcard id.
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

        // Both ids travel in the Uri; the user override is added only when a user is given. The
        // projection joins flashcard state columns.
        Uri uri = DatabaseContract.CertificationFlashcards.buildCertificationFlashcardDirUri(String.valueOf(userCertificationId),
                String.valueOf(categoryId));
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

        // The lookup is by classification name, so a null or empty classification skips the query
        // and returns null.
        if (!TextUtils.isEmpty(user.getClassification())) {
            ContentResolver contentResolver = context.getContentResolver();
            String where = "name=?";
            String[] whereArgs = new String[]{user.getClassification()};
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

        // Every cross-sell row in the Uri's default order; no filtering.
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

                // Each widget costs one extra loadAttachment query for its icon. When the
                // attachment exists, the preview URL from Utils.getImagePreviewUrl, called with 1
                // as its last argument, is stored on the widget; otherwise the widget keeps no
                // URL.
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
        String sortOrder = "dashboard_widgets_decks.sort_order";
        Cursor cursor = contentResolver.query(decksUri, DeckAsset.PROJECTION_ATTACHMENTS, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows pass through createDeckAsset, so only the three supported deck types
                // appear, ordered by the widget-to-deck sort order.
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
                // The result is null both when no deck row exists and when the deck's type is not
                // supported by createDeckAsset.
                deckAsset = createDeckAsset(cursor);
            }

            cursor.close();
        }

        return deckAsset;
    }

    @NonNull
    public static ArrayList<UserQuizAsset> loadDeletedUserQuizzes(@NonNull ContentResolver contentResolver, @Nullable UserAsset user) {
        ArrayList<UserQuizAsset> userQuizzes = new ArrayList<>();

        // The deleted-quizzes Uri already limits the rows; the user override is added only when a
        // user is given.
        Uri uri = DatabaseContract.UserQuiz.CONTENT_URI_DELETED;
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
            // Uses moveToFirst followed by a do/while, which reads the same rows as the
            // while(moveToNext) loops elsewhere.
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

        // The exam strategy is found by the app UUID carried in the Uri.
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

        // The Uri is built from an exhibit item id; only the first row is used.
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

        // Takes the first grouping associated with the id. loadFlashcard passes a flashcard id
        // here, so the parameter is not limited to exhibit ids.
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
        // Exhibits of the grouping are sorted by their number column.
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
        // Shorthand with no user override.
        return loadFlashcard(context, null, flashcardId, categoryId, joinState, isUserQuizFlashcard, isLearningModuleFlashcard);
    }

    @NonNull
    public static FlashcardState loadFlashcardState(@NonNull Context context, int flashcardId, int categoryId) {
        // Shorthand with no user override; never null, because a missing row produces a fresh
        // unanswered state.
        return loadFlashcardState(context, null, flashcardId, categoryId);
    }

    /**
     * Loads {@link FlashcardState} based on content URI
     * @param contentResolver {@link ContentResolver} instance
     * @param user the {@link UserAsset} to load flashcard states for
     * @param unsyncedOnly if true, will only load unsynced records
     * @param imagesToUploadOnly if true, will only load flashcard states which have an image id and no image pending upload
     * @return OUT - ArrayList<FlashcardState> Loaded {@link FlashcardState}
     */
    public static @NonNull ArrayList<FlashcardState> loadFlashcardStates(@NonNull ContentResolver contentResolver,
                @NonNull UserAsset user, boolean unsyncedOnly, boolean imagesToUploadOnly) {
        ArrayList<FlashcardState> response = new ArrayList<>();

        StringBuilder where = new StringBuilder();
        // The conditions are raw SQL with no arguments. Example: both flags give synced=0 AND
        // image_id>0 AND image_to_upload=0; neither gives an empty where, so every state for the
        // user is read.
        if (unsyncedOnly) {
            where.append("synced");
            where.append("=0");
        }

        if (imagesToUploadOnly) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("image_id");
            where.append(">0 AND ");
            where.append("image_to_upload");
            where.append("=0");
        }

        Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, String.valueOf(user.getId())),
                FlashcardState.PROJECTION, where.toString(), null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardState flashcardState = new FlashcardState(cursor);

                // Each state costs one more query to fill its answer ids, run under the same user
                // override.
                loadAnswerIds(contentResolver, user, flashcardState);

                // unsynced certification states are only returned once they have been answered
                if (!unsyncedOnly || flashcardState.getCertificationFlashcardId() <= 0 ||
                        flashcardState.getCorrect() != null) {
                    // Example with unsyncedOnly: a state with certification flashcard id 9 and
                    // correct still null is skipped, while a state with certification id 0 is kept
                    // whatever its correct value.
                    response.add(flashcardState);
                }
            }

            cursor.close();
        }

        return response;
    }

    /**
     * Loads {@link FlashcardState} with local images to reset and requeue for upload.
     *
     * @param contentResolver {@link ContentResolver} instance
     * @param userId the user id to load flashcard states for, or null for the current user
     * @param resetCutoffTimeMillis if positive, only states created at or before the cutoff are loaded
     * @return OUT - ArrayList of {@link FlashcardState}
     */
    public static ArrayList<FlashcardState> loadFlashcardStatesWithLocalImagesToReset(@NonNull ContentResolver contentResolver,
                @Nullable String userId, long resetCutoffTimeMillis) {
        ArrayList<FlashcardState> list = new ArrayList<>();

        // Selects states that either have an image id or are flagged for upload. Example with
        // cutoff 1000: (image_id>0 OR image_to_upload=1) AND mobile_created_at<=1000. A cutoff of
        // 0 or less drops the time condition.
        StringBuilder where = new StringBuilder();
        where.append("(");
        where.append("image_id");
        where.append(">0");
        where.append(" OR ");
        where.append("image_to_upload");
        where.append("=1");
        where.append(")");

        if (resetCutoffTimeMillis > 0) {
            where.append(" AND ");
            where.append("mobile_created_at");
            where.append("<=");
            where.append(resetCutoffTimeMillis);
        }

        // userId is passed straight to addOverrideUserId, even when null. Unlike
        // loadFlashcardStates, answer ids are not joined here.
        Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, userId),
                        null, where.toString(), null, null);
        if (cursor != null) {
            while(cursor.moveToNext()) {
                list.add(new FlashcardState(cursor));
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Load all flashcards for the category.
     *
     * @param context {@link Context} instance
     * @param categoryId category ID of the assets to load
     * @param joined if true, will join with user-flashcard-states
     * @return {@link ArrayList<FlashcardAsset>} of joined user-assets
     */
    public static @NonNull ArrayList<FlashcardAsset> loadFlashcards(@NonNull Context context,
            int categoryId, boolean joined) {
        ArrayList<FlashcardAsset> assets = new ArrayList<>();

        // Rows are ordered by flashcard_states._id.
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.ProductAssociations.buildFlashcardsCategoryIdUri(String.valueOf(categoryId)),
                FlashcardAsset.PROJECTION_FILTERS, null, null, "flashcard_states._id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset asset = new FlashcardAsset(cursor);
                // When joined, each card costs a loadFlashcardState call, which is itself two
                // queries: the state and its answer ids. A card with no stored row gets a fresh
                // unanswered state.
                if (joined) {
                    asset.setFlashcardState(loadFlashcardState(context, asset.getId(), categoryId));
                }
                assets.add(asset);
            }
            cursor.close();
        }

        return assets;
    }

    /**
     * Loads all flashcards for the provided category id.
     * Recursively follows category-category associations down until no sub categories exist.
     * @param contentResolver {@link ContentResolver} instance
     * @param categoryId IN - category ID of the flashcards to find
     * @return OUT - ArrayList<FlashcardAsset>
     */
    public static @NonNull ArrayList<FlashcardAsset> loadFlashcardsForCategoryRecursive(
            @NonNull ContentResolver contentResolver, int categoryId) {
        ArrayList<FlashcardAsset> response = new ArrayList<>();

        Uri uri = DatabaseContract.Categories.buildCategoryRecursiveFlashcardsUri(String.valueOf(categoryId));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                response.add(new FlashcardAsset(cursor));
            }

            cursor.close();
        }

        return response;
    }

    /**
     * Loads all flashcards for the corresponding category, with flashcard states correct equal to the one specified.
     * @param context {@link Context} instance
     * @param selection flashcard selection to add to the where clause when query for flashcards
     * @param categoryId category id for the category to find flashcards within
     * @param correct flashcard state correct value to use to filter flashcards for the specified category
     * @return OUT - ArrayList<FlashcardAsset>
     */
    public static @NonNull ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStateCorrect(
            @NonNull Context context, @Nullable String selection, int categoryId, boolean correct) {
        ArrayList<FlashcardAsset> response = new ArrayList<>();

        // The correct flag is built into the Uri. The caller's selection is passed as raw SQL with
        // no arguments, so it must contain any values inline.
        Uri uri = DatabaseContract.Categories.buildFlashcardsDirCorrectUri(String.valueOf(categoryId), correct);
        Cursor cursor = context.getContentResolver().query(uri, FlashcardAsset.PROJECTION_FILTERS, selection, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                response.add(new FlashcardAsset(cursor));
            }

            cursor.close();
        }

        return response;
    }

    /**
     * Loads all flashcards for the corresponding category, with flashcard state status id equal to the one specified.
     * This requires joining on user flashcard states and filtering by status id.
     * @param context {@link Context} instance
     * @param selection flashcard selection to add to the where clause when query for flashcards
     * @param categoryId category id for the category to find flashcards within
     * @param flashcardStatusId flashcard state status id to use to filter the flashcards for the specified category
     *                          while joining with user flashcard states
     * @param unsetStatus if true, the unanswered flashcards are loaded and given the unanswered status
     * @return OUT - ArrayList<FlashcardAsset>
     */
    public static @NonNull ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStatusId(
            @NonNull Context context, @Nullable String selection, int categoryId, int flashcardStatusId, boolean unsetStatus) {
        ArrayList<FlashcardAsset> response = new ArrayList<>();

        // Two Uris share the same category and status id; the unanswered variant selects
        // flashcards for the unanswered case.
        Uri uri = unsetStatus
                ? DatabaseContract.Categories.buildFlashcardsDirStateUnansweredUri(String.valueOf(categoryId), String.valueOf(flashcardStatusId))
                : DatabaseContract.Categories.buildFlashcardsDirStateUri(String.valueOf(categoryId), String.valueOf(flashcardStatusId));
        Cursor cursor = context.getContentResolver().query(uri, FlashcardAsset.PROJECTION_FILTERS, selection, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                // In the unanswered variant every asset's status is overwritten with
                // FlashcardStatus's unanswered id, whatever flashcardStatusId was passed.
                if (unsetStatus) {
                    flashcardAsset.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);
                }
                response.add(flashcardAsset);
            }

            cursor.close();
        }

        return response;
    }

    /**
     * Loads the all flashcards for the corresponding category, with flashcard saved status equal to "saved".
     * @param selection flashcard selection to add to the where clause when query for flashcards
     * @param categoryId category id for the category to find flashcards within
     * @return OUT - ArrayList<FlashcardAsset>
     */
    public static @NonNull ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithSavedStatusId(
            @NonNull ContentResolver contentResolver, @Nullable String selection, int categoryId) {
        ArrayList<FlashcardAsset> response = new ArrayList<>();

        // The saved-status filter lives in the Uri; the caller's selection is applied as raw SQL
        // with no arguments.
        Uri uri = DatabaseContract.Categories.buildFlashcardsDirSavedStatusUri(String.valueOf(categoryId));
        Cursor cursor = contentResolver.query(uri, FlashcardAsset.PROJECTION_FILTERS, selection, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                response.add(new FlashcardAsset(cursor));
            }

            cursor.close();
        }

        return response;
    }

    /**
     * Load all flashcards for a mnemonic
     *
     * @param contentResolver {@link ContentResolver} instance
     * @param mnemonicAsset {@link MnemonicAsset} to load flashcards for
     * @return OUT- ArrayList<FlashcardAsset> List of flashcards for the given mnemonic
     */
    public static @NonNull ArrayList<FlashcardAsset> loadFlashcardsForMnemonicId(
            @NonNull ContentResolver contentResolver, @NonNull MnemonicAsset mnemonicAsset) {
        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();

        boolean disableMnemonicAssociation =
                TopicsMigrationHelper.getInstance().isTopicsDisableMnemonicFlashcardAssociations();
        Debug.v("disableMnemonicAssociation: %b", disableMnemonicAssociation);

        // When the topics migration switch disables mnemonic associations, no query runs and an
        // empty list is returned.
        if (!disableMnemonicAssociation) {
            // The projection asks for DISTINCT flashcard ids, so a flashcard linked to the
            // mnemonic more than once appears once.
            String[] projection = new String[]{DatabaseContractHelper.formatQueryDistinctParameter("flashcards_mnemonics.flashcard_id")};
            Uri uri = DatabaseContract.Flashcards.buildFlashcardsMnemonicId(String.valueOf(mnemonicAsset.getId()));
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The FlashcardAssets built here hold only an id and the mnemonic's category
                    // id; no other flashcard columns are loaded.
                    FlashcardAsset flashcardAsset = new FlashcardAsset();

                    int flashcardId = cursor.getInt(cursor.getColumnIndex("flashcard_id"));
                    flashcardAsset.setId(flashcardId);
                    flashcardAsset.setCategoryId(mnemonicAsset.getCategoryId());

                    flashcards.add(flashcardAsset);
                }

                cursor.close();
            }
        }

        return flashcards;
    }

    /**
     * Load a grouping
     *
     * @param context {@link Context} instance
     * @param groupingId grouping id
     * @return {@link GroupingAsset}
     */
    public static @Nullable GroupingAsset loadGrouping(@NonNull Context context, int groupingId) {
        GroupingAsset groupingAsset = null;

        // The grouping id travels in the Uri; null when no row matches.
        Uri uri = DatabaseContract.Groupings.buildGroupingUri(String.valueOf(groupingId));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                groupingAsset = new GroupingAsset(cursor);
            }
            cursor.close();
        }

        return groupingAsset;
    }

    /**
     * Load asset associations for the asset-A id with type = grouping.
     * @param contentResolver {@link ContentResolver} instance
     * @param assetAid id of the asset to find asset associations for with type equal to grouping
     * @param assetTypesToFilter Optional: If provided, asset associations will be loaded that only have an asset B type
     *                           matching one of the types provided.
     * @return OUT - ArrayList<AssetAssociation>
     */
    private static @NonNull ArrayList<AssetAssociation> loadGroupingAssetAssociations(
            @NonNull ContentResolver contentResolver, int assetAid, @Nullable String... assetTypesToFilter) {
        ArrayList<AssetAssociation> response = new ArrayList<>();

        StringBuilder where = new StringBuilder();

        // Values are quoted into the SQL rather than bound. Example: "V3Flashcard", "Topic" give
        // asset_associations.asset_b_type='V3Flashcard' OR
        // asset_associations.asset_b_type='Topic'. No filter types leave the where empty.
        if (assetTypesToFilter != null) {
            for (String assetType : assetTypesToFilter) {
                where.append("asset_associations.asset_b_type");
                where.append("='");
                where.append(assetType);
                where.append("'");

                // add the 'or' keyword if more types remain
                int index = ArrayUtils.indexOf(assetTypesToFilter, assetType);
                // indexOf returns the first position of an equal string, and OR is appended while
                // that position is before the last element.
                if (index < assetTypesToFilter.length - 1) {
                    where.append(" OR ");
                }
            }
        }

        String sortOrder = "asset_associations.sort_order";

        // Rows come back in association sort order, with the projection that includes asset
        // states.
        Cursor cursor = contentResolver.query(
                DatabaseContract.AssetAssociations.buildTypeGroupingAssetAssociationUri(String.valueOf(assetAid)),
                AssetAssociation.PROJECTION_ASSETS_WITH_STATES, where.toString(), null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AssetAssociation assetAssociationAsset = new AssetAssociation(cursor);
                response.add(assetAssociationAsset);
            }

            cursor.close();
        }

        return response;
    }

    /**
     * Loads all {@link HighlightState} for the given user
     *
     * @param contentResolver {@link ContentResolver} instance
     * @param userAsset {@link UserAsset} to load highlight states for
     * @param unsyncedOnly if true, will only load unsynced records
     * @return OUT - ArrayList<HighlightState>
     */
    public static @NonNull ArrayList<HighlightState> loadHighlightStates(@NonNull ContentResolver contentResolver,
            @NonNull UserAsset userAsset, boolean unsyncedOnly) {
        ArrayList<HighlightState> response = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;

        // The user override is always applied; with unsyncedOnly only rows with synced 0 are read.
        if (unsyncedOnly) {
            selection = "synced=?";
            selectionArgs = new String[] { "0" };
        }

        Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.Highlights.CONTENT_URI, String.valueOf(userAsset.getId())),
                null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                response.add(new HighlightState(cursor));
            }

            cursor.close();
        }

        return response;
    }

    /**
     * Loads all {@link HighlightState} for the given highlightable asset group them by sectionId.
     *
     * @param contentResolver {@link ContentResolver} instance
     * @param userAsset {@link UserAsset} to load highlight states for, or null to use current user
     * @param highlightableAsset {@link Syncable} highlightable asset to load highlight states for
     * @return OUT - HashMap<String, ArrayList<HighlightState>> {@link HighlightState}'s grouped by
     * their sectionIds.
     */
    public static @NonNull HashMap<String, ArrayList<HighlightState>> loadHighlightStatesForHighlightableAsset(
            @NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull Syncable highlightableAsset) {
        HashMap<String, ArrayList<HighlightState>> groupedHighlightStates = new HashMap<>();

        // The resource type comes from getType(), not from the @AssetType annotation that
        // updateHighlight writes. A null type returns an empty map without querying.
        String highlightableType = highlightableAsset.getType();
        if (highlightableType != null) {
            Uri uri = DatabaseContract.Highlights.CONTENT_URI;
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }

            // Deleted highlights are excluded by binding "0" to the deleted column.
            String where = "resource_id=? AND resource_type=? AND deleted=?";
            String[] selectionArgs = new String[]{ String.valueOf(highlightableAsset.getId()), highlightableType, "0" };

            Cursor cursor = contentResolver.query(uri, null, where, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HighlightState highlightStateInDb = new HighlightState(cursor);

                    // group highlightStates by their sectionId
                    String typeId = highlightStateInDb.getSectionId();
                    ArrayList<HighlightState> list = groupedHighlightStates.get(typeId);
                    if (list == null) {
                        list = new ArrayList<>();
                        groupedHighlightStates.put(typeId, list);
                    }
                    list.add(highlightStateInDb);
                }

                cursor.close();
            }
        }

        return groupedHighlightStates;
    }

    /**
     * Loads all {@link HighlightState} for the given highlightable asset. The highlight states
     * are filtered by highlightable-id through the section-id.
     *
     * @param contentResolver {@link ContentResolver} instance
     * @param userAsset {@link UserAsset} to load highlight states for, or null to use current user
     * @param highlightableAsset {@link Syncable} highlightable asset to load highlight states for
     * @param highlightableId the highlightable id to filter by
     * @return OUT - ArrayList<HighlightState>
     */
    public static @NonNull ArrayList<HighlightState> loadHighlightStatesForHighlightableId(
            @NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset,
            @NonNull Syncable highlightableAsset, @NonNull String highlightableId) {
        ArrayList<HighlightState> response = new ArrayList<>();

        // Like the grouped loader, but narrowed to one section id; a null getType() returns an
        // empty list without querying.
        String highlightableType = highlightableAsset.getType();
        if (highlightableType != null) {
            Uri uri = DatabaseContract.Highlights.CONTENT_URI;
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }

            String where = "resource_id=? AND resource_type=? AND section_id=? AND deleted=?";
            String[] selectionArgs = new String[]{ String.valueOf(highlightableAsset.getId()),
                    highlightableType, highlightableId, "0" };

            Cursor cursor = contentResolver.query(uri, null, where, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    response.add(new HighlightState(cursor));
                }

                cursor.close();
            }
        }

        return response;
    }

    /**
     * Loads {@link HotspotAsset} based on flashcard id
     * @param contentResolver {@link ContentResolver} instance
     * @param v3FlashcardId ID of flashcard the hotspot is associated with
     * @return HotspotAsset The hotspot asset associated with the passed in flashcard id or null
     * if no mapping exists within the database.
     */
    public static @Nullable HotspotAsset loadHotspot(@NonNull ContentResolver contentResolver,
            int v3FlashcardId) {
        HotspotAsset hotspot = null;

        // Looked up by the flashcard id column; if several hotspots match, only the first is
        // returned.
        Cursor cursor = contentResolver.query(DatabaseContract.Hotspots.CONTENT_URI, null,
                "v3_flashcard_id=?",
                new String[] { String.valueOf(v3FlashcardId) }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hotspot = new HotspotAsset(cursor);
            }

            cursor.close();
        }

        return hotspot;
    }

    /**
     * Loads {@link ImageAsset} based on image id
     * @param contentResolver {@link ContentResolver} instance
     * @return {@link ImageAsset} or null
     */
    public static @Nullable ImageAsset loadImage(@NonNull ContentResolver contentResolver,
            @NonNull int id) {
        ImageAsset asset = null;

        // The image id travels in the Uri; null when no row matches.
        Uri uri = DatabaseContract.Images.buildImageUri(String.valueOf(id));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new ImageAsset(cursor);
            }

            cursor.close();
        }

        return asset;
    }

    /**
     * Loads all local {@link ImageAsset}s from the provided {@link ContentResolver} instance.
     * @param contentResolver {@link ContentResolver} instance
     * @return ArrayList<ImageAsset> list of {@link ImageAsset}s
     */
    public static @NonNull ArrayList<ImageAsset> loadImages(@NonNull ContentResolver contentResolver) {
        ArrayList<ImageAsset> imageAssets = new ArrayList<>();

        Uri uri = DatabaseContract.Images.CONTENT_URI;
        // Every image row; unlike the flashcard overload, nothing restricts the rows.
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    imageAssets.add(new ImageAsset(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return imageAssets;
    }

    /**
     * Load all interactive case studies for the category type id.
     *
     * @param context {@link Context} instance
     * @param categoryTypeId category type ID of the interactive case studies to load
     * @return OUT - ArrayList<GroupingAsset> interactive case studies
     */
    public static ArrayList<GroupingAsset> loadInteractiveCaseStudies(Context context,
                                                                      int categoryTypeId) {
        ArrayList<GroupingAsset> interactiveCaseStudyAssets = new ArrayList<>();

        Uri dirInteractiveCaseStudiesUri = DatabaseContract.ProductAssociations.buildInteractiveCaseStudiesCategoryTypeIdUri(
                String.valueOf(categoryTypeId));
        // Case studies are ordered by the product association sort order and read with the
        // category projection.
        Cursor interactiveCaseStudiesCursor = context.getContentResolver().query(dirInteractiveCaseStudiesUri,
                GroupingAsset.PROJECTION_CATEGORIES, null, null,
                "product_associations.sort_order");
        if (interactiveCaseStudiesCursor != null) {
            while (interactiveCaseStudiesCursor.moveToNext()) {
                interactiveCaseStudyAssets.add(new GroupingAsset((interactiveCaseStudiesCursor)));
            }

            interactiveCaseStudiesCursor.close();
        }
        return interactiveCaseStudyAssets;
    }

    /**
     * Loads the last viewed topic in the tree under the given root topic.
     *
     * @param context {@link Context} instance
     * @param rootTopicId ID of the root topic of the tree
     * @return {@link TopicAsset} or null
     */
    public static @Nullable TopicAsset loadLastViewedTopicInTree(@NonNull Context context, int rootTopicId) {
        TopicAsset asset = null;

        // The Uri picks the last viewed topic under the root; null when none has been viewed.
        Uri uri = DatabaseContract.Topics.buildLastViewedTopicUri(String.valueOf(rootTopicId));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new TopicAsset(cursor);
            }

            cursor.close();
        }

        return asset;
    }

    /**
     * Loads the specified learning module asset.
     *
     * @param contentResolver {@link ContentResolver} instance
     * @param learningModuleId ID of the learning module to load
     * @return Learning module asset
     */
    public static @Nullable LearningModuleAsset loadLearningModuleAsset(@NonNull ContentResolver contentResolver,
            int learningModuleId) {
        LearningModuleAsset asset = null;

        Uri uri = DatabaseContract.LearningModules.buildLearningModuleUri(String.valueOf(learningModuleId));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                asset = new LearningModuleAsset(cursor);

                // Sections are joined only when the module row exists. loadModuleSectionAssets
                // then queries associations per section and child associations per grouping, so
                // the number of queries grows with sections and groupings.
                asset.setModuleSectionAssets(loadModuleSectionAssets(contentResolver, learningModuleId));
            }

            cursor.close();
        }

        return asset;
    }

    /**
     * Loads all the learning module assets.
     * @param contentResolver {@link ContentResolver} instance
     * @param categoryTypeId category type id of the product
     * @param categoryIds Optional: If provided, only learning modules under subcategories in this
     *                    array of category ids will be loaded
     * @return OUT - ArrayList<LearningModuleAsset> the loaded learning module assets
     */
    public static @NonNull ArrayList<LearningModuleAsset> loadLearningModuleAssets(
            @NonNull ContentResolver contentResolver, int categoryTypeId, @Nullable int[] categoryIds) {
        ArrayList<LearningModuleAsset> response = new ArrayList<>();

        LearningModuleAsset learningModuleAsset;
        Uri directoryUri;
        StringBuilder where = new StringBuilder();
        ArrayList<String> whereClauseArgs = new ArrayList<>();

        // There are two modes. With no category ids, the per-type Uri is queried with an empty
        // selection. Otherwise the module-states Uri is filtered by the given categories.
        if (categoryIds == null || categoryIds.length == 0) {
            // directoryUri will load learning modules for the category type
            directoryUri = DatabaseContract.ProductAssociations.buildLearningModulesCategoryTypeIdUri(
                    String.valueOf(categoryTypeId));
        } else {
            // directoryUri will load learning modules with state for the specified categoryIds
            directoryUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES;

            // Example: ids {4, 9} produce categories.id=? OR categories.id=? with arguments ["4",
            // "9"].
            for (int categoryId : categoryIds) {
                where.append("categories.id")
                        .append("=?");

                whereClauseArgs.add(String.valueOf(categoryId));

                // add the 'or' keyword if more types remain
                int index = ArrayUtils.indexOf(categoryIds, categoryId);
                if (index < (categoryIds.length - 1)) {
                    where.append(" OR ");
                }
            }
        }

        Cursor cursor = contentResolver.query(
                directoryUri,
                LearningModuleAsset.PROJECTION_SIMPLE,
                where.toString(),
                whereClauseArgs.toArray(new String[] {}),
                "product_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                learningModuleAsset = new LearningModuleAsset(cursor);

                response.add(learningModuleAsset);
            }

            cursor.close();
        }

        return response;
    }

    /**
     * Loads {@link MnemonicAsset} based on mnemonic id
     * @param contentResolver {@link ContentResolver} instance
     * @param id ID of the mnemonic to load
     * @return {@link MnemonicAsset} or null
     */
    public static @Nullable MnemonicAsset loadMnemonic(@NonNull ContentResolver contentResolver,
            @NonNull String id) {
        MnemonicAsset mnemonic = null;

        Uri uri = DatabaseContract.Mnemonics.buildMnemonicUri(id);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mnemonic = new MnemonicAsset(cursor);
            }

            cursor.close();
        }

        // Images and subtopics are fetched only after the mnemonic row exists, each in its own
        // query; both lists are set even when empty.
        if (mnemonic != null) {
            // load mnemonic images
            ArrayList<ImageAsset> images = new ArrayList<>();

            uri = DatabaseContract.Mnemonics.buildImagesDirUri(id);
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ImageAsset imageAsset = new ImageAsset(cursor);
                        images.add(imageAsset);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            mnemonic.setImages(images);

            // load mnemonic subtopics
            String sortOrder;
            ArrayList<MnemonicSubtopicAsset> subtopics = new ArrayList<>();

            // Subtopics come from a separate table through the same id and are sorted by number.
            uri = DatabaseContract.MnemonicSubtopics.buildMnemonicUri(id);
            sortOrder = "number";
            cursor = contentResolver.query(uri, null, null, null, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MnemonicSubtopicAsset subtopic = new MnemonicSubtopicAsset(cursor);
                    subtopics.add(subtopic);
                }

                cursor.close();
            }

            mnemonic.setMnemonicSubtopics(subtopics);
        }

        return mnemonic;
    }

    /**
     * Loads the array of mnemonics for the specified category ID.
     *
     * @param contentResolver {@link ContentResolver} instance
     * @param category_id ID of the category to load mnemonics for
     * @return mnemonic assets array
     */
    public static @NonNull ArrayList<MnemonicAsset> loadMnemonics(@NonNull ContentResolver contentResolver,
            @NonNull String category_id) {
        // parseInt runs before any query, so a non-numeric id throws NumberFormatException. Every
        // returned mnemonic receives this category id.
        Debug.v(category_id);

        ArrayList<MnemonicAsset> list = new ArrayList<>();

        // convert category ID to int
        int mnemonicsCategoryId = Integer.parseInt(category_id);

        // load the list of mnemonics for the category ID
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.buildMnemonicsDirUri(category_id),
                null, null, null, "number");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // convert to mnemonic asset
                    MnemonicAsset mnemonicAsset = new MnemonicAsset(cursor);

                    // assign the mnemonic's category ID
                    mnemonicAsset.setCategoryId(mnemonicsCategoryId);

                    list.add(mnemonicAsset);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return list;
    }

    @NonNull
    private static ArrayList<ModuleSectionAsset> loadModuleSectionAssets(@NonNull ContentResolver contentResolver, int learningModuleId) {
        ArrayList<ModuleSectionAsset> assets = new ArrayList<>();

        // Sections are read in sort_order, and each one triggers loadSectionAssetAssociations
        // before it is added.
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

                moduleSectionAsset.setSectionAssets(loadSectionAssetAssociations(contentResolver, moduleSectionAsset.getId()));

                assets.add(moduleSectionAsset);
            }

            cursor.close();
        }

        return assets;
    }

    @Nullable
    public static MonographAsset loadMonograph(@NonNull ContentResolver contentResolver, int id) {
        MonographAsset asset = null;

        // The monograph id travels in the Uri; null when no row matches.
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

    public static ArrayList<MonographAsset> loadMonographsWithOrder(@NonNull ContentResolver contentResolver, SparseIntArray monographIdPositions, @NonNull HashSet<Integer> ownedIds) {
        Debug.v();

        ArrayList<MonographAsset> monographAssets;

        // Works like loadCategoriesWithOrder: keys are monograph ids and values are wanted
        // positions. Null or empty input returns an empty list without a query.
        if (monographIdPositions != null && monographIdPositions.size() != 0) {
            int count = monographIdPositions.size();

            monographAssets = new ArrayList<>(count);

            StringBuilder idsString = new StringBuilder();
            // SparseIntArray keys are ascending, so {30→0, 8→1} produces id IN (8,30).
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
                SparseArray<MonographAsset> assets = new SparseArray<>(cursor.getCount());

                while (cursor.moveToNext()) {
                    MonographAsset asset = new MonographAsset(cursor);

                    // Every row matches a requested id, so get finds its position. Placing assets
                    // in a SparseArray by position and reading them back in index order gives the
                    // requested order.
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

        // The group id travels in the Uri; null when no row matches.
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

    @Nullable
    public static NavigationGroupAsset loadNavigationGroupByName(@NonNull ContentResolver contentResolver, @NonNull String navigationGroupName) {
        NavigationGroupAsset asset = null;

        // Looked up by name with a bound argument; if names repeat, the first row wins.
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

        // The icon id travels in the Uri as the given string.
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

        // Every icon row in the Uri's default order.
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

                // A row whose destination NavigationDestination does not support yields null, even
                // though it exists.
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

                    // Ordered by sort_order; items with unsupported destinations are left out.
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
                // An item is kept only when its destination is supported and its id is not in the
                // ignore list; a null list ignores nothing.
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

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context, int navigationGroupId, @Nullable List<Integer> navItemIdsToIgnore, @Nullable String... ignoredDestinations) {
        ArrayList<NavigationItemAsset> filteredNavigationItemAssets = new ArrayList<>();
        Set<String> ignoreDest = new HashSet<>();

        if (ignoredDestinations != null) {
            ignoreDest.addAll(Arrays.asList(ignoredDestinations));
        }

        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupId(context.getContentResolver(), navigationGroupId, navItemIdsToIgnore);

        // Ownership comes from PurchaseOrderHelper's purchased navigation item ids, fetched once
        // for the whole list.
        PurchaseOrderHelper.Data purchaseNavigationItemData = PurchaseOrderHelper.getPurchaseNavigationItemData(context);

        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            boolean freeForUser = purchaseNavigationItemData.purchasedNavigationItemIds.contains(navigationItemAsset.getId());

            navigationItemAsset.setPurchased(freeForUser);

            // Items whose destination equals this literal are always marked purchased, overriding
            // the ownership check just made.
            if ("fdb".equals(navigationItemAsset.getNavigationDestination())) {
                navigationItemAsset.setPurchased(true);
            }

            // Destinations are ignored only after ownership is set, so ignoring an item does not
            // change the flags on the items that are kept.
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
        // createNoteState is used only to get ids and types for the query. The result is null both
        // when the asset has no @AssetType and when no stored row matches.
        NoteState noteStateToLoad = createNoteState(notableAsset, contextAsset, null);

        if (noteStateToLoad != null) {
            StringBuilder selectionBuilder = new StringBuilder();
            // Unlike loadBookmarkState, deleted=0 is part of the match, so a deleted note is not
            // found. Null types compare as ''.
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

        // With nonSyncedOnly only notes with synced 0 are read; the user override is always
        // applied.
        if (nonSyncedOnly) {
            selection = "notes.synced=?";
            selectionArgs = new String[]{
                    "0"
            };
        }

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

        // Matches by product var type id; if several rows match, the first is used.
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

        // Matches on the key column with a bound argument.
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

        // Two fixed destinations are bound as arguments; the projection asks for distinct category
        // type ids.
        String selection = "navigation_items.navigation_destination IN(?,?)";
        String[] selectionArgs = new String[]{
                "flashcard_categories",
                "mnemonic_categories"
        };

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

        // The id travels in the Uri; null when no row matches.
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
            // The array is sized to the row count and filled by cursor position, so index i holds
            // row i's id. A null cursor leaves the empty array.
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
        // Distinct owned attachment ids. A null user leaves the Uri without an override.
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
                ids.add(cursor.getInt(0));
            }

            cursor.close();
        }

        return ids;
    }

    public static HashSet<Integer> loadPurchaseOrderCategoriesOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        HashSet<Integer> ids = new HashSet<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_CATEGORY_IDS;
        // Distinct owned category ids; this is the set PurchaseOrderHelper data and other callers
        // test ownership against.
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
                ids.add(cursor.getInt(0));
            }

            cursor.close();
        }

        return ids;
    }

    @NonNull
    private static int[] loadPurchaseOrderCategoryIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        int[] categoryIds = new int[]{};

        // Sized by getCount and filled by position, like the attachment version, so the order
        // follows the Uri's default row order.
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildCategoriesDirUri(String.valueOf(purchaseOrderId)),
                new String[] {
                        "category_id"
                }, null, null, null
        );

        if (cursor != null) {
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
        // The feature column is read as a string from column 0, and the distinct projection avoids
        // duplicates.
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
                features.add(cursor.getString(0));
            }

            cursor.close();
        }

        return features;
    }

    public static HashSet<Integer> loadPurchaseOrderFlashcardsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        HashSet<Integer> ids = new HashSet<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_FLASHCARD_IDS;
        // Distinct owned flashcard ids from column 0.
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
                ids.add(cursor.getInt(0));
            }

            cursor.close();
        }

        return ids;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver) {
        Debug.v();

        // Shorthand with no user override.
        return loadPurchaseOrderFree(contentResolver, null);
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestIgnoreOwnership(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, @NonNull String purchaseOrderTypeName) {
        PurchaseOrderAsset purchaseOrderAsset = null;

        // Only visible orders of the named type are considered, whether or not they are owned.
        String selection = "purchase_order_types.name=? AND purchase_orders.show_on_mobile=?";

        String[] selectionArgs = new String[] {
                purchaseOrderTypeName,
                "1"
        };

        // LIMIT 1 rides on the sort argument, so only the row with the highest sort_order is
        // returned.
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

        String sortOrder = "sort_order DESC LIMIT 1";

        // The owned Uri excludes trial orders. Sorting descending with LIMIT 1 returns the owned
        // order of the type with the highest sort_order, or null when none is owned.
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

    /**
     * Uses the purchase orders to find out which learning modules the given user owns.
     * @param userAsset {@code null} to use the current user of the content resolver.
     */
    public static HashSet<Integer> loadPurchaseOrderLearningModulesOwned(@NonNull ContentResolver contentResolver,
                                                                         @Nullable UserAsset userAsset) {
        HashSet<Integer> learningModuleIdsOwned = new HashSet<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        // Distinct owned learning module ids read from column 0.
        Cursor cursor = contentResolver.query(uri,
                PurchaseOrderAsset.PROJECTION_LEARNING_MODULE_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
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
        // Distinct owned mnemonic ids read from column 0.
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
        // Distinct owned monograph ids read from column 0.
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
        int[] navigationItemIds = new int[] {};
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(
                String.valueOf(purchaseOrderId)), new String[] {
                "navigation_item_id"
        }, null, null, null);
        if (cursor != null) {
            // Sized by row count and filled by cursor position; the returned ids follow the Uri's
            // default order.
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
        // Distinct owned navigation item ids read from column 0.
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
        // Distinct owned topic ids read from column 0.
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
        PurchaseOrderTypeAsset purchaseOrderType = null;
        String selection = "purchase_order_types.name=?";
        String[] selectionArgs = new String[] {purchaseOrderTypeName};
        // Looked up by type name; null when no row matches.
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
        // No selection, so hidden and visible orders of every type are returned.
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

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver contentResolver,
                                                                            @NonNull String purchaseOrderTypeName,
                                                                            @NonNull PurchaseOrderAsset purchaseOrder,
                                                                            boolean joinCategoryIds,
                                                                            boolean joinAttachmentIds) {
        Debug.v();
        // Shorthand with no user override.
        return loadPurchaseOrdersAvailable(contentResolver, null, purchaseOrderTypeName,
                purchaseOrder, joinCategoryIds, joinAttachmentIds);
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver,
                                                                        @Nullable String purchaseOrderTypeName,
                                                                        final boolean includeExpired,
                                                                        final boolean includePurchaseReceipt,
                                                                        boolean joinCategoryIds,
                                                                        boolean joinNavigationItemIds,
                                                                        boolean joinAttachmentIds) {
        Debug.v();
        // Shorthand with no user override.
        return loadPurchaseOrdersOwned(contentResolver, null, purchaseOrderTypeName,
                includeExpired, includePurchaseReceipt, joinCategoryIds, joinNavigationItemIds, joinAttachmentIds);
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver,
                                                                                @NonNull String purchaseOrderTypeName) {
        // Shorthand with no user override.
        return loadPurchaseOrdersUpgradeScreen(contentResolver, null, purchaseOrderTypeName);
    }

    public static ArrayList<PurchaseReceiptAsset> loadPurchaseReceipts(@NonNull ContentResolver contentResolver,
                                                                       @NonNull UserAsset userAsset,
                                                                       boolean loadNonSyncedOnly) {
        String selection = null;
        String[] selectionArgs = null;
        ArrayList<PurchaseReceiptAsset> purchaseReceipts = new ArrayList<>();
        // With loadNonSyncedOnly only receipts with synced 0 are read; the user override is always
        // applied.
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
        // The calendar is matched through the string produced by
        // QuestionsAnsweredCountState.getFormattedDate, so it must be formatted the same way the
        // stored date column was written.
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
                // Dates become map keys; if two rows share a date, the later row's count replaces
                // the earlier one.
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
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
        // The type's id travels in the quizzes Uri; each row becomes a CategoryAsset.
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
        Cursor cursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeModuleSectionAssetAssociationUri(
                String.valueOf(moduleSectionId)), AssetAssociation.PROJECTION_ASSETS_WITH_STATES, null, null,
                "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AssetAssociation assetAssociation = new AssetAssociation(cursor);
                String assetBType = assetAssociation.getAssetBType();
                // Every row needs a non-null asset B type, since equals is called on it directly.
                if (assetBType.equals("V3Flashcard")) {
                    continue;
                }
                if (assetBType.equals("Grouping")) {
                    // The grouping variant is rebuilt from the same cursor row, so this must
                    // happen before the cursor moves. Its children are limited to flashcard and
                    // topic associations.
                    GroupingAssetAssociation groupingAssetAssociation = new GroupingAssetAssociation(cursor);
                    assetAssociation = groupingAssetAssociation;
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
        // Every study strategy row in the Uri's default order.
        Cursor cursor = contentResolver.query(DatabaseContract.StudyStrategies.CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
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
        // The id travels in the Uri; null when no row matches.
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
        // One query per category id, with results appended in input order. An attachment linked to
        // two listed categories appears twice, each copy tagged with its own category id.
        for (int id : categoryIds) {
            Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductAssociations.buildAttachmentsCategoryIdUri(String.valueOf(id)), AttachmentAsset.PROJECTION_WITH_STATE, null, null, "product_associations.sort_order, attachments.name COLLATE NOCASE");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AttachmentAsset attachment = new AttachmentAsset(cursor);
                    // Include only supported attachments.
                    if (MediaHelper.isCategoriesSupportedMediaType(attachment.getContentContentType())) {
                        // Add category information to sourceProperties.
                        if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachment)) {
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
        // Keyed by the class's simple name. When no history row exists, a new item built from that
        // name is returned, so the result is never null.
        String assetType = asset.getSimpleName();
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
            // Priority items are inserted at the front, so they end up in reverse input order
            // ahead of the rest. Example: [A, B(priority), C, D(priority)] becomes [D, B, A, C].
            if (syncHistoryItem.priority) {
                syncHistoryItems.add(0, syncHistoryItem);
            } else {
                syncHistoryItems.add(syncHistoryItem);
            }
        }
        return syncHistoryItems;
    }

    public static ThemeAsset loadThemeAsset(@NonNull ContentResolver contentResolver, int themeId) {
        ThemeAsset themeAsset = null;
        // The theme id travels in the Uri; null when no row matches.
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
        // The topic id travels in the Uri; null when no row matches.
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
        // Any other asset type returns an empty list without querying.
        if (assetAssociable instanceof TopicAsset) {

            // Load the associations from the DB.
            ArrayList<AssetAssociation> assetAssociations = new ArrayList<>();
            // All associations are read and the cursor closed before any associable is loaded, so
            // only one cursor is open at a time.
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
                // Only topic-typed targets are loaded. A target that loadAssetAssociable cannot
                // find is dropped, so the tray can be shorter than the association list.
                if ("Topic".equals(assetAssociation.getAssetBType())) {
                    AssetAssociable associable = loadAssetAssociable(context, assetAssociation.getAssetBId(), assetAssociation.getAssetBType(), assetAssociation.getButtonText());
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

    @Nullable
    public static AssetAssociable loadTopicAssetAssociationsPrimary(@NonNull Context context, int topicId) {
        // Get the content resolver for accessing providers' data.
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = DatabaseContract.AssetAssociations.buildTypeTopicPrimaryActionUri(String.valueOf(topicId));

        // Only the first primary-action association is used, and its target is resolved with its
        // button text through loadAssetAssociable.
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

        // Direct children only, matched by parent_id and ordered by sort_order.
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
        // With unsyncedOnly only rows whose synced column is 0 are read.
        if (unsyncedOnly) {
            selection = "topic_states.synced=?";
            selectionArgs = new String[]{"0"};
        }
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

                // Ownership is tested against the requested category, so the check gives the same
                // answer for every row: all topics are marked purchased, all are kept unmarked
                // because the category is available, or all are skipped. With null data every
                // topic is kept as loaded.
                if (data != null) {
                    if (data.purchasedCategoryIds.contains(categoryId)) {
                        topicAsset.setPurchased(true);
                    }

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
                    // Here the check uses each topic's own category id. Example: purchased {1} and
                    // available {2} keep topics from category 1 marked purchased, keep those from
                    // 2 unmarked, and skip those from category 3.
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
        // Topics are ordered by the asset association order column.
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

    public static ArrayList<TopicAsset> loadTopicsWithOrder(@NonNull ContentResolver contentResolver, SparseIntArray orderCache, @NonNull HashSet<Integer> purchasedCategoryIds) {
        Debug.v();

        // Keys of orderCache are topic ids and values are wanted positions; null or empty input
        // returns an empty list.
        if (orderCache == null || orderCache.size() == 0) {
            return new ArrayList<>(0);
        }

        // Get the number of keys in the orderCache.
        int size = orderCache.size();

        // Create a list to store the assets.
        ArrayList<TopicAsset> topicAssets = new ArrayList<>(size);

        // Concatenate the keys from the orderCache into a comma-separated string.
        StringBuilder orderIds = new StringBuilder();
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
                topicAssets.add(topicAssetCache.valueAt(i));
            }
        }

        return topicAssets;
    }

    @NonNull
    public static ArrayList<UserQuizAsset> loadUnsyncedUserQuizzes(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        ArrayList<UserQuizAsset> userQuizAssets = new ArrayList<>();

        // Query the unsynced rows from the provider.
        Uri uri = DatabaseContract.UserQuiz.CONTENT_URI_UNSYNCED;
        if (userAsset != null) {
            // The user override is added only when a user is given; each quiz then gets its
            // flashcard ids in a separate query.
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

    @Nullable
    public static UserAsset loadUser(@NonNull Context context, int id) {
        Debug.v(id);

        UserAsset userAsset = null;
        ContentResolver contentResolver = context.getContentResolver();

        // The user id travels in the Uri; null when no row matches.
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
        // Shorthand with no user override.
        return loadUserCertification(context, null, id, joinCertificationFlashcards, setupCertificationState);
    }

    @NonNull
    public static ArrayList<UserCertificationAsset> loadUserCertifications(@NonNull Context context, boolean joinCertificationFlashcards, boolean setupCertificationState) {
        // Shorthand with no user override.
        return loadUserCertifications(context, null, joinCertificationFlashcards, setupCertificationState);
    }

    @Nullable
    public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, String columnName) {
        UserProfileConfigurationAsset userProfileConfigurationAsset = null;
        ContentResolver contentResolver = context.getContentResolver();

        // Looked up by column name through the Uri; null when no row matches.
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
        // Shorthand: no user override, and every entry rather than only unsynced ones.
        return loadUserProfileStateEntries(context, null, false);
    }

    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, int id) {
        UserProfileStateEntry userProfileStateEntry = null;
        ContentResolver contentResolver = context.getContentResolver();

        // The entry id travels in the Uri; null when no row matches.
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

        // saveState also calls this with a category id, which is how category and flashcard states
        // are matched to a user quiz.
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

    @NonNull
    public static int[] loadUserQuizFlashcardIds(@NonNull ContentResolver contentResolver, int quizId) {
        // Prepare to get the flashcard ids for the quiz flashcards.
        int[] flashcardIds = new int[]{};

        // Get the quiz flashcards list.
        Uri uri = DatabaseContract.UserQuiz.buildFlashcardsDirUri(String.valueOf(quizId));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            // Sized by row count and filled by cursor position; a null cursor leaves the empty
            // array.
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

        // Flashcards are fetched only when the quiz exists, ordered by flashcard_states._id, and
        // appended to the list getFlashcardAssets returns. That list must be non-null and mutable.
        if (userQuizAsset != null) {
            // Get the quiz flashcards list.
            uri = DatabaseContract.UserQuiz.buildFlashcardsDirUri(idStr);
            cursor = context.getContentResolver().query(uri, null, null, null, "flashcard_states._id");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Get the flashcard asset.
                    FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);

                    // Set the category id from the user quiz after joining the flashcards.
                    flashcardAsset.setCategoryId(userQuizAsset.getCategoryId());

                    // Join the flashcard state if necessary.
                    if (joinState) {
                        // State is looked up with the quiz's category id, which was just copied
                        // onto the flashcard, so the state and the flashcard agree on category.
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
        // Shorthand with no user override.
        return loadUserQuizzesWithStates(context, null, joinFlashcardIds);
    }

    public static ArrayList<UserState> loadUserStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean unsyncedOnly) {
        ArrayList<UserState> userStates = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;
        // With unsyncedOnly only rows whose synced column is 0 are read.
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

        // The page id travels in the Uri; null when no row matches.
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
        // parseInt throws for a non-numeric id. Every returned page receives the parsed category
        // id.
        int categoryIdInt = Integer.parseInt(categoryId);

        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    WebPageAsset asset = new WebPageAsset(cursor);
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
        // Replaces the asset's state with a freshly reset one; any stored state is not read first.
        categoryAsset.setCategoryState(createCategoryState(context, categoryAsset.getId(), saveState));
    }

    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, boolean forcedReset, boolean saveState) {
        Debug.v();
        // Resets at the current time.
        resetFlashcardState(context, flashcardAsset, forcedReset, saveState, System.currentTimeMillis());
    }

    public static void saveAssetAssociationState(@NonNull Context context, int assetAssociationId, boolean isDismiss) {
        // isDismiss true stores "unviewed", false stores "viewed". The state is inserted at once
        // through saveState rather than handed to startStateTask.
        AssetAssociationState assetAssociationState = new AssetAssociationState();
        assetAssociationState.setAssetAssociationId(assetAssociationId);
        assetAssociationState.setState(isDismiss ? "unviewed" : "viewed");
        assetAssociationState.setTimestamp(System.currentTimeMillis());
        saveState(context, assetAssociationState);
    }

    public static <T extends BaseState> void saveState(@NonNull Context context, @NonNull T baseState) {
        // Shorthand with no user override.
        saveState(context, null, baseState);
    }

    public static void saveUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v(userAsset);

        Uri uri = DatabaseContract.User.buildUserIdUri(String.valueOf(userAsset.getId()));
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = userAsset.getContentValues();

        // Works as an upsert: it updates the row at the user's Uri and inserts the same values
        // only when no row was updated.
        int rows = contentResolver.update(uri, values, null, null);
        Debug.v("updated rows: %d", rows);
        if (rows == 0) {
            contentResolver.insert(uri, values);
        }
    }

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
                // Every search result is tagged with the search-results resource type, whatever
                // its media type, unlike the category loaders, which tag only audio and video.
                attachmentAsset.getSourceProperties().put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_search_results));
                if (purchasedAssetIds != null) {
                    attachmentAsset.setPurchased(purchasedAssetIds.contains(attachmentAsset.getId()));
                }
                attachmentAssets.add(attachmentAsset);
            }
            cursor.close();
        }

        return attachmentAssets;
    }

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
                // Purchase is set only when an id set is given; otherwise the flag stays as the
                // FlashcardAsset constructor left it.
                if (purchasedAssetIds != null) {
                    flashcardAsset.setPurchased(purchasedAssetIds.contains(flashcardAsset.getId()));
                }
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }

        return flashcardAssets;
    }

    @NonNull
    public static ArrayList<MnemonicAsset> searchMnemonics(
            @NonNull ContentResolver contentResolver,
            @Nullable HashSet<Integer> categoryTypeIds,
            @Nullable CharSequence text,
            @Nullable HashSet<Integer> purchasedModuleIds
    ) {
        ArrayList<MnemonicAsset> list = new ArrayList<>();
        // Null or empty text becomes '%'. Results are sorted by mnemonic number, and an empty type
        // set returns nothing.
        Uri uri = DatabaseContract.MnemonicsFts.buildMnemonicFts(((text == null || TextUtils.isEmpty(text)) ? "%" : text.toString()));
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                return list;
            } else {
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
        // Null or empty text becomes '%'. No category filter is applied, and results are sorted by
        // generic name, ignoring case.
        Uri uri = DatabaseContract.MonographsFts.buildMonographsFts(((text == null || TextUtils.isEmpty(text)) ? "%" : text.toString()));
        String[] projection = MonographAsset.PROJECTION_SIMPLE;
        String selection = null;
        String selectionArgs[] = null;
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
        // Unlike the other searches, empty text passes null to the Uri builder instead of '%'.
        Uri uri = DatabaseContract.MonographDrugNamesFts.buildMonographDrugNamesFts((text == null || TextUtils.isEmpty(text)) ? null : text.toString());
        String[] projection = MonographDrugName.PROJECTION;
        String selection = null;
        String[] selectionArgs = null;
        // A categoryId of 0 means no category filter.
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
        // A non-zero categoryId takes precedence over type ids. Example: categoryId 5 with types
        // {1, 2} filters only on category_id=5. With categoryId 0, an empty type set returns
        // nothing.
        if (categoryId != 0) {
            selection.append("category_id");

            selection.append("=?");
            selectionArgs.add(String.valueOf(categoryId));
        } else if (categoryTypeIds != null) {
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
        String sortOrder = "product_associations.sort_order";
        Cursor cursor = contentResolver.query(uri, TopicAsset.PROJECTION_FTS, selection.toString(),
                selectionArgs.toArray(new String[0]), sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);
                if (purchasedModuleIds != null) {
                    // Purchase is tested against the topic's root id, as in loadTopicsWithOrder.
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
        // Example: delivered answers [correct, wrong, unanswered, correct] give 3 answered and 2
        // earned credits, and the unanswered one becomes the only available question.
        for (CertificationFlashcardAsset certificationFlashcardAsset : userCertificationAsset.getQuestionsDelivered()) {
            if (certificationFlashcardAsset.getCorrect() != null) {
                answeredQuestions++;
                if (certificationFlashcardAsset.getCorrect()) {
                    earnedCredits++;
                }
            } else {
                availableQuestions.add(certificationFlashcardAsset);
            }
        }
        // A non-zero earned-at time counts as earned even when the credits fall short. Example: a
        // minimum of 2 with 2 earned credits counts as earned.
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
        // A null destination sets no counts at all. An unlisted destination falls through every
        // case, so counts of 0 and 0 are still written.
        if (navigationDestination != null) {
            ArrayList<Integer> categoryIds = null;
            switch (navigationDestination) {
                case "about":
                case "navigation_group":
                    // Group destinations recurse into their child items (loaded with ownership)
                    // and add up the children's counts.
                    ArrayList<NavigationItemAsset> navItems = loadNavigationItemsByGroupIdWithOwnership(
                            context,
                            navigationItemAsset.getResourceId(),
                            null
                    );
                    for (NavigationItemAsset navItem : navItems) {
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
                    // These destinations count every category under the type recursively; quiz
                    // destinations use the quizzes Uri instead.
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
                    totalAssetsCount = 1;
                    if (navigationItemAsset.isPurchased()) {
                        purchasedAssetsCount = 1;
                    }
                    break;
            }

            if (categoryIds != null) {
                // Example: a purchased item with category ids [1, 2, 3] and purchased set {2} gets
                // 1 purchased out of 3. An unpurchased item gets 0 out of 3, without fetching
                // purchase data.
                if (navigationItemAsset.isPurchased()) {
                    PurchaseOrderHelper.Data purchaseData =
                            PurchaseOrderHelper.getPurchaseCategoryData(context);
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
        // Nothing is started when the bookmarkable asset lacks @AssetType; the caller then
        // receives null.
        BookmarkState bookmarkState = createBookmarkState(bookmarkableAsset, contextAsset, deleted);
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
        // The stored state is read for the current user. When none exists, a reset state is
        // created and passed to startStateTask first, so the updates below start a second state
        // task.
        CategoryState categoryState = loadCategoryState(context.getContentResolver(), categoryAsset.getId());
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
        // The state held on the asset is used, not the stored one. When it is missing, a reset
        // state is attached and started first, without a reset time.
        FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        if (flashcardState == null) {
            resetFlashcardState(context, flashcardAsset, false, true);
            flashcardState = flashcardAsset.getFlashcardState();
        }
        // Null arguments leave their fields unchanged, so a caller can update a single field.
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
        // Giving an image URL also sets the upload flag, which loadFlashcardStates uses in its
        // images-to-upload filter.
        if (imageUrl != null) {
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
        // Without @AssetType on the asset the state is neither changed nor started. When it is
        // present, the creation time is overwritten with now on every update.
        if (annotation != null) {
            highlightState.setResourceId(highlightableAsset.getId());
            highlightState.setResourceType(annotation.type());
            highlightState.setDeleted(deleted);
            highlightState.setMobileCreatedAt(System.currentTimeMillis());
            AssetFactory.getInstance(context).startStateTask(highlightState);
        }
    }

    public static void updateUserState(@NonNull Context context, int longestCorrectStreak) {
        Debug.v("longest_streak: %d", longestCorrectStreak);
        // A new state carries only the streak and the current time; fields not set here keep
        // whatever defaults UserState gives them.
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
        // A type name adds show_on_mobile=1 as well as the type match. Without one, every order is
        // returned, hidden ones included, in ascending sort_order.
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
                // Each join costs one query per order.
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
        if (user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            // The array is sized by row count and filled in cursor order. An empty result still
            // replaces earlier ids with a zero-length array; a null cursor leaves the state's ids
            // untouched.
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
        // The user override is added only when a user is given.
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

        // The category id travels in the Uri, and the optional user override applies to all three
        // queries.
        Uri categoryUri = DatabaseContract.Categories.buildCategoryUri(String.valueOf(categoryId));
        if (user != null) {
            categoryUri = DatabaseContractHelper.addOverrideUserId(categoryUri, String.valueOf(user.getId()));
        }
        cursor = contentResolver.query(categoryUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryAsset = new CategoryAsset(cursor);
            }
            cursor.close();
        }

        if (categoryAsset != null) {
            // The type is loaded with a second query using the category's type id; when none is
            // found, setCategoryType receives null.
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
                categoryAsset.setCategoryType(categoryTypeAsset);
            }
            if (loadCategoryStates) {
                // The state may be null; it is set anyway, which clears any state the constructor
                // produced.
                CategoryState categoryState = loadCategoryState(contentResolver, user, categoryId);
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
        // The category id travels in the Uri; null when no state row exists.
        Uri uri = DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(categoryId));
        if (user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        final Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryState = new CategoryState(cursor);
            }
            cursor.close();
        }
        return categoryState;
    }

    // <editor-fold desc="Convenience Methods (internal)">

    // <editor-fold desc="Flashcards">


    /**
     * Load a {@link FlashcardAsset} via flashcard id, also loading the answers.
     * <p>
     * Can join with state if <code>joinState</code> is true and <code>categoryId</code> is valid (> 0).
     *
     * @param context
     * @param userAsset                 Optional user asset used for resolving associations
     * @param flashcardId
     * @param categoryId
     * @param joinState
     * @param isUserQuizFlashcard
     * @param isLearningModuleFlashcard
     * @return
     */
    @Nullable
    @VisibleForTesting
    public static FlashcardAsset loadFlashcard(@NonNull Context context, @Nullable UserAsset userAsset, int flashcardId, int categoryId, boolean joinState, boolean isUserQuizFlashcard, boolean isLearningModuleFlashcard) {
        // The base row comes from the private overload, which picks the Uri from the quiz and
        // learning-module flags. Every join below runs only when that row exists.
        FlashcardAsset flashcardAsset = loadFlashcard(context, userAsset, flashcardId, categoryId, isUserQuizFlashcard, isLearningModuleFlashcard);

        if (flashcardAsset != null) {
            final ContentResolver contentResolver = context.getContentResolver();
            final String contentItemId = String.valueOf(flashcardId);

            // If join state and category is valid (> 0), load state.
            flashcardAsset.setAnswers(loadAnswers(contentResolver, contentItemId)); // Add the answers.
            // A categoryId of 0 or less skips the state, so the flashcard keeps the status id read
            // from its row.
            if (joinState && categoryId > 0) {
                // Join state
                final FlashcardState flashcardState = loadFlashcardState(context, userAsset, flashcardId, categoryId);
                flashcardAsset.setFlashcardState(flashcardState);
                // loadFlashcardState never returns null, so its status can be read without a
                // check.
                flashcardAsset.setFlashcardStatusId(flashcardState.getFlashcardStatusId());

                // Restore answer selection from state.
                Utils.restoreAnswerSelectionFromState(flashcardAsset);
            }

            // Join CaseAsset.
            final boolean flashcardsDisableCaseIds = loadProductVar(context, context.getString(R.string.flashcards_disable_case_ids), false);
            Debug.v("disableCaseIds: %b", flashcardsDisableCaseIds);
            if (!flashcardsDisableCaseIds) {
                // Not disabled, so proceed...
                CaseAsset caseAsset = null;
                final Uri uri = DatabaseContract.Cases.buildCaseUri(String.valueOf(flashcardAsset.getCaseId()));
                final Cursor cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        caseAsset = new CaseAsset(cursor);
                    }
                    cursor.close();
                }
                // When no case row matches, the case is set to null.
                flashcardAsset.setCase(caseAsset);
            }

            // Join images.
            flashcardAsset.setImages(loadImages(contentResolver, flashcardId));

            // Join mnemonics
            ArrayList<MnemonicAsset> mnemonicAssets = new ArrayList<>();

            // Determine if mnemonic flashcard association is disabled.
            final boolean mnemonicFlashcardAssociationDisabled = TopicsMigrationHelper.getInstance().isTopicsDisableMnemonicFlashcardAssociations();
            Debug.v("disableMnemonicAssociation: %b", mnemonicFlashcardAssociationDisabled);
            // The same topics migration switch used by loadFlashcardsForMnemonicId decides whether
            // mnemonics are joined; when disabled, an empty list is set.
            if (!mnemonicFlashcardAssociationDisabled) {
                // Not disabled, so proceed...
                final Uri uri = DatabaseContract.Flashcards.buildMnemonicsDirUri(contentItemId);
                final Cursor cursor = contentResolver.query(uri, null, null, null, "number"); // Sorted by number
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            mnemonicAssets.add(new MnemonicAsset(cursor));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }

            flashcardAsset.setMnemonics(mnemonicAssets);

            // Join attachments
            final ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
            // Plain attachments of the flashcard, separate from the association attachments
            // gathered below.
            Cursor cursor = contentResolver.query(DatabaseContract.Flashcards.buildAttachmentsDirUri(contentItemId), AttachmentAsset.PROJECTION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    attachmentAssets.add(new AttachmentAsset(cursor));
                }
                cursor.close();
            }
            flashcardAsset.setAttachments(attachmentAssets);

            // Join exhibits
            flashcardAsset.setExhibits(loadExhibits(contentResolver, flashcardAsset.getExhibitId()));

            // Join exhibit grouping
            final GroupingAsset exhibitGroupingAsset = loadExhibitGrouping(context, flashcardId);
            if (exhibitGroupingAsset != null) {
                flashcardAsset.setExhibitButtonText(exhibitGroupingAsset.getAssetAssociationButtonText());
                flashcardAsset.setExhibitTopics(loadTopicsForGroupingId(context, exhibitGroupingAsset.getId()));
            }

            // Associations
            final ArrayList<AssetAssociable> assetAssociableList = new ArrayList<>();

            Cursor attachmentCursor;
            // Type attachment - question context
            attachmentCursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdAttachmentsUri(contentItemId),
                    AttachmentAsset.PROJECTION_ASSET_ASSOCIATION,
                    null,
                    null,
                    null);
            if (attachmentCursor != null) {
                while (attachmentCursor.moveToNext()) {
                    assetAssociableList.add(new AttachmentAsset(attachmentCursor));
                }
                attachmentCursor.close();
            }

            // Type attachment - rationale context
            attachmentCursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextRationaleIdAttachmentsUri(contentItemId),
                    AttachmentAsset.PROJECTION_ASSET_ASSOCIATION,
                    null,
                    null,
                    null);
            if (attachmentCursor != null) {
                while (attachmentCursor.moveToNext()) {
                    assetAssociableList.add(new AttachmentAsset(attachmentCursor));
                }
                attachmentCursor.close();
            }

            Cursor topicCursor;
            // Type topic - question context
            topicCursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdTopicsUri(contentItemId),
                    TopicAsset.PROJECTION_ASSET_ASSOCIATION,
                    null,
                    null,
                    null);
            if (topicCursor != null) {
                while (topicCursor.moveToNext()) {
                    assetAssociableList.add(new TopicAsset(topicCursor));
                }
                topicCursor.close();
            }

            // Type topic - rationale context
            topicCursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextRationaleIdTopicsUri(contentItemId),
                    TopicAsset.PROJECTION_ASSET_ASSOCIATION,
                    null,
                    null,
                    null);
            if (topicCursor != null) {
                while (topicCursor.moveToNext()) {
                    assetAssociableList.add(new TopicAsset(topicCursor));
                }
                topicCursor.close();
            }

            Cursor flashcardCursor;
            // Type flashcard - question context
            flashcardCursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdFlashcardsUri(contentItemId),
                    FlashcardAsset.PROJECTION_ASSET_ASSOCIATION,
                    null,
                    null,
                    null);
            if (flashcardCursor != null) {
                while (flashcardCursor.moveToNext()) {
                    assetAssociableList.add(new FlashcardAsset(flashcardCursor));
                }
                flashcardCursor.close();
            }

            // Type flashcard - rationale context
            flashcardCursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextRationaleIdFlashcardsUri(contentItemId),
                    FlashcardAsset.PROJECTION_ASSET_ASSOCIATION,
                    null,
                    null,
                    null);
            if (flashcardCursor != null) {
                while (flashcardCursor.moveToNext()) {
                    assetAssociableList.add(new FlashcardAsset(flashcardCursor));
                }
                flashcardCursor.close();
            }

            flashcardAsset.setAssetAssociables(assetAssociableList);
        }

        return flashcardAsset;
    }

    /**
     * Load state for specific flashcard using provided ids.
     * <p>
     * If no state is found, new FlashcardState is returned that is configured but not yet
     * saved to the database.
     *
     * @param context
     * @param userAsset    Optional user asset used for resolving associations
     * @param flashcardId
     * @param categoryId
     * @return
     */
    @NonNull
    public static FlashcardState loadFlashcardState(@NonNull Context context, @Nullable UserAsset userAsset, int flashcardId, int categoryId) {
        Debug.v("categoryId: %d, flashcardId: %d", categoryId, flashcardId);

        // This unanswered default is returned when no row exists, which is why the method is
        // non-null.
        FlashcardState flashcardState = new FlashcardState();
        flashcardState.setFlashcardId(flashcardId);
        flashcardState.setCategoryId(categoryId);
        flashcardState.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);

        Uri uri = DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(flashcardId), String.valueOf(categoryId));
        // Only the stored row's columns replace the default; the default keeps just the ids and
        // the unanswered status.
        uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri; // Add optional override
        final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                flashcardState = new FlashcardState(cursor);
            }
            cursor.close();
        }

        // Join answer id state
        loadAnswerIds(context.getContentResolver(), userAsset, flashcardState);

        return flashcardState;
    }


    // </editor-fold desc="Flashcards">

    // <editor-fold desc="Purchase orders">


    /**
     * Retrieve a List of PurchaseOrderAssets to be used with the "upgrade" screen/modal:
     * the highest owned purchase order followed by the available ones beyond it.
     * <p>
     * If no purchase order is owned, returns an empty list.
     *
     * @param contentResolver
     * @param userAsset             Optional user asset used for resolving associations
     * @param purchaseOrderTypeName Purchase order type name
     * @return
     */
    @NonNull
    @VisibleForTesting
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull String purchaseOrderTypeName) {
        final ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

        // Highest owned
        final PurchaseOrderAsset highestOwnedPurchaseOrderAsset = loadPurchaseOrderHighestOwned(contentResolver, userAsset, purchaseOrderTypeName);
        Debug.v("highestOwnedPo: %s", highestOwnedPurchaseOrderAsset);

        // Highest owned and available
        if (highestOwnedPurchaseOrderAsset != null) {
            purchaseOrderAssets.add(highestOwnedPurchaseOrderAsset);
            // Available orders are those whose parent_id is the highest owned order, so the list
            // is that order followed by its visible children in sort order.
            purchaseOrderAssets.addAll(loadPurchaseOrdersAvailable(contentResolver, userAsset, purchaseOrderTypeName, highestOwnedPurchaseOrderAsset, false, false));
        }

        return purchaseOrderAssets;
    }


    // </editor-fold desc="Purchase orders">

    // <editor-fold desc="User Certifications">


    /**
     * Load certification by certification id
     *
     * @param context
     * @param userAsset                    Optional user asset used for resolving associations
     * @param userCertificationId
     * @param joinCertificationFlashcards
     * @param setupCertificationState
     * @return
     */
    @Nullable
    @VisibleForTesting
    public static UserCertificationAsset loadUserCertification(@NonNull Context context, @Nullable UserAsset userAsset, int userCertificationId, boolean joinCertificationFlashcards, boolean setupCertificationState) {
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri uri = DatabaseContract.UserCertifications.buildUserCertificationUri(String.valueOf(userCertificationId)); // DO JOIN CERTIFICATION
        // The projection joins the certification, so getCertificationAsset has a value when the
        // row is read.
        final Cursor cursor = contentResolver.query(uri, UserCertificationAsset.PROJECTION_JOIN_CERTIFICATIONS, null, null, null);
        UserCertificationAsset userCertificationAsset = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userCertificationAsset = new UserCertificationAsset(cursor);

                final CertificationAsset certificationAsset = userCertificationAsset.getCertificationAsset();
                if (joinCertificationFlashcards) {
                    userCertificationAsset.setQuestionsDelivered(loadCertificationFlashcards(contentResolver, userAsset, userCertificationId, certificationAsset.getCategoryId()));
                }

                // Purchase is decided by whether the certification's category id is among the
                // purchased category ids, and the state is then derived from the delivered
                // questions by setCertificationStateData.
                if (setupCertificationState) {
                    final PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
                    certificationAsset.setPurchased(purchaseData.purchasedCategoryIds.contains(certificationAsset.getCategoryId()));
                    setCertificationStateData(userCertificationAsset, certificationAsset.isPurchased());
                }
            }
            cursor.close();
        }
        return userCertificationAsset;
    }

    /**
     * Load user certifications and return as a list
     *
     * @param context
     * @param userAsset                    Optional user asset used for resolving associations
     * @param joinCertificationFlashcards
     * @param setupCertificationState      Considers purchased, trial flag etc. Can be true regardless of joinCertificationFlashcards param
     * @return
     */
    @NonNull
    @VisibleForTesting
    public static ArrayList<UserCertificationAsset> loadUserCertifications(@NonNull Context context, @Nullable UserAsset userAsset, boolean joinCertificationFlashcards, boolean setupCertificationState) {
        final ArrayList<UserCertificationAsset> userCertificationAssets = new ArrayList<>();
        // Purchase data is fetched once for all rows, before the query runs.
        final PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);

        // Trial certifications are omitted when a non-free, non-trial purchase order is active.
        final PurchaseOrderAsset highestNonTrialActivePurchaseOrderAsset = UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;
        // Trials are included when there is no active non-trial order or when that order is free.
        final boolean includeTrials = highestNonTrialActivePurchaseOrderAsset == null || highestNonTrialActivePurchaseOrderAsset.isFree();

        final ContentResolver contentResolver = context.getContentResolver();
        final Uri uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserCertifications.CONTENT_URI, String.valueOf(userAsset.getId())) : DatabaseContract.UserCertifications.CONTENT_URI; // DO JOIN CERTIFICATION
        final Cursor cursor = contentResolver.query(uri, UserCertificationAsset.PROJECTION_JOIN_CERTIFICATIONS, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final UserCertificationAsset userCertificationAsset = new UserCertificationAsset(cursor);
                Debug.v("userCertificationAsset: %s", userCertificationAsset);
                final CertificationAsset certificationAsset = userCertificationAsset.getCertificationAsset();
                certificationAsset.setPurchased(purchaseData.purchasedCategoryIds.contains(certificationAsset.getCategoryId()));

                // The purchased flag is set before this filter, so even skipped trial rows have
                // been marked.
                if (includeTrials || !certificationAsset.isTrial()) {
                    if (joinCertificationFlashcards) {
                        userCertificationAsset.setQuestionsDelivered(loadCertificationFlashcards(contentResolver, userAsset, userCertificationAsset.getId(), certificationAsset.getCategoryId()));
                    }

                    if (setupCertificationState) {
                        setCertificationStateData(userCertificationAsset, certificationAsset.isPurchased());
                    }

                    userCertificationAssets.add(userCertificationAsset);
                }
            }
            cursor.close();
        }

        return userCertificationAssets;
    }


    // </editor-fold desc="User Certifications">

    // <editor-fold desc="Other">


    /**
     * Load user profile state entries, sorted by the profile configuration sort order.
     *
     * @param context
     * @param userAsset    Optional user asset used for resolving associations
     * @param unsyncedOnly If true, returns all flagged as unsynced; otherwise, all rows
     * @return
     */
    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context, @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        final ArrayList<UserProfileStateEntry> userProfileStateEntries = new ArrayList<>();
        final String selection;
        final String[] selectionArgs;

        // Only unsynced entries
        if (unsyncedOnly) {
            // Unsynced mode binds "0" to the synced column; otherwise every entry is read. Results
            // are sorted by the configuration's sort order.
            selectionArgs = new String[]{String.valueOf(0)}; // false
            selection = "user_profile_states.synced=?"; // synced = 0
        }
        // All entries
        else {
            selection = null;
            selectionArgs = null;
        }

        // Do query
        final Uri uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserProfileStateEntries.CONTENT_URI, String.valueOf(userAsset.getId())) : DatabaseContract.UserProfileStateEntries.CONTENT_URI;
        final Cursor cursor = context.getContentResolver().query(uri, UserProfileStateEntry.PROJECTION, selection, selectionArgs, "user_profile_configuration.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userProfileStateEntries.add(new UserProfileStateEntry(cursor));
            }
            cursor.close();
        }

        return userProfileStateEntries;
    }

    /**
     * Load user quiz assets along with their states.
     *
     * @param context
     * @param userAsset             Optional user asset used for resolving associations
     * @param joinUserQuizFlashcard If true, also loads the flashcard ids of each user quiz
     * @return ArrayList with 0 or more User Quiz Assets
     */
    @NonNull
    @VisibleForTesting
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, @Nullable UserAsset userAsset, boolean joinUserQuizFlashcard) {
        final ArrayList<UserQuizAsset> userQuizAssets = new ArrayList<>();

        // The Uri joins category state; each quiz optionally gets its flashcard ids in an extra
        // query.
        final Uri uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserQuiz.CONTENT_URI_JOIN_CATEGORY_STATE_URI, String.valueOf(userAsset.getId())) : DatabaseContract.UserQuiz.CONTENT_URI_JOIN_CATEGORY_STATE_URI;
        final Cursor cursor = context.getContentResolver().query(uri, UserQuizAsset.PROJECTION_JOIN_CATEGORY_STATE, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final UserQuizAsset userQuizAsset = new UserQuizAsset(cursor);

                if (joinUserQuizFlashcard) {
                    userQuizAsset.setFlashcardIds(loadUserQuizFlashcardIds(context.getContentResolver(), userQuizAsset.getId()));
                }

                userQuizAssets.add(userQuizAsset);
            }
            cursor.close();
        }

        return userQuizAssets;
    }


    // </editor-fold desc="Other">

    // </editor-fold desc="Convenience Methods (internal)">

    // <editor-fold desc="Convenience Methods (external)">

    // <editor-fold desc="Savers">


    /**
     * Save various state classes to the database.  Does NOT provide for saving non-state
     * classes -- this is intentional to reduce confusion between what is state and what is
     * meta data.  There is a distinction.
     *
     * @param context
     * @param userAsset Optional user asset used for resolving associations
     * @param <T>
     */
    public static <T extends BaseState> void saveState(@NonNull Context context, @Nullable UserAsset userAsset, @NonNull T state) {
        Debug.v(state);

        // These types are written with a single plain insert and no extra rules.
        if (state instanceof UserState ||
                state instanceof PurchaseReceiptAsset ||
                state instanceof BookmarkState ||
                state instanceof HighlightState ||
                state instanceof NoteState ||
                state instanceof TopicState ||
                state instanceof AssetAssociationState ||
                state instanceof AttachmentState ||
                state instanceof QuestionsAnsweredCountState ||
                state instanceof UserProfileStateEntry) {

            final ContentResolver contentResolver = context.getContentResolver();
            Uri uri = state.getDatabaseUri();
            uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri; // Add optional override
            contentResolver.insert(uri, state.getContentValues());
        }
        else if (state instanceof CategoryState) {
            final ContentResolver contentResolver = context.getContentResolver();
            Uri uri = state.getDatabaseUri();
            uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri; // Add optional override

            // Determine user quiz category id.
            final CategoryState categoryState = (CategoryState) state;
            // When a user quiz exists whose id equals the state's category id, the state is stored
            // under that quiz's category. Example: state category 77 and a user quiz 77 with
            // category 12 are stored as category 12.
            final UserQuizAsset userQuizAsset = loadUserQuiz(contentResolver, categoryState.getCategoryId());
            if (userQuizAsset != null) {
                final int categoryId = userQuizAsset.getCategoryId();
                Debug.v("categoryId: %d", categoryId);
                categoryState.setCategoryId(categoryId);
            }

            contentResolver.insert(uri, state.getContentValues());
        }
        else if (state instanceof FlashcardState) {
            final ContentResolver contentResolver = context.getContentResolver();
            Uri uri = state.getDatabaseUri();
            uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri; // Add optional override

            // Determine user quiz category id.
            final FlashcardState flashcardState = (FlashcardState) state;
            // The same quiz rewrite runs before the stored state is read, so the comparison uses
            // the rewritten category.
            final UserQuizAsset userQuizAsset = loadUserQuiz(contentResolver, flashcardState.getCategoryId());
            if (userQuizAsset != null) {
                final int categoryId = userQuizAsset.getCategoryId();
                Debug.v("categoryId: %d", categoryId);
                flashcardState.setCategoryId(categoryId);
            }

            // Always load what we have in the repository...
            final FlashcardState existingFlashcardState = loadFlashcardState(context, userAsset, flashcardState.getFlashcardId(), flashcardState.getCategoryId());

            // If state is at least as recent as the stored state, or was reset more recently, then update.
            final boolean updated = state.getMobileCreatedAt() >= existingFlashcardState.getMobileCreatedAt();
            // Example: stored created 100, lastReset 0; new created 90, lastReset 95. updated is
            // false but reset is true (95 ≥ 0 and 95 > 90), so the state is written. A state that
            // is neither newer nor reset is dropped silently.
            final boolean reset = flashcardState.getLastResetAt() >= existingFlashcardState.getLastResetAt() && flashcardState.getLastResetAt() > state.getMobileCreatedAt();

            // If updated or reset is true
            Debug.v("updated: %b, reset: %b", updated, reset);
            if (updated || reset) {
                Debug.v("Updating state");

                // Update state
                final Uri flashcardStateUri = contentResolver.insert(uri, state.getContentValues());
                // The inserted row's id is parsed from the returned Uri and used as the join key
                // for the answer rows.
                final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(flashcardStateUri); // Used in state answers next

                // Update flashcard state answers in a batch
                uri = DatabaseContract.FlashcardStatesAnswers.CONTENT_URI;
                uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri; // Add optional override
                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                ContentProviderOperation operation;
                // One insert per answer id; existing answer rows are not removed here, and an
                // empty answer list gives an empty batch.
                for (int answerId : flashcardState.getAnswerIds()) {
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("flashcard_state_id", flashcardStateId); // Join
                    contentValues.put("answer_id", answerId); // Answer referenced
                    operation = ContentProviderOperation.newInsert(uri)
                            .withValues(contentValues) // Setup k/v pairs
                            .build();
                    operations.add(operation);
                }

                // Execute
                try {
                    // A failed batch is only printed, after the state row was already inserted, so
                    // the caller is not told of the failure.
                    contentResolver.applyBatch("com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider", operations);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (state instanceof UserQuizAsset) {
            final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            ContentProviderOperation operation;

            final UserQuizAsset userQuizAsset = (UserQuizAsset) state;
            Debug.v("userQuizState: %s", userQuizAsset);

            // Save the user quiz
            final ContentResolver contentResolver = context.getContentResolver();
            Uri uri = userQuizAsset.getDatabaseUri();
            uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri; // Add optional override
            // The quiz row and all its flashcard join rows go into one batch.
            operation = ContentProviderOperation.newInsert(uri)
                    .withValues(userQuizAsset.getContentValues()) // Setup k/v pairs
                    .build();
            operations.add(operation);

            // Save the user quiz flashcard ids
            uri = DatabaseContract.UserQuizzesFlashcards.CONTENT_URI;
            uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri; // Add optional override
            for (int flashcardId : userQuizAsset.getFlashcardIds()) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("user_quiz_id", userQuizAsset.getId()); // Join
                contentValues.put("flashcard_id", flashcardId); // Flashcard referenced
                operation = ContentProviderOperation.newInsert(uri)
                        .withValues(contentValues) // Setup k/v pairs
                        .build();
                operations.add(operation);
            }

            // Execute
            try {
                // Errors are logged through Debug.e and not rethrown. Any BaseState subclass not
                // listed in these branches is ignored without a write.
                contentResolver.applyBatch("com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider", operations);
            } catch (Exception e) {
                Debug.e(e);
            }
        }
    }


    // </editor-fold desc="Savers">

    // </editor-fold desc="Convenience Methods (external)">

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver resolver, @Nullable UserAsset user) {
        Debug.v();
        PurchaseOrderAsset result = null;
        // Returns the first order with is_free set; which one wins among several depends on the
        // Uri's default order.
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
        // Selects visible children of the given order that have the named type, in sort_order.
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
        // includeExpired switches to a Uri that also returns expired owned orders; a type name
        // adds a bound type filter.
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
                if(includePurchaseReceipt) {
                    // The receipt is built from the same cursor row, so the owned Uri's default
                    // projection must include the receipt's columns.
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

    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard, boolean shouldResetAnswers, boolean saveToServer, long dateAndTime) {
        Debug.v();

        // The reset state keeps the flashcard's current status id and clears correct and raw
        // answer data.
        FlashcardState flashcardState = new FlashcardState();
        flashcardState.setFlashcardId(flashcard.getId());
        flashcardState.setCategoryId(flashcard.getCategoryId());
        flashcardState.setFlashcardStatusId(flashcard.getFlashcardStatusId());
        flashcardState.setCorrect(null);
        flashcardState.setRawAnswerData(null);
        flashcardState.setMobileCreatedAt(dateAndTime);

        // Only a requested answer reset stamps lastResetAt, which saveState's reset rule compares
        // against stored states.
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
        // The type id travels in the Uri; null when no row matches.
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
        // The key travels in the ProductVarTypes directory Uri; each typed overload below parses
        // the value from this result.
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
        // Shorthand with no user override.
        return loadPurchaseOrder(resolver, null, googleProductId);
    }

    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, @NonNull String key) {
        UserProfileStateEntry result = null;
        ContentResolver resolver = context.getContentResolver();
        // Looked up by key, without any user override.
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
            // The subquery drops any category that is some category's parent. Example: for a chain
            // 1 → 2 → 3, only 3 is kept.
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
        // Matches the Google Play product id with a bound argument.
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
            // The longest streak only grows. Example: stored 5 with 3 passed stays 5; with 8
            // passed it becomes 8. The number is replaced outright.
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
        // The flashcard id travels in the images directory Uri.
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
        // Same icon join as the other dashboard loader, but limited to one dashboard's widgets in
        // sort_order.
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
        // A resourceId of 0 or less ignores the resource. Example: ("topics", 7) binds ["topics",
        // "7"] to navigation_destination=? AND resource_id=?.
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
        // An empty or missing value returns the default.
        if (productVarAsset != null && !TextUtils.isEmpty(productVarAsset.getValue())) {
            result = productVarAsset.getValue();
        }
        return result;
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver, @NonNull String...destinationTypes) {
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        // Example: ("a", "b") gives (navigation_destination=?) OR (navigation_destination=?) with
        // ["a", "b"].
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

    public static boolean loadProductVar(@NonNull Context context, @NonNull String key, boolean defaultValue) {
        boolean result = defaultValue;
        ProductVarAsset productVarAsset = loadProductVar(context, key);
        if(productVarAsset != null) {
            // Any stored row overrides the default. parseBoolean gives true only for "true"
            // ignoring case, so with a default of true a value of "yes" yields false.
            result = Boolean.parseBoolean(productVarAsset.getValue());
        }
        return result;
    }

    public static float loadProductVar(@NonNull Context context, @NonNull String key, float defaultValue) {
        float result = defaultValue;
        ProductVarAsset productVarAsset = loadProductVar(context, key);
        if(productVarAsset != null) {
            try {
                // An unparsable or null value throws and is caught, so the default is kept.
                result = Float.parseFloat(productVarAsset.getValue());
            } catch (Exception e) { }
        }
        return result;
    }

    public static int loadProductVar(@NonNull Context context, @NonNull String key, int defaultValue) {
        int result = defaultValue;
        ProductVarAsset productVarAsset = loadProductVar(context, key);
        if (productVarAsset != null) {
            try {
                // Decimals such as "3.5" fail parseInt, and the default is kept.
                result = Integer.parseInt(productVarAsset.getValue());
            } catch (Exception e) { }
        }
        return result;
    }

    @NonNull
    private static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver, @Nullable String selection, @Nullable String[] selectionArgs) {
        ArrayList<NavigationItemAsset> navigationItems = new ArrayList<>();
        // No sort order is given, and unsupported destinations are skipped.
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
        // Every category row, without filters or joins.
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
        // Items linked to the purchase order; unlike the other navigation loaders, unsupported
        // destinations are kept.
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
        // Quiz flashcards use the quiz Uri. A non-zero category outside learning modules uses the
        // flashcard-and-category Uri; everything else uses the id-only Uri.
        if(isQuizFlashcard) {
            uri = DatabaseContract.Flashcards.buildUserQuizzesFlashcardUri(String.valueOf(flashcardId));
        }
        else if(categoryId != 0 && !isLearningModule) {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryIdUri(String.valueOf(flashcardId), String.valueOf(categoryId));
        }
        else {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdUri(String.valueOf(flashcardId));
        }
        if(user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = contentResolver.query(uri, FlashcardAsset.PROJECTION, null, null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                result = new FlashcardAsset(cursor);
                // The passed categoryId overwrites whatever the row held, even 0.
                result.setCategoryId(categoryId);
            }
            cursor.close();
        }
        return result;
    }
}
