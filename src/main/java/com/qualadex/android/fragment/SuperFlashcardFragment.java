package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Base of the flashcard faces: the flashcard of the arguments (KEY_FLASHCARD) and its category.
 * Once the view exists, updateView is called with LOADER_FLASHCARD and then LOADER_CATEGORY.
 */
public abstract class SuperFlashcardFragment extends BaseFragment {
    static final String KEY_FLASHCARD = "key_id";
    static final int LOADER_FLASHCARD = 101;
    static final int LOADER_CATEGORY = 102;

    FlashcardAsset mFlashcardAsset;
    CategoryAsset mCategoryAsset;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlashcardAsset = requireArguments().getParcelable(KEY_FLASHCARD);
        if (mFlashcardAsset != null) {
            mCategoryAsset = AssetHelper.loadCategory(mContext.getContentResolver(), mFlashcardAsset.getCategoryId(), false, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateView(LOADER_FLASHCARD);
        updateView(LOADER_CATEGORY);
    }
}
