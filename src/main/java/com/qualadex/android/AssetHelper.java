package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Static helpers that read assets and per-user states from the content provider into model
 * objects, or build new state objects. Each query closes its cursor before returning. A null
 * cursor or no rows gives null or an empty list, never an exception.
 */
public class AssetHelper {

    @Nullable
    private static DeckAsset createDeckAsset(@NonNull Cursor c) {
        DeckAsset deckAsset;
        DeckAsset supportedDeckAsset = null;

        deckAsset = new DeckAsset(c);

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
        // The date is carried in the URI and no values are sent. Which count is incremented is
        // decided entirely by the URI built from the calendar.
        contentResolver.insert(DatabaseContract.QuestionsAnsweredCountStates.buildIncrementDateCountUri(calendar), null);
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @Nullable String purchaseOrderTypeName) {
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

    /**
     * Convenience overload that passes null for the middle argument.
     */
    private static void loadAnswerIds(@NonNull ContentResolver contentResolver, @NonNull FlashcardState flashcardState) {
        loadAnswerIds(contentResolver, null, flashcardState);
    }

    @NonNull
    public static ArrayList<AnswerAsset> loadAnswers(@NonNull ContentResolver contentResolver, @NonNull String flashcardId) {
        ArrayList<AnswerAsset> answers = new ArrayList<>();

        // RANDOM() orders only answers that share a sort_order. Ties can come back in a different
        // order on each call, while distinct sort_order values keep their order.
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

        // Button text is applied only to an asset that was actually loaded. A null buttonText is
        // passed through as is.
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
            // A fresh cursor sits before the first row, so moveToNext alone visits every row. An
            // empty result gives an empty list.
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
        ArrayList<Integer> categoryIds = new ArrayList<>();

        //  Get categories associated with this category type.
        Cursor categoryIdsCursor = contentResolver.query(DatabaseContract.Categories.buildCategoryTypeRecursiveAssetsUri(String.valueOf(categoryTypeId)), null, null, null, null);

        if (categoryIdsCursor != null) {
            while (categoryIdsCursor.moveToNext()) {
                // Only column 0 is read. Whatever the URI's query returns first is taken as the
                // category id.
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

        // The state is built with deleted set to true. When no stored row matches, the returned
        // state is a new one that starts out deleted.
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
                // A stored row replaces the built state entirely, including its deleted flag. Only
                // the first matching row is used.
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
        // Each result is marked purchased only when its id is in ownedMonographIds. An empty set
        // marks none as purchased.
        ArrayList<MonographAsset> monographAssets = new ArrayList<>();

        // A null or empty query is replaced by "%", so the URI always carries a non-empty search
        // segment.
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
        // Same rules as the monograph variant: "%" stands in for a missing query, and purchased
        // comes from ownedTopicIds.
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();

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

        // Images are fetched only for a case that was found. The case always gets a list, which is
        // empty when no image rows or no cursor come back.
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

}
