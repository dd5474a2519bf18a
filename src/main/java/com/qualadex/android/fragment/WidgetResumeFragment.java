/*
 * Dashboard card for resuming the category the user last worked on. It runs its own ResumeLoader
 * alongside the base widget loaders and keeps the card hidden until a result with a category
 * arrives. Rendering picks a single-colour meter for quizzes or a three-colour meter for
 * flashcards, loads an optional image from the widget config, and installs a tap handler. The
 * handler routes to the upgrade screen, a quiz start, the flashcard questions, or a completion
 * dialog that leads back to the category list.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.ResumeLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetConfig;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;
import com.squareup.picasso.Picasso;

public class WidgetResumeFragment extends WidgetBaseFragment {

    /**
     * Loader id checked in onCreateLoader and onLoadFinished; any other id is passed to the base
     * class.
     */
    private static final int LOADER_RESUME = 100;

    private View mCardView;
    private ImageView mGraphicView;
    private TextView mCategoryNameView;
    private ProgressMeter mProgressMeterView;
    private TextView mProgressTextView;
    private View mLockView;

    @NonNull
    public static WidgetResumeFragment newInstance(
        @NonNull NavigationItemAsset navigationItemAsset,
        @NonNull DashboardWidgetAsset dashboardWidgetAsset
    ) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetResumeFragment fragment = new WidgetResumeFragment();
        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Started in onCreate with the fragment's own arguments, so ResumeLoader receives the same
        // bundle that newInstance set up.
        mLoaderManager.initLoader(LOADER_RESUME, getArguments(), this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(final int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_RESUME: return new ResumeLoader(mContext, args);

            default: return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_resume, container, false);
        // Starts hidden; renderData reveals it only when a category comes back.
        mView.setVisibility(View.GONE);

        mCardView = mView.findViewById(R.id.card_view);
        mGraphicView = mView.findViewById(R.id.graphic);
        mCategoryNameView = mView.findViewById(R.id.category_name);
        mProgressMeterView = mView.findViewById(R.id.progress_meter);
        mProgressTextView = mView.findViewById(R.id.progress_text);
        mLockView = mView.findViewById(R.id.lock_icon);

        // Passes the widget's own type as the setup key, where the other widget fragments pass a
        // fixed string.
        setup(mDashboardWidgetAsset.getWidgetType());

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        Debug.v(id);

        switch (id) {
            // The resume result is handled here alone and never reaches the base implementation.
            // The cast expects ResumeData from ResumeLoader.
            case LOADER_RESUME: renderData((ResumeLoader.ResumeData) data); break;
            default: super.onLoadFinished(loader, data);
        }
    }

    private void renderData(@NonNull final ResumeLoader.ResumeData resumeData) {
        Debug.v("resumeData: %s", resumeData);

        // No category means there is nothing to resume, so the card is hidden.
        if (resumeData.categoryAsset != null) {
            mView.setVisibility(View.VISIBLE);
            final String navigationDestination = resumeData.categoryAsset.getNavigationDestination();
            Debug.v("navigationDestination: %s", navigationDestination);
            mCategoryNameView.setText(resumeData.title);

            // Quiz progress is drawn as answered out of total. Flashcard progress is split into
            // red, yellow and green counts. Any other destination leaves the meter as it was.
            if ("quiz_categories".equals(navigationDestination)) {
                mProgressMeterView.setColors(mContext, R.color.accent_one);
                mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.totalAnswered);
            } else if ("flashcard_categories".equals(navigationDestination)) {
                mProgressMeterView.setColors(mContext, R.color.accent_two, R.color.accent_three, R.color.accent_four);
                mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.red, resumeData.yellow, resumeData.green);
            }

            // The "answered of total" text is set for every destination, not only quiz and
            // flashcard.
            mProgressTextView.setText(getString(R.string.widget_resume_progress_number_x_x, resumeData.totalAnswered, resumeData.total));
            mLockView.setVisibility(resumeData.locked ? View.VISIBLE : View.GONE);

            // If the config cannot be parsed, the exception is logged and the image step is
            // skipped, so a bad config never stops the card from rendering.
            DashboardWidgetConfig dashboardWidgetConfig = null;
            try {
                dashboardWidgetConfig = AssetFactory.createAssetFromResponse(DashboardWidgetConfig.class, mDashboardWidgetAsset.getConfig());
            } catch (Exception e) {
                Debug.w(e);
            }
            if (dashboardWidgetConfig != null) {
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext.getContentResolver(), dashboardWidgetConfig.resume_card_attachment_id);
                if (attachmentAsset != null) {
                    String imageUrl = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        Picasso.get()
                                .load(imageUrl)
                                .placeholder(R.drawable.ic_rocket)
                                .into(mGraphicView);
                    }
                }
            }

            // The lambda captures this render's data and destination. Each render replaces the
            // listener, so a tap acts on the latest result.
            mCardView.setOnClickListener(v -> {
                Debug.v();
                // A locked category always goes to the upgrade screen, whatever its destination.
                if (resumeData.locked) {
                    startUpgradeScreen();
                    return;
                }

                if ("quiz_categories".equals(navigationDestination)) {
                    startQuiz(resumeData);
                } else if ("flashcard_categories".equals(navigationDestination)) {
                    // When every flashcard is answered (for example 20 of 20), a completion dialog
                    // is shown whose button opens the category list. With 19 of 20, the questions
                    // open directly. The dialog needs mContext to be a FragmentActivity.
                    if (resumeData.total == resumeData.totalAnswered) {
                        (new CustomDialogFragment.Builder(mContext)
                                .setIcon(R.drawable.icon_radio_correct)
                                .setTitle(getString(R.string.you_ve_completed_the_x_category, resumeData.categoryAsset.getName()))
                                .setPositiveButton(R.string.continue_studying, (dialog, which) -> {
                                    Debug.v();
                                    startCategories(resumeData);
                                })
                        ).create().show(((FragmentActivity) mContext).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
                    } else {
                        startQuestions(resumeData);
                    }
                }
            });
        } else {
            mView.setVisibility(View.GONE);
        }
    }

    private void startCategories(ResumeLoader.ResumeData resumeData) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
        // Uses the category type id as the resource, so this lands on the list of categories of
        // that type rather than on one category.
        navigationItemAsset.setResourceId(resumeData.categoryAsset.getCategoryTypeId());
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    private void startQuestions(ResumeLoader.ResumeData resumeData) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(resumeData.categoryAsset.getName());
        navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
        navigationItemAsset.setResourceId(resumeData.categoryAsset.getId());
        // Progress starts with the flashcard count as the total, all other counts at zero, and the
        // status set to unanswered.
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                resumeData.flashcardAssets.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null);
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, resumeData.flashcardAssets, progressMeterData);
    }

    private void startQuiz(ResumeLoader.ResumeData resumeData) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(resumeData.categoryAsset.getName());
        navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
        navigationItemAsset.setResourceId(resumeData.categoryAsset.getId());
        // Quiz start is delegated to QuizUtils with the category id, which also serves as the
        // navigation item's resource id.
        QuizUtils.checkForQuizStart(mContext, navigationItemAsset, resumeData.categoryAsset.getId());
    }

    private void startUpgradeScreen() {
        Debug.v();
        FragmentFactory.showUpgradeScreen(mContext);
    }

}
