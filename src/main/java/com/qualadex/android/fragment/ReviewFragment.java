/*
 * Shows a review screen of quiz flashcards, choosing which loaders to start and which header to
 * inflate from the navigation item's destination string. onCreate reads the category id and builds
 * the adapter, onCreateView inflates either the certification header or the quiz header, and
 * onActivityCreated starts the loaders for that destination. onLoadFinished stores each result in
 * the shared fields mCategoryInfoHolder and mFlashcards, then calls updateView, which routes to
 * the title, performance, list or certification updates. The certification header views exist only
 * for the certification destination, and only that destination reaches
 * updateUserCertificationSection, so the two stay in step.
 */
package com.qualadex.android.fragment;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ReviewAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.loader.CustomQuizReviewLoader;
import com.qualadex.android.loader.FlashcardAssetsLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewFragment extends BaseProgressFragment {

    /**
     * Loader ids used as switch keys in onCreateLoader, onLoadFinished and updateView; any other
     * id is passed to the base class.
     */
    public static final int LOADER_CATEGORY = 101;
    public static final int LOADER_FLASHCARDS = 102;
    public static final int LOADER_CUSTOM_QUIZ_REVIEW = 103;

    private ReviewAdapter mAdapter;
    private TextView mQuizCategory;
    private TextView mQuizTitle;
    private TextView mCertificationProgress;

    public static final String ARGS_CATEGORY_ID = "args_category_id";
    /**
     * Category id read from the arguments; it stays 0 when no arguments were set, and it feeds
     * both the category and flashcard loaders and the analytics in onDestroy.
     */
    private int mCategoryId;

    /**
     * Flashcards from the latest load; for the certification destination only the answered ones
     * are kept.
     */
    private ArrayList<FlashcardAsset> mFlashcards;

    /**
     * Stores the navigation item and category id in the arguments bundle, so they are available
     * again when the fragment is recreated.
     */
    @NonNull
    public static ReviewFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                             int categoryId) {
        Debug.v("category id: %d, navigationItemAsset: %s", categoryId, navigationItemAsset);

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt(ARGS_CATEGORY_ID, categoryId);

        ReviewFragment fragment = new ReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A destination that matches no case starts no loader, so the list and headers keep their
        // initial content.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "internal_quiz_review":
                // Quiz review runs two independent loaders: category info fills the title and
                // performance section, and flashcards fill the list, each in whichever order they
                // finish.
                mLoaderManager.initLoader(LOADER_CATEGORY, null, this);
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);
                break;
            case "internal_user_certification_review":
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);

                Analytics.getInstance().trackEvent(R.string.event_viewed_certification_progress_screen,
                    (CertificationAsset) mNavigationItemAsset.getExtraParcelable());
                break;
            case "internal_custom_quiz_review":
                mLoaderManager.initLoader(LOADER_CUSTOM_QUIZ_REVIEW, null, this);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        final Bundle arguments = getArguments();
        if (arguments != null) {
            mCategoryId = arguments.getInt(ARGS_CATEGORY_ID);
        }

        // The adapter is built here so it exists before onCreateView attaches it; updateView also
        // returns early while it is null.
        mAdapter = new ReviewAdapter(mContext, mNavigationItemAsset);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        Loader loader;
        switch (id) {
            case LOADER_CATEGORY:
                // Builds a separate NavigationItemAsset carrying the category id as its extra int,
                // rather than calling setExtraInt on the shared mNavigationItemAsset.
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                navigationItemAsset.setExtraInt(mCategoryId);
                loader = new CategoriesLoader(mContext, navigationItemAsset, null, false);
                break;
            case LOADER_FLASHCARDS:
                loader = new FlashcardAssetsLoader(mContext, mCategoryId);
                break;
            case LOADER_CUSTOM_QUIZ_REVIEW:
                loader = new CustomQuizReviewLoader(mContext, mNavigationItemAsset);
                break;
            default:
                loader = super.onCreateLoader(id, args);
                break;
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_review, container, false);

        // Only one ViewStub is inflated: the certification header assigns the progress ring and
        // count labels, while every other destination assigns the quiz title and category labels.
        if ("internal_user_certification_review"
                .equals(mNavigationItemAsset.getNavigationDestination())) {
            View view = ((ViewStub) mView.findViewById(R.id.user_cert_review_header)).inflate();

            mProgressRing = view.findViewById(R.id.progress_ring);
            mPercentCorrect = view.findViewById(R.id.lbl_percent_correct);
            mCertificationProgress = view.findViewById(R.id.certification_progress_value);
            mAnsweredCorrectly = view.findViewById(R.id.questions_correct_value);
        } else {
            View view = ((ViewStub) mView.findViewById(R.id.quiz_review)).inflate();

            mQuizCategory = view.findViewById(R.id.lbl_quiz_category);
            mQuizTitle = view.findViewById(R.id.lbl_quiz_title);

            // The quiz header's my_performance view is hidden before the inherited performance
            // section is set up.
            view.findViewById(R.id.my_performance).setVisibility(View.GONE);

            setUpPerformanceSection();
        }

        mRecyclerView = mView.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewListDivider(mContext);
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onDestroy() {

        // track analytics
        HashMap<String, String> properties = new HashMap<>();
        // Reports mCategoryId for every destination, so a screen opened without arguments reports
        // 0.
        properties.put(getString(R.string.property_quiz_category_id), String.valueOf(mCategoryId));

        Analytics.getInstance().trackEvent(R.string.event_reviewed_quiz, properties);

        super.onDestroy();
    }

    /**
     * One or more of the Loaders have returned data.
     *
     * @param loader The Loader that has finished.
     * @param data   The data generated by the Loader (null if failed).
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final int loaderId = loader.getId();
        Debug.v("loaderId: %d, data: %s", loaderId, data);

        // A null result from a failed load is ignored, leaving the previous fields and views
        // unchanged.
        if (data != null) {
            switch (loaderId) {
                case LOADER_CATEGORY:
                    mCategoryInfoHolder = (CategoryInfoHolder) data;
                    updateView(loaderId);
                    break;
                case LOADER_FLASHCARDS:
                    mFlashcards = (ArrayList) data;
                    // Certification review keeps only cards whose state has a non-null correct
                    // flag; for example 10 cards with 6 answered leave 6 rows, and
                    // updateUserCertificationSection then counts those same 6.
                    if ("internal_user_certification_review"
                        .equals(mNavigationItemAsset.getNavigationDestination())) {
                        ArrayList<FlashcardAsset> answered = new ArrayList<>();
                        for (FlashcardAsset flashcard : mFlashcards) {
                            if (flashcard.getFlashcardState() != null
                                && flashcard.getFlashcardState().getCorrect() != null) {
                                answered.add(flashcard);
                            }
                        }
                        mFlashcards = answered;
                    }
                    updateView(loaderId);
                    break;
                case LOADER_CUSTOM_QUIZ_REVIEW:
                    // The custom quiz loader delivers category info and flashcards in one result,
                    // so a single updateView call refreshes the title, the performance section and
                    // the list.
                    CustomQuizReviewLoader.LoaderData loaderData = (CustomQuizReviewLoader.LoaderData) data;
                    mCategoryInfoHolder = loaderData.categoryInfoHolder;
                    mFlashcards = loaderData.flashcardAssets;
                    updateView(loaderId);
                    break;
                default:
                    super.onLoadFinished(loader, data);
                    break;
            }
        }
    }

    /**
     * Takes the first category in the holder as the parent category; an empty list leaves both
     * labels as they were.
     */
    private void updateQuizTitle() {
        if (mCategoryInfoHolder.categoryInfoList.size() == 0) {
            return;
        }

        mParentCategoryInfo = mCategoryInfoHolder.categoryInfoList.get(0);

        if (mParentCategoryInfo != null) {
            CategoryAsset rootCategory = getRootCategory(mParentCategoryInfo);
            // When the root's name equals the category's own name, for example when the category
            // is itself the root, the category label is hidden so the same text does not appear
            // twice.
            boolean sameName = rootCategory.getName() != null
                && rootCategory.getName().equals(mParentCategoryInfo.getName());
            mQuizTitle.setText(mParentCategoryInfo.getName());

            if (sameName) {
                mQuizCategory.setVisibility(View.GONE);
            } else {
                mQuizCategory.setText(rootCategory.getName());
            }
        }
    }

    /**
     * Follows parent ids through AssetHelper.loadCategory until a parent id is 0 or a lookup
     * returns null, then returns the last category found; for example C with parent 5, then B (id
     * 5) with parent 2, then A (id 2) with parent 0 returns A.
     */
    private CategoryAsset getRootCategory(@NonNull CategoryAsset asset) {
        int parentId = asset.getParentCategoryId();

        if (parentId != 0) {
            CategoryAsset parentAsset = AssetHelper.loadCategory(mContext.getContentResolver(),
                parentId, false, false);
            if (parentAsset != null) {
                return getRootCategory(parentAsset);
            }
        }
        return asset;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The certification screen is titled with the navigation item's name; every other
        // destination uses the quiz results string.
        String toolbarTitle = "internal_user_certification_review"
            .equals(mNavigationItemAsset.getNavigationDestination()) ?
            mNavigationItemAsset.getName() : getString(R.string.quiz_results);

        setToolbarTitle(toolbarTitle);
    }

    private void updateUserCertificationSection() {
        Debug.v();

        // Counts only cards with a non-null correct flag as answered; for example 6 correct out of
        // 8 answered gives round(600 / 8) = 75 percent, and 0 answered keeps the percentage at 0.
        int correctAnswers = 0;
        int answeredQuestions = 0;
        for (FlashcardAsset flashcard : mFlashcards) {
            FlashcardState flashcardState = flashcard.getFlashcardState();
            if (flashcardState != null) {
                Boolean correct = flashcardState.getCorrect();
                if (correct != null) {
                    if (correct) {
                        ++correctAnswers;
                    }
                    ++answeredQuestions;
                }
            }
        }

        int percentCorrect = 0;
        if (answeredQuestions != 0) {
            percentCorrect = Math.round((correctAnswers * 100f) / answeredQuestions);
        }

        int requiredAnswers = 0;
        // Required credits come from the CertificationAsset extra only when there is at least one
        // card and the extra has that type; otherwise the target stays 0.
        if (mFlashcards.size() > 0
                && mNavigationItemAsset.getExtraParcelable() instanceof CertificationAsset) {
            requiredAnswers = ((CertificationAsset) mNavigationItemAsset.getExtraParcelable()).getMinimumCreditsRequired();
        }

        ValueAnimator earnedAnimator = ValueAnimator.ofInt(0, correctAnswers);

        String progressFormat = getString(R.string.x_of_x_credits_earned);

        ValueAnimator requiredAnimator = ValueAnimator.ofInt(0, requiredAnswers);
        // The earned animator has no listener of its own; this listener and the correct-count
        // listener read its current value, so both label numbers count up together in one frame.
        requiredAnimator.addUpdateListener(valueAnimator1 ->
            mCertificationProgress.setText(String.format(progressFormat,
                earnedAnimator.getAnimatedValue(),
                requiredAnimator.getAnimatedValue())));

        String correctFormat = getString(R.string.x_of_x_correct);

        ValueAnimator correctAnimator = ValueAnimator.ofInt(0, answeredQuestions);
        correctAnimator.addUpdateListener(valueAnimator2 ->
            mAnsweredCorrectly.setText(String.format(correctFormat,
                earnedAnimator.getAnimatedValue(),
                correctAnimator.getAnimatedValue())));

        // All four animators start together with one interpolator and a duration from resources,
        // each counting from 0 to its target.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnimator(mPercentCorrect,
            R.string.value_percent,
            percentCorrect),
            earnedAnimator,
            requiredAnimator,
            correctAnimator);

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(mContext.getResources().getInteger(R.integer.progress_animation_duration));
        animatorSet.start();

        // The progress ring jumps straight to the final percentage rather than animating with the
        // labels.
        mProgressRing.setProgress(percentCorrect);
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();

        if (mAdapter == null) {
            return;
        }

        switch (loaderId) {
            case LOADER_CATEGORY:
                updateQuizTitle();
                updatePerformanceSection();
                break;
            case LOADER_CUSTOM_QUIZ_REVIEW:
                // The list is filled before the title and performance section are updated.
                mAdapter.updateFlashcards(mFlashcards);
                updateQuizTitle();
                updatePerformanceSection();
                break;
            case LOADER_FLASHCARDS:
                if ("internal_user_certification_review"
                        .equals(mNavigationItemAsset.getNavigationDestination())) {
                    updateUserCertificationSection();
                }

                mAdapter.updateFlashcards(mFlashcards);
                // Exposes the row count through the content description of the list.
                mRecyclerView.setContentDescription("List length: " + mAdapter.getItemCount());
                break;
        }
    }

}
