/*
 * Assembles review data for a user-made quiz from two sources: AssetHelper supplies the quiz with
 * its flashcards, and a direct FlashcardStates query on the quiz's category id supplies the answer
 * totals. Everything goes into one LoaderData, whose CategoryInfoHolder holds a single
 * CategoryInfo built here. When the quiz is not found the result is an empty LoaderData rather
 * than null, and the result is cached in mData either way, so the loader runs once.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Loads the review of a custom quiz (the item's id is the user quiz id): its flashcards with the
 * user's states, and its category, under the quiz's name, with the correct, incorrect and time
 * totals of the answers.
 */
public class CustomQuizReviewLoader extends AsyncTaskLoader<CustomQuizReviewLoader.LoaderData> {

    /**
     * Result holder; both fields start non-null, so consumers can read them even when the quiz was
     * missing.
     */
    public static class LoaderData {
        public CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder();
        public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
    }

    private final NavigationItemAsset mNavigationItemAsset;

    private LoaderData mData;

    public CustomQuizReviewLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public LoaderData loadInBackground() {
        Context context = getContext();
        LoaderData data = new LoaderData();
        UserQuizAsset userQuiz = AssetHelper.loadUserQuizWithFlashcards(context, mNavigationItemAsset.getId(), true);
        if (userQuiz != null) {
            data.flashcardAssets = userQuiz.getFlashcardAssets();
            // the quiz's category is the user's, not content: it goes by the quiz's name
            CategoryInfo category = new CategoryInfo();
            category.setId(userQuiz.getCategoryId());
            category.setName(userQuiz.getQuizName());
            data.categoryInfoHolder.categoryInfoList.add(category);
            // The category id is bound through a placeholder argument, and the cursor is closed
            // after every row has been read.
            Cursor cursor = context.getContentResolver().query(DatabaseContract.FlashcardStates.CONTENT_URI,
                    new String[]{"flashcard_states.correct", "flashcard_states.time_in_seconds"},
                    "flashcard_states.category_id=?", new String[]{String.valueOf(userQuiz.getCategoryId())}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A null correct value counts as neither correct nor incorrect, yet its time
                    // is still added below; e.g. rows (1, 30), (0, 20) and (null, 10) give 1
                    // correct, 1 incorrect and 60 seconds.
                    if (!cursor.isNull(0)) {
                        if (cursor.getInt(0) != 0) {
                            data.categoryInfoHolder.allCorrectTotal++;
                        } else {
                            data.categoryInfoHolder.allIncorrectTotal++;
                        }
                    }
                    data.categoryInfoHolder.allTime += cursor.getInt(1);
                }
                cursor.close();
            }
        }
        mData = data;
        return data;
    }
}
