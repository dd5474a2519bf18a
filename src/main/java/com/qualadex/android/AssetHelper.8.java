package com.qualadex.android;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Used for loading/saving asset models.
 */
public class AssetHelper {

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
        // Returns null when the base flashcard is not found, and every join below is skipped.
        FlashcardAsset flashcardAsset = loadFlashcard(context, userAsset, flashcardId, categoryId, isUserQuizFlashcard, isLearningModuleFlashcard);

        if (flashcardAsset != null) {
            final ContentResolver contentResolver = context.getContentResolver();
            final String contentItemId = String.valueOf(flashcardId);

            // If join state and category is valid (> 0), load state.
            flashcardAsset.setAnswers(loadAnswers(contentResolver, contentItemId)); // Add the answers.
            // State is joined only for a positive category id. Otherwise the flashcard state stays
            // unset and the status id is left as loaded. The answers are set before this block
            // because restoring the selection works on them.
            if (joinState && categoryId > 0) {
                // Join state
                final FlashcardState flashcardState = loadFlashcardState(context, userAsset, flashcardId, categoryId);
                flashcardAsset.setFlashcardState(flashcardState);
                // loadFlashcardState never returns null, so no check is needed. The status is
                // unanswered when no stored row exists.
                flashcardAsset.setFlashcardStatusId(flashcardState.getFlashcardStatusId());

                // Restore answer selection from state.
                Utils.restoreAnswerSelectionFromState(flashcardAsset);
            }

            // Join CaseAsset.
            final boolean flashcardsDisableCaseIds = loadProductVar(context, context.getString(R.string.flashcards_disable_case_ids), false);
            Debug.v("disableCaseIds: %b", flashcardsDisableCaseIds);
            // When the product variable disables case ids, the case is left untouched. When
            // enabled and no case row matches, the case is set to null.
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
                flashcardAsset.setCase(caseAsset);
            }

            // Join images.
            flashcardAsset.setImages(loadImages(contentResolver, flashcardId));

            // Join mnemonics
            ArrayList<MnemonicAsset> mnemonicAssets = new ArrayList<>();

