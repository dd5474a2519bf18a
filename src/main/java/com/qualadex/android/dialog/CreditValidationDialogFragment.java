/*
 * Shows the outcome of a certification question: whether a credit was earned, progress toward the
 * required credits, and whether more questions are waiting. The dialog then closes with
 * RESULT_CONTINUE or RESULT_FINISH. onCreate reads the navigation item and the earned flag from
 * the arguments, and onCreateView inflates the layout hidden. onActivityCreated then starts a
 * loader for the user's certification. When the load finishes, updateView fills the views and
 * reveals the layout only if the loaded certification is non-null; until then nothing is visible.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.UserCertificationLoader;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserCertificationAsset;

public class CreditValidationDialogFragment extends SuperDialogFragment
        implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<UserCertificationAsset> {

    /**
     * Identifies this loader to the LoaderManager, so initLoader reuses an existing loader with
     * the same id instead of starting another.
     */
    private static final int USER_CERTIFICATION_LOADER = 330;

    private static final String KEY_CREDIT_EARNED = "key_credit_earned";

    /**
     * Result strings passed to dismissWithResult: continue answering questions, or return to the
     * certification.
     */
    public static final String RESULT_CONTINUE = "result_continue";
    public static final String RESULT_FINISH = "result_finish";

    private UserCertificationAsset mUserCertificationAsset;
    /**
     * Earned flag from the arguments; it picks the title and description unless the certification
     * is in maintenance.
     */
    private boolean mCreditEarned;

    private ImageView mIcon;

    private TextView mCardTitle;

    private TextView mCreditsEarnedValue;

    private ProgressBar mProgressBar;

    private TextView mDescription;

    private View mContinueHolder;

    private TextView mQuestionsAvailable;

    private Button mContinueButton;

    private Button mReturnButton;

    private View mCaughtUpHolder;

    private AppCompatTextView mAllCaughtUp;

    public static CreditValidationDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, boolean creditEarned) {
        CreditValidationDialogFragment dialog = new CreditValidationDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item", navigationItemAsset);
        arguments.putBoolean(KEY_CREDIT_EARNED, creditEarned);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Does nothing until a loaded certification exists, so the layout stays hidden on a null load
     * result.
     */
    private void updateView() {
        if (mUserCertificationAsset != null) {
            CertificationAsset certification = mUserCertificationAsset.getCertificationAsset();

            int correctQuestions = mUserCertificationAsset.getNumberOfEarnedCredits();
            int creditsRequired = certification.getMinimumCreditsRequired();
            mCreditsEarnedValue.setText(Html.fromHtml(getString(R.string.x_over_x,
                    correctQuestions, creditsRequired)));
            // Percent of required credits earned, rounded: 3 of 5 gives 60, and 2 of 3 gives
            // 66.67, which rounds to 67.
            mProgressBar.setProgress(Math.round((((float) correctQuestions * 100) / ((float) creditsRequired))));

            // State 3: certification is in maintenance
            if (mUserCertificationAsset.getUserCertificationState() == 3) {
                // The icon becomes visible only when the call returns true.
                if (Utils.setResourceDrawableFromString(mContext, mIcon, "ic_certification_maintenance")) {
                    mIcon.setVisibility(View.VISIBLE);
                }
                mCardTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_credit_validation_title_cert_earned));
                mCardTitle.setText(getString(R.string.certification_continued));
                mDescription.setText(getString(R.string.successfully_extended_certification, certification.getCertificateNumber()));
                mAllCaughtUp.setText(Html.fromHtml(getString(R.string.continue_to_engage_learn)));
            } else {
                // Outside maintenance, the earned flag chooses between the success and no-credit
                // wording.
                mCardTitle.setText(getString(mCreditEarned ? R.string.one_credit_earned :
                        R.string.did_not_earn_credit));
                mDescription.setText(Html.fromHtml(mCreditEarned ?
                        getString(R.string.answer_correctly_to_maintain_certification) :
                        getString(R.string.sorry_did_not_earn_credit, certification.getRemedialDelay() == 1 ?
                            getString(R.string.tomorrow) : getString(R.string.in_x_days, certification.getRemedialDelay()))));
                mAllCaughtUp.setText(Html.fromHtml(getString(R.string.all_caught_up_notification)));
            }

            int availableQuestionCount = mUserCertificationAsset.getAvailableQuestions().size();
            // Exactly one of the continue holder and the caught-up holder is shown: continue when
            // at least one question is available, caught-up when none are.
            mContinueHolder.setVisibility(availableQuestionCount > 0 ? View.VISIBLE : View.GONE);
            mQuestionsAvailable.setText(getString(R.string.you_have_x_questions_available,
                    availableQuestionCount, certification.getCertificateNumber(),
                            availableQuestionCount == 1 ? getString(R.string.question_lower) : getString(R.string.questions_lower)));
            mReturnButton.setText(getString(R.string.return_to_x_certification, certification.getDisplayName()));
            mCaughtUpHolder.setVisibility(availableQuestionCount == 0 ? View.VISIBLE : View.GONE);
            // The layout hidden in onCreateView is revealed only here, once every view holds
            // loaded data.
            mDialogLayout.setVisibility(View.VISIBLE);
            Analytics.getInstance().trackEvent(R.string.event_viewed_credit_earned_page, certification);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts here, after onCreateView has bound the views that onLoadFinished
        // fills.
        mLoaderManager.initLoader(USER_CERTIFICATION_LOADER, null, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_button:
                dismissWithResult(RESULT_CONTINUE);
                break;
            case R.id.return_button:
                // This branch reads the loaded certification, so it expects the load to have
                // finished.
                Analytics.getInstance().trackEvent(R.string.event_return_to_certification_detail_view,
                        mUserCertificationAsset.getCertificationAsset());
                dismissWithResult(RESULT_FINISH);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The navigation item's id becomes the loader's query in onCreateLoader.
            mNavigationItemAsset = bundle.getParcelable("key_navigation_item");
            mCreditEarned = bundle.getBoolean(KEY_CREDIT_EARNED);
        }
    }

    @NonNull
    @Override
    public Loader<UserCertificationAsset> onCreateLoader(int loaderId, Bundle args) {
        // Loads the user's certification for the navigation item taken from the arguments in
        // onCreate.
        return new UserCertificationLoader(mContext, mNavigationItemAsset.getId());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mDialogLayout = inflater.inflate(R.layout.fragment_credit_validation, container, false);
        // Kept hidden so partly filled views are never shown before the loader delivers.
        mDialogLayout.setVisibility(View.GONE);
        mIcon = mDialogLayout.findViewById(R.id.award_icon);
        mCardTitle = mDialogLayout.findViewById(R.id.title);
        mCreditsEarnedValue = mDialogLayout.findViewById(R.id.credits_earned_value);
        mProgressBar = mDialogLayout.findViewById(R.id.progress_bar);
        mDescription = mDialogLayout.findViewById(R.id.description);
        mContinueHolder = mDialogLayout.findViewById(R.id.continue_holder);
        mQuestionsAvailable = mDialogLayout.findViewById(R.id.questions_available);
        mContinueButton = mDialogLayout.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(this);
        mReturnButton = mDialogLayout.findViewById(R.id.return_button);
        mReturnButton.setOnClickListener(this);
        mCaughtUpHolder = mDialogLayout.findViewById(R.id.caught_up_holder);
        mAllCaughtUp = mDialogLayout.findViewById(R.id.caught_up);

        return mDialogLayout;
    }

    @Override
    public void onLoaderReset(Loader<UserCertificationAsset> loader) {
        // Only logs; the last loaded certification stays in the field.
        Debug.v("Loader reset: %d", loader.getId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<UserCertificationAsset> loader, UserCertificationAsset userCertificationAsset) {
        // Each delivery, including a reload, replaces the stored certification and refreshes every
        // view.
        mUserCertificationAsset = userCertificationAsset;
        updateView();
    }

}
