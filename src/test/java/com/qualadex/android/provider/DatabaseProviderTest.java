/*
 * Runs the app's content provider on its real schema under Robolectric and checks what comes back
 * through ContentResolver, the models and AssetHelper. setUp makes user 1 the active user and
 * builds a second user with id 2, so each test can compare rows saved for the active user with
 * rows saved for an explicit other user. syncContent parses sample categories, flashcards, topics
 * and product associations from JSON and writes all their insert operations in one applyBatch
 * call. The tests then check row counts, prefix search, per-user scoping through
 * addOverrideUserId, insert URIs, per-date counters and a content reset that leaves user states in
 * place.
 */
package com.qualadex.android.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The provider on the real schema, written and read through the app's models and AssetHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    /**
     * The authority that applyBatch targets; operations built by the assets are applied against
     * this provider.
     */
    private static final String AUTHORITY = DatabaseContract.CONTENT_AUTHORITY;

    private Context mContext;
    private ContentResolver mResolver;
    /**
     * A user other than the active one, with only its id set; states saved for it must stay apart
     * from user 1's.
     */
    private UserAsset mOtherUser;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        // States saved without an explicit user belong to user 1 until a test switches the active
        // user.
        UserHelper.setActiveUser(mContext, 1);
        mOtherUser = AssetFactory.createAssetFromResponse(UserAsset.class, "{id:2}");
    }

    /** Writes sample content as the sync does: the assets' insert operations in one batch. */
    private void syncContent() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Categories 5 and 6 have category types 9 and 8. The associations link flashcard 1 and
        // topic 10 to category 5, and flashcard 2 to category 6; topic 11 hangs under topic 10
        // with no association of its own.
        for (List<? extends BaseAsset> list : Arrays.asList(
                assets(CategoryAsset.class, "[{id:5,name:'Lungs',category_type_id:9},{id:6,name:'Heart',category_type_id:8}]"),
                assets(FlashcardAsset.class, "[{id:1,question:'Pneumonia signs',rationale:'Crackles'},"
                        + "{id:2,question:'Heart failure',rationale:'Edema of legs'}]"),
                assets(TopicAsset.class, "[{id:10,parent_id:0,title:'Asthma care',content:'Triggers',path:'10',topic_type:'Standard'},"
                        + "{id:11,parent_id:10,title:'Inhaler use',path:'10.11',topic_type:'Standard'}]"),
                assets(ProductAssociation.class, "[{id:1,category_id:5,asset_id:1,asset_type:'V3Flashcard',order:1},"
                        + "{id:2,category_id:6,asset_id:2,asset_type:'V3Flashcard',order:2},{id:3,category_id:5,asset_id:10,asset_type:'Topic'}]"))) {
            for (BaseAsset asset : list) {
                // One asset can yield several operations, so they are appended as a whole list.
                operations.addAll(asset.createInsertDatabaseOperations());
            }
        }
        // applyBatch declares checked exceptions, which is why this helper and its callers throw
        // Exception.
        mResolver.applyBatch(AUTHORITY, operations);
    }

    private static <T> List<T> assets(Class<T> type, String json) {
        // Wraps the array in a data object, the response shape that createAssetsFromResponse
        // parses into its assets list.
        return AssetFactory.createAssetsFromResponse(type, "{data:" + json + "}").assets;
    }

    private static FlashcardState state(int status, String answerIds) {
        // Every state built here is for flashcard 1 in category 5 with mobile_created_at 1. The
        // reset test relies on that value: deleting with mobile_created_at<=0 keeps the row, and
        // <=1 removes it.
        return AssetFactory.createAssetFromResponse(FlashcardState.class,
                "{flashcard_id:1,category_id:5,flashcard_status_id:" + status + ",answer_ids:" + answerIds + ",mobile_created_at:1}");
    }

    private int count(Uri uri, String selection, String... args) {
        // A null projection selects all columns; try-with-resources closes the cursor even when an
        // assertion fails.
        try (Cursor cursor = mResolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    private static List<Integer> ids(List<? extends BaseAsset> assets) {
        // Keeps the result order, so a comparison with singletonList checks both which ids came
        // back and how many.
        List<Integer> ids = new ArrayList<>();
        for (BaseAsset asset : assets) {
            ids.add(asset.getId());
        }
        return ids;
    }

    @Test
    public void batchOfInsertsIsWrittenAndSearchedByPrefix() throws Exception {
        // The search index follows later writes.
        assertEquals(0, AssetHelper.searchFlashcards(mResolver, null, "pneum", null).size());
        syncContent();
        assertEquals(2, count(DatabaseContract.Categories.CONTENT_URI, null));
        assertEquals(2, count(DatabaseContract.Flashcards.CONTENT_URI, null));
        assertEquals(2, count(DatabaseContract.Topics.CONTENT_URI, null));
        assertEquals(3, count(DatabaseContract.ProductAssociations.CONTENT_URI, null));

        // "pneum" is a prefix of "Pneumonia" in flashcard 1's question.
        assertEquals(Collections.singletonList(1), ids(AssetHelper.searchFlashcards(mResolver, null, "pneum", null)));
        // Each word of the term matches as a prefix ("edema", "leg" against "Edema of legs"), and
        // here the match comes from flashcard 2's rationale.
        assertEquals(Collections.singletonList(2), ids(AssetHelper.searchFlashcards(mResolver, null, "edema leg", null)));
        // A null term applies no text filter, so both flashcards come back.
        assertEquals(2, AssetHelper.searchFlashcards(mResolver, null, null, null).size());
        assertEquals(0, AssetHelper.searchFlashcards(mResolver, null, "zebra", null).size());
        // Topic 10 is found with category 0 even though its only association is with category 5,
        // so 0 does not restrict by category here.
        assertEquals(Collections.singletonList(10), ids(AssetHelper.searchTopics(mResolver, "asth", null, 0, null)));
        // A child topic is found through its root's product association.
        assertEquals(Collections.singletonList(11), ids(AssetHelper.searchTopics(mResolver, "inhal", null, 5, null)));
        // Category 6 is associated with no topic, so the child topic is not found through it.
        assertEquals(0, AssetHelper.searchTopics(mResolver, "inhal", null, 6, null).size());
    }

    @Test
    public void joinBindsItsUserBeforeTheCallersArguments() throws Exception {
        syncContent();
        // User 1 gives flashcard 1 status 2, and user 2 gives it status 3; the joins must pick the
        // row of the right user.
        AssetHelper.saveState(mContext, state(2, "[]"));
        AssetHelper.saveState(mContext, mOtherUser, state(3, "[]"));

        // Three user ids in the FROM clause and the search term come before the caller's type id.
        HashSet<Integer> types = new HashSet<>(Collections.singletonList(9));
        // "%" as the term leaves the type filter to decide: flashcard 1 is the only flashcard in a
        // category of type 9.
        assertEquals(Collections.singletonList(1), ids(AssetHelper.searchFlashcards(mResolver, types, "%", null)));
        assertEquals(Collections.singletonList(1), ids(AssetHelper.searchFlashcards(mResolver, types, "signs", null)));

        // Flashcards of category 5 joined with their states, which gives FlashcardAsset its status
        // column.
        Uri uri = DatabaseContract.ProductAssociations.buildFlashcardsCategoryIdUri("5");
        // A null override means the active user 1, who should see status 2; "2" should see user
        // 2's status 3. The caller's "Pneu%" argument must still reach the question column after
        // the URI's own user arguments are bound.
        for (String userId : new String[]{null, "2"}) {
            try (Cursor cursor = mResolver.query(DatabaseContractHelper.addOverrideUserId(uri, userId),
                    FlashcardAsset.PROJECTION_FILTERS, "flashcards.question LIKE ?", new String[]{"Pneu%"}, null)) {
                assertEquals(1, cursor.getCount());
                cursor.moveToFirst();
                assertEquals(userId == null ? 2 : 3, new FlashcardAsset(cursor).getFlashcardStatusId());
            }
        }
        // Status 2 is user 1's, so flashcard 1 is returned; status 3 exists only for user 2, so
        // the active user gets nothing.
        assertEquals(Collections.singletonList(1), ids(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, null, 5, 2, false)));
        assertEquals(0, AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, null, 5, 3, false).size());
    }

    @Test
    public void overrideUserActsInsteadOfTheActiveUser() {
        List<FlashcardAsset> flashcards = assets(FlashcardAsset.class, "[{id:1},{id:2}]");
        CategoryAsset category = assets(CategoryAsset.class, "[{id:5}]").get(0);
        AssetHelper.saveState(mContext, AssetHelper.createBookmarkState(flashcards.get(0), category, false));
        AssetHelper.saveState(mContext, mOtherUser, AssetHelper.createBookmarkState(flashcards.get(1), category, false));

        // The plain Bookmarks URI shows only the active user's rows, even though two bookmarks
        // were saved.
        try (Cursor cursor = mResolver.query(DatabaseContract.Bookmarks.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
            assertEquals(1, new BookmarkState(cursor).getBookmarkableId());
        }
        List<BookmarkState> other = AssetHelper.loadBookmarkStates(mResolver, mOtherUser, true);
        assertEquals(1, other.size());
        assertEquals(2, other.get(0).getBookmarkableId());

        // After the switch, flashcard 2's bookmark is live for user 2. Flashcard 1's bookmark,
        // which belongs only to user 1, still comes back as a non-null state, but one marked
        // deleted.
        UserHelper.setActiveUser(mContext, 2);
        assertFalse(AssetHelper.loadBookmarkState(mContext, flashcards.get(1), category).isDeleted());
        assertTrue(AssetHelper.loadBookmarkState(mContext, flashcards.get(0), category).isDeleted());
    }

    @Test
    public void insertReturnsTheRowIdAndSavedStatesKeepTheirAnswers() {
        Uri uri = mResolver.insert(DatabaseContract.FlashcardStates.CONTENT_URI, state(2, "[]").getContentValues());
        // The insert result URI carries the new row's id, and it is read back from the URI here.
        String id = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
        try (Cursor cursor = mResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI, FlashcardState.PROJECTION,
                "flashcard_states._id=?", new String[]{id}, null)) {
            cursor.moveToFirst();
            assertEquals(1, new FlashcardState(cursor).getFlashcardId());
        }

        // The state's answers go in as a batch keyed by the id read from the insert's URI.
        AssetHelper.saveState(mContext, state(4, "[11,12]"));
        // Two rows were written for flashcard 1 in this test, yet only one state comes back,
        // holding the later status 4 and its answers.
        List<FlashcardState> states = AssetHelper.loadFlashcardStates(mResolver,
                AssetFactory.createAssetFromResponse(UserAsset.class, "{id:1}"), false, false);
        assertEquals(1, states.size());
        assertEquals(4, states.get(0).getFlashcardStatusId());
        assertArrayEquals(new int[]{11, 12}, states.get(0).getAnswerIds());
    }

    @Test
    public void incrementUriCountsPerDateAndUser() {
        Calendar today = Calendar.getInstance();
        AssetHelper.incrementQuestionsAnsweredCountState(mResolver, today);
        AssetHelper.incrementQuestionsAnsweredCountState(mResolver, today);
        // Inserting the increment URI with null values is enough to bump the counter, here for
        // user 2 only.
        mResolver.insert(DatabaseContractHelper.addOverrideUserId(
                DatabaseContract.QuestionsAnsweredCountStates.buildIncrementDateCountUri(today), "2"), null);

        Uri uri = DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
        // The date segment of the increment URI is the same string stored in the date column, so
        // it can be used as the selection argument.
        String date = DatabaseContract.QuestionsAnsweredCountStates.buildIncrementDateCountUri(today).getLastPathSegment();
        for (String userId : new String[]{null, "2"}) {
            try (Cursor cursor = mResolver.query(DatabaseContractHelper.addOverrideUserId(uri, userId),
                    new String[]{"count"}, "date=?", new String[]{date}, null)) {
                assertEquals(1, cursor.getCount());
                cursor.moveToFirst();
                // Each user has a single row for the day: 2 for user 1 after two increments, and 1
                // for user 2.
                assertEquals(userId == null ? 2 : 1, cursor.getInt(0));
            }
        }
    }

    @Test
    public void resetWipesContentButKeepsUserStates() throws Exception {
        syncContent();
        AssetHelper.saveState(mContext, state(2, "[]"));
        AssetHelper.saveState(mContext, mOtherUser, state(3, "[]"));
        // The search runs before the reset, so the empty search after the reset shows that the
        // reset also clears what the search left behind.
        AssetHelper.searchFlashcards(mResolver, null, "pneum", null);

        // Deleting the base URI wipes content tables only.
        mResolver.delete(DatabaseContract.BASE_CONTENT_URI, null, null);
        assertEquals(0, count(DatabaseContract.Flashcards.CONTENT_URI, null));
        assertEquals(0, count(DatabaseContract.Topics.CONTENT_URI, null));
        assertEquals(0, count(DatabaseContract.Categories.CONTENT_URI, null));
        assertEquals(0, AssetHelper.searchFlashcards(mResolver, null, "pneum", null).size());
        // The count is scoped to the active user; user 2's state still exists, as the last
        // assertion shows.
        assertEquals(1, count(DatabaseContract.FlashcardStates.CONTENT_URI, null));

        // A reset URI deletes the selected rows of its user only, as SyncUtils.deleteStates asks.
        Uri reset = DatabaseContract.FlashcardStates.CONTENT_URI_RESET;
        // User 2's state has mobile_created_at 1, so a bound of 0 deletes none of its rows.
        assertEquals(0, mResolver.delete(DatabaseContractHelper.addOverrideUserId(reset, "2"), "mobile_created_at<=?", new String[]{"0"}));
        assertEquals(1, mResolver.delete(reset, "mobile_created_at<=?", new String[]{"1"}));
        assertEquals(0, count(DatabaseContract.FlashcardStates.CONTENT_URI, null));
        // The active user's reset deleted only its own state, so user 2's row survives.
        assertEquals(1, count(DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, "2"), null));
    }
}
