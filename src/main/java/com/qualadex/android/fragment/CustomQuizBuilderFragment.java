/*
 * Lets the user pick categories and subcategories for a custom quiz and then start it. A
 * CustomQuizBuilderLoader built from the navigation item yields the category tree. onLoadFinished
 * caches that tree and passes it to the adapter shown in a vertical recycler view. The fragment
 * registers itself as the adapter's SubmitButtonStateCallback, and the start button is enabled
 * only while some category or subcategory is selected. Tapping the button asks the adapter to
 * create the quiz, and the layout's previous and next buttons are hidden so the start button stays
 * alone.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.adapter.CustomQuizBuilderAdapter;
import com.qualadex.android.loader.CustomQuizBuilderLoader;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * Implementation of a fragment for the custom quiz builder screen.
 */

public class CustomQuizBuilderFragment extends BaseFragment implements SubmitButtonStateCallback {
    private static final int LOADER_CUSTOM_QUIZZES_BUILDER = 100;

    private CustomQuizBuilderAdapter mAdapter;
    /**
     * It starts as an empty list, so checking the button state before the first load finds nothing
     * selected and disables the button.
     */
    private ArrayList<CategoryInfo> mCategoryData = new ArrayList<>();
    private Button mStartQuizButton;

    public static CustomQuizBuilderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        CustomQuizBuilderFragment fragment = new CustomQuizBuilderFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize loaders.
        mLoaderManager.initLoader(LOADER_CUSTOM_QUIZZES_BUILDER, null, this);
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        switch (view.getId()) {
            case R.id.lbl_flip:
                // The tapped view is handed to the adapter, which builds the quiz from the current
                // selections.
                mAdapter.createCustomQuiz(view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        setToolbarTitle(mContext.getString(R.string.custom_quiz_builder));

        // Initialize adapter.
        mAdapter = new CustomQuizBuilderAdapter(mContext);
        // The callback is set before any view exists, and updateSubmitButtonState reads
        // mStartQuizButton, so it works only once onCreateView has assigned the button.
        mAdapter.setSubmitButtonStateCallback(this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_CUSTOM_QUIZZES_BUILDER:
                return new CustomQuizBuilderLoader(mContext, mNavigationItemAsset);
        }

        return super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // Initialize recycler view.
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        RecyclerView rvCustomQuizCategories = mView.findViewById(R.id.recycler_view);
        // This layout manager scrolls vertically and is not reversed.
        rvCustomQuizCategories.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rvCustomQuizCategories.addItemDecoration(new RecyclerViewListDivider(mContext));
        rvCustomQuizCategories.setAdapter(mAdapter);

        // Customize navigation area layout.
        mStartQuizButton = mView.findViewById(R.id.lbl_flip);
        // The shared lbl_flip button serves as the start button, and onClick matches on that same
        // ID.
        mStartQuizButton.setText(R.string.start_your_quiz);
        mStartQuizButton.setAllCaps(false);
        mStartQuizButton.setOnClickListener(this);
        // The state is computed from the cached data; before the first load the list is empty, so
        // the button starts disabled.
        updateSubmitButtonState();
        mView.findViewById(R.id.navigation_buttons).setVisibility(View.VISIBLE);
        // Only the start button stays visible in the navigation area.
        mView.findViewById(R.id.btn_previous).setVisibility(View.GONE);
        mView.findViewById(R.id.btn_next).setVisibility(View.GONE);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        switch (loader.getId()) {
            case LOADER_CUSTOM_QUIZZES_BUILDER:
                // Cache data.
                mCategoryData = (ArrayList<CategoryInfo>) data;

                // Update view with new data.
                updateView(LOADER_CUSTOM_QUIZZES_BUILDER);
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void submitAnswers() {
        // Submitting only logs; the quiz is created from the start button through onClick.
        Debug.v();
    }

    @Override
    public void updateSubmitButtonState() {
        // The result turns true at the first selected top category or subcategory, and the checks
        // at the top of both loops stop the scan. For a top category that is unselected and has
        // subcategories [false, true], the flag becomes true at the second subcategory and the
        // next outer pass breaks. When a top category is itself selected, its subcategories are
        // not checked.
        boolean enabled = false;
        for (CategoryInfo topCategory : mCategoryData) {
            if (enabled) {
                break;
            }
            enabled = topCategory.selected;

            for (CategoryInfo subCategory : topCategory.subcategoryInfos) {
                if (enabled) {
                    break;
                }
                enabled = subCategory.selected;
            }
        }

        mStartQuizButton.setEnabled(enabled);
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();

        // The adapter is created in onCreate, so this check matters only if updateView runs before
        // that.
        if (mAdapter != null) {
            mAdapter.setData(mCategoryData);
        }
    }

}
