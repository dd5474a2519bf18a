/*
 * Fetches a flashcard's discussion thread over the network and keeps no cached result, so every
 * start issues a fresh request. The URL combines the base address, the path declared by
 * DiscussionAsset's Api annotation, and the flashcard id as query parameters. The request runs
 * synchronously on the loader thread as the active user. Parsed comments are marked top level and
 * linked back to the flashcard before they are returned.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;

/**
 * Loads a flashcard's discussion from the server: GET
 * https://backend.example/api/v3/discussions?resource_type=flashcard&amp;resource_id=&lt;id&gt;
 * (the path where comments are posted), as the active user. The answer is the API list envelope
 * (see {@link AssetFactory}) of the top-level comments, each with its replies. Gives an empty list
 * when the request fails.
 */
public class DiscussionLoader extends AsyncTaskLoader<ArrayList<DiscussionAsset>> {

    private final FlashcardAsset mFlashcardAsset;

    public DiscussionLoader(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        super(context);
        mFlashcardAsset = flashcardAsset;
    }

    @Override
    protected void onStartLoading() {
        // There is no cache check: each start forces a new request, so the list reflects the
        // server at that moment.
        forceLoad();
    }

    @Override
    public ArrayList<DiscussionAsset> loadInBackground() {
        Context context = getContext();
        // Uri.Builder encodes the query values; e.g. flashcard id 42 appends
        // resource_type=flashcard&resource_id=42 to the annotated path.
        String url = Uri.parse("https://backend.example/api/v3/" + DiscussionAsset.class.getAnnotation(Api.class).path())
                .buildUpon()
                .appendQueryParameter("resource_type", "flashcard")
                .appendQueryParameter("resource_id", String.valueOf(mFlashcardAsset.getId()))
                .build().toString();
        Response response = new NetworkClient.Builder(context)
                .setUrl(url)
                .setUserAsset(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)))
                .buildAndRunSynchronously();

        ArrayList<DiscussionAsset> discussions = new ArrayList<>();
        // An unsuccessful response leaves the list empty; the status appears only in the verbose
        // log line below.
        if (response.successful) {
            discussions.addAll(AssetFactory.createAssetsFromResponse(DiscussionAsset.class, response.content).assets);
            for (DiscussionAsset discussion : discussions) {
                discussion.isTopLevel = true;
                discussion.flashcardAsset = mFlashcardAsset;
            }
        }
        Debug.v("status: %d, discussions: %d", response.status, discussions.size());
        return discussions;
    }
}
