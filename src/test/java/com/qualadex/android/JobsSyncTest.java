/*
 * Robolectric tests of the sync between the app's content provider and the server. After a sign up
 * they compare each content table's row count with its stub JSON file, then show that a paged
 * download stops with the pages fetched before a failing one. Another test sends a bookmark up,
 * deletes it locally and fetches it back by resetting its timestamp. The last one shows that a
 * refused token is cleared and leads through sign in back to the splash screen.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonParser;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The content and state sync with the server through the sync adapter the host runs.
 */
public class JobsSyncTest extends AppTest {

    /** The sync the sign up requests downloads every content record of the server. */
    @Test
    public void contentSyncFillsDatabaseFromServer() throws Exception {
        signUp("sync1@example.com");
        assertTrue(App.getInstance(mApp).isMasteryApp());
        for (String table : new String[]{"flashcards", "categories", "navigation_items", "topics"}) {
            // Read relative to the working directory; each table's row count must equal the number
            // of elements in its stub array.
            String json = new String(Files.readAllBytes(Paths.get("stubs/com/qualadex/server/content/" + table + ".json")));
            try (Cursor cursor = mApp.getContentResolver().query(Uri.withAppendedPath(DatabaseContract.BASE_CONTENT_URI, table), null, null, null, null)) {
                assertEquals(table, JsonParser.parseString(json).getAsJsonArray().size(), cursor.getCount());
            }
        }

        // a later page that fails ends the download with the pages before it
        offline();
        // The interceptor's page holds one record of a total of 3, so more pages are needed, and
        // offline makes the next request fail.
        NetworkClient.getInstance(mApp).setInterceptor(new NetworkClient.Interceptor("{data:[{id:1}],total_records:3}"));
        // Runs on its own thread and waits at most 20 s, so a download that hangs fails with
        // TimeoutException instead of blocking the test.
        AssetData<TopicAsset> topics = Executors.newSingleThreadExecutor()
                .submit(() -> SyncUtils.downloadContentFromApi(mApp, null, TopicAsset.class, 5)).get(20, TimeUnit.SECONDS);
        assertFalse(topics.successful);
        assertEquals(1, topics.assets.size());
    }

    /** A bookmark goes up with the upload sync its change asks for, and comes down again. */
    @Test
    public void stateUploadedThenDownloaded() throws Exception {
        UserAsset user = signUp("sync2@example.com");
        TopicAsset topic = AssetHelper.loadTopicAsset(mApp, 1);
        AssetHelper.updateBookmarkState(mApp, topic, null, false);
        // Waits up to 10 s for the bookmark to be live and for the states loaded with true to be
        // empty, which the test takes as the upload having run.
        settle(() -> !AssetHelper.loadBookmarkState(mApp, topic, null).isDeleted()
                && AssetHelper.loadBookmarkStates(mApp.getContentResolver(), user, true).isEmpty(), 10000);
        assertTrue(AssetHelper.loadBookmarkStates(mApp.getContentResolver(), user, true).isEmpty());

        // The sync-adapter URI marks the delete as the sync's own change; it removes every local
        // bookmark.
        mApp.getContentResolver().delete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Bookmarks.CONTENT_URI), null, null);
        assertTrue(AssetHelper.loadBookmarkState(mApp, topic, null).isDeleted());
        // A timestamp of 0 makes downloadStates fetch every bookmark state, not only those changed
        // since the last sync.
        SyncUtils.setLastUpdatedAtForUserStates(mApp, user, BookmarkState.class, 0);
        SyncUtils.downloadStates(mApp, user);
        assertFalse(AssetHelper.loadBookmarkState(mApp, topic, null).isDeleted());
    }

    /** A token the server refuses: the sync clears it and the app asks for sign in, which starts the app again. */
    @Test
    public void wrongTokenAsksForSignInAgain() throws Exception {
        UserAsset user = signUp("sync3@example.com");
        user.setAuthenticationToken("wrong");
        AssetHelper.saveUser(mApp, user);
        launch(new Intent(mApp, HomeWidgetActivity.class));
        // The sync sends the stored wrong token, and the server's refusal drives the rest.
        SyncUtils.syncContent();

        UserAccountActivity account = next();
        assertTrue(JobsStartTest.fragment(account) instanceof SignInFragment);
        // The refused token is cleared from the stored user.
        assertNull(AssetHelper.loadUser(mApp, user.getId()).getAuthenticationToken());
        account.signIn("sync3@example.com", "secret123");
        settle(() -> account.isFinishing(), 10000);
        // Removes the finished account activity so next() returns the activity it started.
        dropFinished();
        assertTrue(next() instanceof SplashActivity);
        // The same user is active again, now with a new token.
        assertEquals(user.getId(), UserHelper.getActiveUser(mApp));
        assertTrue(AssetHelper.loadUser(mApp, user.getId()).getAuthenticationToken() != null);
    }
}
