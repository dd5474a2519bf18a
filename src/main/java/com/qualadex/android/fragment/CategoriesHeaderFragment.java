package com.qualadex.android.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CategoriesHeaderAdapter;
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Category browser of flashcards, terms and quizzes: the category list under a header with the
 * filters and the quick start button. Subcategory screens share the filter of the screen they
 * were opened from.
 */
public class CategoriesHeaderFragment extends CategoriesFragment {

    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return newInstance(navigationItemAsset, null, navigationItemAsset.getName(), false);
    }

    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                       @Nullable FilterState filterState,
                                                       @Nullable String title,
                                                       boolean displayParentCategory) {
        Debug.v();
        CategoriesHeaderFragment fragment = new CategoriesHeaderFragment();
        setupInstance(navigationItemAsset, fragment, filterState, title, displayParentCategory);
        return fragment;
    }

    /**
     * Without a given filter the screen starts on the unanswered (all) filter.
     */
    @Override
    protected CategoriesItemAdapter setupAdapter() {
        if (mFilterState == null) {
            mFilterState = new FilterState();
            mFilterState.selectedText = getString(R.string.filter_unanswered);
        }
        return new CategoriesHeaderAdapter(mContext, mFragmentManager, mNavigationItemAsset, mFilterState, mDisplayParentCategory);
    }
}
