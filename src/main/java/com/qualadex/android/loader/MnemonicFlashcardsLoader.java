/*
 * Loads the flashcards linked to a mnemonic and keeps only those whose ids are among the user's
 * purchased flashcards. It then chooses the study-now state from how many are linked and how many
 * are kept. The result is cached in mData, so the load runs only until one has completed.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.fragment.MnemonicsFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.MnemonicAsset;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Loads the flashcards linked to a mnemonic that the user owns, and how the mnemonic's "study
 * now" button behaves: study them, upgrade (linked flashcards, none owned) or plain next (none
 * linked).
 */
public class MnemonicFlashcardsLoader extends AsyncTaskLoader<MnemonicFlashcardsLoader.MnemonicFlashcardsData> {

    public static class MnemonicFlashcardsData {
        public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        /** One of {@link MnemonicsFragment.StudyNowButtonConfig}'s values. */
        public int studyNowState = MnemonicsFragment.StudyNowButtonConfig.DEFAULT;
    }

    private final MnemonicAsset mMnemonicAsset;

    /**
     * Set at the end of loadInBackground; while it is non-null, onStartLoading starts no new load.
     */
    private MnemonicFlashcardsData mData;

    public MnemonicFlashcardsLoader(@NonNull Context context, @NonNull MnemonicAsset mnemonicAsset) {
        super(context);
        mMnemonicAsset = mnemonicAsset;
    }

    @Override
    protected void onStartLoading() {
        if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public MnemonicFlashcardsData loadInBackground() {
        MnemonicFlashcardsData data = new MnemonicFlashcardsData();
        ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcardsForMnemonicId(getContext().getContentResolver(), mMnemonicAsset);
        // With no linked flashcards the list stays empty and the state stays DEFAULT.
        if (!flashcards.isEmpty()) {
            // The purchase data is read only when there is something to filter.
            HashSet<Integer> purchasedFlashcardIds = PurchaseOrderHelper.getPurchaseFlashcardData(getContext()).purchasedFlashcardIds;
            for (FlashcardAsset flashcard : flashcards) {
                if (purchasedFlashcardIds.contains(flashcard.getId())) {
                    data.flashcardAssets.add(flashcard);
                }
            }
            // For example, 3 linked with none owned gives STUDY_NOW_LOCKED and an empty list,
            // while 3 linked with 1 owned gives STUDY_NOW with that one flashcard.
            data.studyNowState = data.flashcardAssets.isEmpty()
                    ? MnemonicsFragment.StudyNowButtonConfig.STUDY_NOW_LOCKED
                    : MnemonicsFragment.StudyNowButtonConfig.STUDY_NOW;
        }
        // Cached only once the data is complete.
        mData = data;
        return data;
    }
}
