/*
 * Fetches the flashcards for the category id given at construction through AssetHelper on the
 * background thread and caches the list in mData.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;

/**
 * Loads the flashcards of a category, each with the user's state in that category.
 */
public class FlashcardAssetsLoader extends AsyncTaskLoader<ArrayList<FlashcardAsset>> {

    private final int mCategoryId;

    private ArrayList<FlashcardAsset> mData;

    public FlashcardAssetsLoader(@NonNull Context context, int categoryId) {
        super(context);
        mCategoryId = categoryId;
    }

    @Override
    protected void onStartLoading() {
        // Only a null cache triggers loading, so a null return from AssetHelper means the next
        // start queries again.
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<FlashcardAsset> loadInBackground() {
        mData = AssetHelper.loadFlashcards(getContext(), mCategoryId, true);
        return mData;
    }
}
