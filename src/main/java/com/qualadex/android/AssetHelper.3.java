package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MnemonicSubtopicAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Static helpers that read assets and user state through a ContentResolver. Each method closes its
 * cursor when one is returned. A null cursor produces an empty list, or null for the single-asset
 * loaders.
 */
public class AssetHelper {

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
        if (unsyncedOnly) {
            where.append("synced");
            where.append("=0");
        }

        // With both flags true the selection reads "synced=0 AND image_id>0 AND
        // image_to_upload=0". The " AND " is added only when the unsynced clause is already
        // present, so neither flag alone leaves a dangling keyword. With both flags false the
        // selection is empty and this method adds no row filter.
        if (imagesToUploadOnly) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("image_id");
            where.append(">0 AND ");
            where.append("image_to_upload");
            where.append("=0");
        }

        // The query is scoped to the given user by adding that user's id as an override on the
        // URI.
        Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, String.valueOf(user.getId())),
                FlashcardState.PROJECTION, where.toString(), null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardState flashcardState = new FlashcardState(cursor);

                // Answer ids are loaded for every row, including rows the filter below then drops.
                // That is one extra lookup per cursor row.
                loadAnswerIds(contentResolver, flashcardState);

                // unsynced certification states are only returned once they have been answered
                if (!unsyncedOnly || flashcardState.getCertificationFlashcardId() <= 0 ||
                        flashcardState.getCorrect() != null) {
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

        StringBuilder where = new StringBuilder();
        where.append("(");
        where.append("image_id");
        where.append(">0");
        where.append(" OR ");
        where.append("image_to_upload");
        where.append("=1");
        where.append(")");

        // The parentheses above keep this cutoff applying to both image conditions. Without them,
        // AND binds tighter than OR, and the time bound would limit only the image_to_upload=1
        // rows.
        if (resetCutoffTimeMillis > 0) {
            where.append(" AND ");
            where.append("mobile_created_at");
            where.append("<=");
            where.append(resetCutoffTimeMillis);
        }

        // A null projection returns every column of the flashcard states table.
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
                // With joined set, each flashcard's state is loaded by a separate call, so loading
                // costs one extra lookup per flashcard.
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
        // The recursive category walk is done by the provider behind this URI. No projection or
        // sort order is requested, so row order is whatever the provider returns.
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

        // The correct flag is encoded in the URI, while the caller's selection is passed through
        // unchanged and may be null.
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

        // unsetStatus chooses between two provider URIs. Both carry the category id and the status
        // id as strings.
        Uri uri = unsetStatus
                ? DatabaseContract.Categories.buildFlashcardsDirStateUnansweredUri(String.valueOf(categoryId), String.valueOf(flashcardStatusId))
                : DatabaseContract.Categories.buildFlashcardsDirStateUri(String.valueOf(categoryId), String.valueOf(flashcardStatusId));
        Cursor cursor = context.getContentResolver().query(uri, FlashcardAsset.PROJECTION_FILTERS, selection, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                // In unanswered mode each returned flashcard's status id is overwritten with the
                // unanswered status. This happens whatever flashcardStatusId was passed, even
                // though that id is still part of the query URI.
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

        // The saved-status filter is encoded in the URI. The caller's selection only narrows it
        // further.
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

        // When the topics migration disables mnemonic-flashcard associations, no query runs and
        // the list is always empty.
        if (!disableMnemonicAssociation) {
            // The distinct projection makes each flashcard appear only once, even if the join
            // yields it more than once.
            String[] projection = new String[]{DatabaseContractHelper.formatQueryDistinctParameter("flashcards_mnemonics.flashcard_id")};
            Uri uri = DatabaseContract.Flashcards.buildFlashcardsMnemonicId(String.valueOf(mnemonicAsset.getId()));
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // These are stubs carrying only an id and the mnemonic's category id. No other
                    // flashcard fields are read from the database here.
                    FlashcardAsset flashcardAsset = new FlashcardAsset();

                    // The value is read by the bare column name flashcard_id. getColumnIndex
                    // returns -1 if the result column has another name.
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

        Uri uri = DatabaseContract.Groupings.buildGroupingUri(String.valueOf(groupingId));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            // If no row matches, null is returned.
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

        // Each requested type adds an equality term on asset_b_type, with terms joined by OR. For
        // types "a" and "b" the selection is "asset_associations.asset_b_type='a' OR
        // asset_associations.asset_b_type='b'". A null array or one with no entries leaves the
        // selection empty, so no filter on asset B type is applied.
        if (assetTypesToFilter != null) {
            for (String assetType : assetTypesToFilter) {
                where.append("asset_associations.asset_b_type");
                where.append("='");
                where.append(assetType);
                where.append("'");

                // add the 'or' keyword if more types remain
                int index = ArrayUtils.indexOf(assetTypesToFilter, assetType);
                if (index < assetTypesToFilter.length - 1) {
                    where.append(" OR ");
                }
            }
        }

        // Associations come back in their stored sort_order, which callers can rely on for display
        // order.
        String sortOrder = "asset_associations.sort_order";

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

        // Only the unsynced filter uses a bound argument. Otherwise every highlight for the user
        // is returned, including those marked deleted.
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

        String highlightableType = highlightableAsset.getType();
        // If the asset has no type, no query runs and an empty map is returned.
        if (highlightableType != null) {
            Uri uri = DatabaseContract.Highlights.CONTENT_URI;
            // With no user given, the plain highlights URI is used without a user override.
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }

            // Highlights marked deleted are excluded. All values are passed as bound arguments
            // rather than written into the clause.
            String where = "resource_id=? AND resource_type=? AND deleted=?";
            String[] selectionArgs = new String[]{ String.valueOf(highlightableAsset.getId()), highlightableType, "0" };

            Cursor cursor = contentResolver.query(uri, null, where, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HighlightState highlightStateInDb = new HighlightState(cursor);

                    // group highlightStates by their sectionId
                    String typeId = highlightStateInDb.getSectionId();
                    // A null section id is a valid key here, because HashMap accepts null keys.
                    // Such highlights are grouped under null.
                    ArrayList<HighlightState> list = groupedHighlightStates.get(typeId);
                    if (list == null) {
                        list = new ArrayList<>();
                        groupedHighlightStates.put(typeId, list);
                    }
                    // Within a group, highlights keep the cursor's row order. No sort order is
                    // requested.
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

        String highlightableType = highlightableAsset.getType();
        // If the asset has no type, the query is skipped and an empty list is returned.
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

        // If several hotspots share the flashcard id, only the first row returned is used.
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
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            // Iterating after moveToFirst yields the same rows as a plain moveToNext loop. An
            // empty table gives an empty list.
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
        // Case studies are returned in product association sort order.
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

        // At most the first row is used, and null is returned when the tree has no viewed topic.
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

                // Module sections are loaded only when the module row was found. They are looked
                // up by the same learningModuleId.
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

        // A null array and an empty array are treated the same. Both load every learning module
        // for the category type, with an empty selection and no arguments.
        if (categoryIds == null || categoryIds.length == 0) {
            // directoryUri will load learning modules for the category type
            directoryUri = DatabaseContract.ProductAssociations.buildLearningModulesCategoryTypeIdUri(
                    String.valueOf(categoryTypeId));
        } else {
            // directoryUri will load learning modules with state for the specified categoryIds
            directoryUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES;

            // Each id becomes a bound "?" argument, and the terms are joined with OR. For ids {3,
            // 8} the selection is "categories.id=? OR categories.id=?" with arguments ["3", "8"].
            // The argument list must stay in step with the placeholders.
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

        // Images and subtopics are loaded only when the mnemonic row exists. Otherwise null is
        // returned with no further queries.
        if (mnemonic != null) {
            // load mnemonic images
            ArrayList<ImageAsset> images = new ArrayList<>();

            uri = DatabaseContract.Mnemonics.buildImagesDirUri(id);
            // The cursor variable is reused for each query. Each earlier cursor is closed before
            // it is reassigned.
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

            // The images list is set even when empty, so a loaded mnemonic never has a null image
            // list from this method.
            mnemonic.setImages(images);

            // load mnemonic subtopics
            String sortOrder;
            ArrayList<MnemonicSubtopicAsset> subtopics = new ArrayList<>();

            uri = DatabaseContract.MnemonicSubtopics.buildMnemonicUri(id);
            // Subtopics are ordered by their number column.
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
        Debug.v(category_id);

        ArrayList<MnemonicAsset> list = new ArrayList<>();

        // convert category ID to int
        int mnemonicsCategoryId = Integer.parseInt(category_id);

        // load the list of mnemonics for the category ID
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.buildMnemonicsDirUri(category_id),
                null, null, null, "number");
        // Mnemonics are ordered by their number column.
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

}