            // Determine if mnemonic flashcard association is disabled.
            final boolean mnemonicFlashcardAssociationDisabled = TopicsMigrationHelper.getInstance().isTopicsDisableMnemonicFlashcardAssociations();
            Debug.v("disableMnemonicAssociation: %b", mnemonicFlashcardAssociationDisabled);
            // When mnemonic associations are disabled, an empty list is still set, never null.
            if (!mnemonicFlashcardAssociationDisabled) {
                // Not disabled, so proceed...
                final Uri uri = DatabaseContract.Flashcards.buildMnemonicsDirUri(contentItemId);
                // Mnemonics come back ordered by their number column.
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
            // The attachment list is empty, not null, when the query returns nothing or a null
            // cursor.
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
            // Without an exhibit grouping, the button text and exhibit topics are left unset.
            if (exhibitGroupingAsset != null) {
                flashcardAsset.setExhibitButtonText(exhibitGroupingAsset.getAssetAssociationButtonText());
                flashcardAsset.setExhibitTopics(loadTopicsForGroupingId(context, exhibitGroupingAsset.getId()));
            }

            // Associations
            final ArrayList<AssetAssociable> assetAssociableList = new ArrayList<>();

            // All associables share one list, grouped by type: attachments, then topics, then
            // flashcards, each with question context before rationale context.
            Cursor attachmentCursor;
            // Type attachment - question context
            attachmentCursor = contentResolver.query(DatabaseContract.AssetAssociations.buildTypeFlashcardContextQuestionIdAttachmentsUri(contentItemId),
                    AttachmentAsset.PROJECTION_ASSET_ASSOCIATION,
                    null,
                    null,
                    null);
            if (attachmentCursor != null) {
                while (attachmentCursor.moveToNext()) {
                    // Built from the association projection, which differs from the plain
                    // attachment projection used above.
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
                    // These flashcards are built only from association columns; answers, state and
                    // other joins are not loaded for them.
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

            // Always a non-null list, possibly empty.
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

        // Pre-filled with the ids and unanswered status, so callers get a usable state when no row
        // exists. A found row replaces this object entirely.
        FlashcardState flashcardState = new FlashcardState();
        flashcardState.setFlashcardId(flashcardId);
        flashcardState.setCategoryId(categoryId);
        flashcardState.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);

        Uri uri = DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(flashcardId), String.valueOf(categoryId));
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
        // Stays empty when nothing is owned, since available orders are only loaded relative to an
        // owned one.
        final ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

        // Highest owned
        final PurchaseOrderAsset highestOwnedPurchaseOrderAsset = loadPurchaseOrderHighestOwned(contentResolver, userAsset, purchaseOrderTypeName);
        Debug.v("highestOwnedPo: %s", highestOwnedPurchaseOrderAsset);

        // Highest owned and available
        if (highestOwnedPurchaseOrderAsset != null) {
            purchaseOrderAssets.add(highestOwnedPurchaseOrderAsset);
            // Available orders are appended after the highest owned one, which is always first in
            // the list.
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
        final Cursor cursor = contentResolver.query(uri, UserCertificationAsset.PROJECTION_JOIN_CERTIFICATIONS, null, null, null);
        UserCertificationAsset userCertificationAsset = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userCertificationAsset = new UserCertificationAsset(cursor);

                final CertificationAsset certificationAsset = userCertificationAsset.getCertificationAsset();
                if (joinCertificationFlashcards) {
                    // The certification join is read from the same cursor row, so its category id
                    // is available here without another query.
                    userCertificationAsset.setQuestionsDelivered(loadCertificationFlashcards(contentResolver, userAsset, userCertificationId, certificationAsset.getCategoryId()));
                }

                if (setupCertificationState) {
                    // Purchase data is fetched only when state setup is requested. The list loader
                    // fetches it once up front instead.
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
        final PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);

        // Trial certifications are omitted when a non-free, non-trial purchase order is active.
        final PurchaseOrderAsset highestNonTrialActivePurchaseOrderAsset = UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;
        // Trials are kept when there is no active non-trial purchase order, or when the highest
        // one is free. Example: a free highest order gives includeTrials true; a paid one gives
        // false, and trial certifications are dropped below.
        final boolean includeTrials = highestNonTrialActivePurchaseOrderAsset == null || highestNonTrialActivePurchaseOrderAsset.isFree();

        final ContentResolver contentResolver = context.getContentResolver();
        // Same override rule as elsewhere: with a user asset, that user's certifications are read;
        // otherwise the default user's.
        final Uri uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserCertifications.CONTENT_URI, String.valueOf(userAsset.getId())) : DatabaseContract.UserCertifications.CONTENT_URI; // DO JOIN CERTIFICATION
        final Cursor cursor = contentResolver.query(uri, UserCertificationAsset.PROJECTION_JOIN_CERTIFICATIONS, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final UserCertificationAsset userCertificationAsset = new UserCertificationAsset(cursor);
                Debug.v("userCertificationAsset: %s", userCertificationAsset);
                final CertificationAsset certificationAsset = userCertificationAsset.getCertificationAsset();
                // Purchased is set before the filter and before setCertificationStateData, which
                // reads isPurchased.
                certificationAsset.setPurchased(purchaseData.purchasedCategoryIds.contains(certificationAsset.getCategoryId()));

                // Non-trial certifications are always included. Trial ones are included only under
                // includeTrials.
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
            // Synced is stored as 0 or 1, so "0" selects the unsynced rows.
            selectionArgs = new String[]{String.valueOf(0)}; // false
            selection = "user_profile_states.synced=?"; // synced = 0
        }
        // All entries
        else {
            // No selection means every row for the resolved user is returned.
            selection = null;
            selectionArgs = null;
        }

        // Do query
        final Uri uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserProfileStateEntries.CONTENT_URI, String.valueOf(userAsset.getId())) : DatabaseContract.UserProfileStateEntries.CONTENT_URI;
        // Sorting by a user_profile_configuration column requires the provider to join that table
        // for this URI.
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

