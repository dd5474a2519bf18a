/*
 * Builds the resume card's data for the category of the latest answered flashcard. It counts that
 * category's flashcards, answered ones and red/yellow/green status, marks the category locked when
 * it is not purchased, and collects its unanswered flashcards in randomized order. Every start
 * reloads, and so does every change under the flashcard-states URI, through a content observer
 * registered in the constructor and removed in onReset.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Loads where the user left off: the category of the latest answered flashcard, its progress
 * (answered and red/yellow/green counts of its flashcards), whether it is locked, and its
 * unanswered flashcards to continue with.
 */
public class ResumeLoader extends AsyncTaskLoader<ResumeLoader.ResumeData> {

    public static class ResumeData {
        /** Null when nothing was studied yet. */
        public CategoryAsset categoryAsset;
        public String title;
        /**
         * Every flashcard of the category, whether answered or not.
         */
        public int total;
        /**
         * At most total. red, yellow and green together are at most this, since a state with any
         * other status counts here only.
         */
        public int totalAnswered;
        public int red;
        public int yellow;
        public int green;
        /**
         * True when the category's id is not among the purchased category ids.
         */
        public boolean locked;
        public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
    }

    /**
     * Loads again when a flashcard state changes, such as an answer whose save (in the background)
     * lands after the load.
     */
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    public ResumeLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
        // Registered at construction and paired with the unregister in onReset, so it must not be
        // registered elsewhere as well.
        context.getContentResolver().registerContentObserver(DatabaseContract.FlashcardStates.CONTENT_URI, true, mObserver);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onReset() {
        getContext().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public ResumeData loadInBackground() {
        Context context = getContext();
        ResumeData data = new ResumeData();
        data.categoryAsset = AssetHelper.loadCategoryResume(context);
        // Nothing studied yet: every other field keeps its default and the list is empty.
        if (data.categoryAsset == null) {
            return data;
        }
        int categoryId = data.categoryAsset.getId();
        data.title = data.categoryAsset.getName();
        data.locked = !PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds.contains(categoryId);

        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
        for (FlashcardAsset flashcard : AssetHelper.loadFlashcards(context, categoryId, true)) {
            data.total++;
            FlashcardState state = flashcard.getFlashcardState();
            // A flashcard counts as answered only when it has a state with a non-null correct
            // value. Otherwise it adds to total alone.
            if (state == null || state.getCorrect() == null) {
                continue;
            }
            data.totalAnswered++;
            // Status ids are compared with those held by FlashcardStatus. For example, 10
            // flashcards with 6 answered could give 2 red, 3 yellow and 1 green.
            if (state.getFlashcardStatusId() == flashcardStatus.red) {
                data.red++;
            } else if (state.getFlashcardStatusId() == flashcardStatus.yellow) {
                data.yellow++;
            } else if (state.getFlashcardStatusId() == flashcardStatus.green) {
                data.green++;
            }
        }
        // Only the category's flashcards whose status is unanswered, passed through
        // Utils.randomizeFlashcards.
        data.flashcardAssets = Utils.randomizeFlashcards(context, AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                context, null, categoryId, flashcardStatus.unanswered, true));
        Debug.v("category: %d, answered: %d of %d", categoryId, data.totalAnswered, data.total);
        return data;
    }
}