        final Uri uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserQuiz.CONTENT_URI_JOIN_CATEGORY_STATE_URI, String.valueOf(userAsset.getId())) : DatabaseContract.UserQuiz.CONTENT_URI_JOIN_CATEGORY_STATE_URI;
        // With a user asset, the query is scoped to that user through the override id.
        final Cursor cursor = context.getContentResolver().query(uri, UserQuizAsset.PROJECTION_JOIN_CATEGORY_STATE, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final UserQuizAsset userQuizAsset = new UserQuizAsset(cursor);

                if (joinUserQuizFlashcard) {
                    // One extra query per quiz, run only when flashcard ids are requested.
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

        // The first matching branch wins. Any BaseState not listed in one of these branches is
        // silently not written.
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
            // With a user asset, the write goes to that user's rows through the override id;
            // otherwise it goes to the default user.
            uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri; // Add optional override
            contentResolver.insert(uri, state.getContentValues());
        }
        else if (state instanceof CategoryState) {
            final ContentResolver contentResolver = context.getContentResolver();
            Uri uri = state.getDatabaseUri();
            uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri; // Add optional override

            // Determine user quiz category id.
            final CategoryState categoryState = (CategoryState) state;
            // Same remap as for flashcard state: a category id that resolves to a user quiz is
            // replaced by the quiz's category id on the caller's object before insert.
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
            // If the state's category id resolves to a user quiz, the state is filed under that
            // quiz's category id. This changes the caller's object in place.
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
            // Two ways to accept the incoming state. It wins if it is at least as new as the
            // stored row, or if it carries a reset that is no older than the stored reset and
            // happened after its own creation. Example: stored created 200, reset 0; incoming
            // created 150, reset 180. Then updated is false, but reset is true (180 >= 0 and 180 >
            // 150), so the older state still overwrites because it records a newer reset.
            final boolean reset = flashcardState.getLastResetAt() >= existingFlashcardState.getLastResetAt() && flashcardState.getLastResetAt() > state.getMobileCreatedAt();

            // If updated or reset is true
            Debug.v("updated: %b, reset: %b", updated, reset);
            if (updated || reset) {
                Debug.v("Updating state");

                // Update state
                final Uri flashcardStateUri = contentResolver.insert(uri, state.getContentValues());
                // The id of the newly inserted state row is read back from the returned URI. The
                // answer rows below are joined to it by this id, so the insert must come first.
                final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(flashcardStateUri); // Used in state answers next

                // Update flashcard state answers in a batch
                uri = DatabaseContract.FlashcardStatesAnswers.CONTENT_URI;
                uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri; // Add optional override
                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                ContentProviderOperation operation;
                // One insert per selected answer id. With no answer ids the batch is empty and
                // only the state row is written.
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
                    // Every operation in the batch must target this provider authority, or
                    // applyBatch cannot route it.
                    contentResolver.applyBatch("com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider", operations);
                } catch (Exception e) {
                    // The state row was already inserted outside this batch. If the batch fails,
                    // the state is kept without its answer rows and the caller is not told.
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
            operation = ContentProviderOperation.newInsert(uri)
                    .withValues(userQuizAsset.getContentValues()) // Setup k/v pairs
                    .build();
            // The quiz row is queued before its flashcard rows, so it is applied first within the
            // batch.
            operations.add(operation);

            // Save the user quiz flashcard ids
            uri = DatabaseContract.UserQuizzesFlashcards.CONTENT_URI;
            uri = userAsset != null ? DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId())) : uri; // Add optional override
            // With no flashcard ids, only the quiz row is written.
            for (int flashcardId : userQuizAsset.getFlashcardIds()) {
                final ContentValues contentValues = new ContentValues();
                // The join rows use the quiz's own id, not the URI returned by its insert. The id
                // must therefore already be set on the asset before saving.
                contentValues.put("user_quiz_id", userQuizAsset.getId()); // Join
                contentValues.put("flashcard_id", flashcardId); // Flashcard referenced
                operation = ContentProviderOperation.newInsert(uri)
                        .withValues(contentValues) // Setup k/v pairs
                        .build();
                operations.add(operation);
            }

            // Execute
            try {
                contentResolver.applyBatch("com.gwhizmobile.barrons_nclexrn.provider.DatabaseProvider", operations);
            } catch (Exception e) {
                // Failures are logged only; the caller gets no signal that the quiz or its
                // flashcards were not saved.
                Debug.e(e);
            }
        }
    }


    // </editor-fold desc="Savers">

    // </editor-fold desc="Convenience Methods (external)">

}
