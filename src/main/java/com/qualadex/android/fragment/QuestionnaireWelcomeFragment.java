/*
 * Shows the questionnaire's opening page. It has a title that greets the user by first name when
 * one is known, a details paragraph loaded from a product variable with a built-in string as
 * fallback, and a begin button that asks the callbacks for the first question. The begin button
 * cannot be clicked while loading is shown.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

public class QuestionnaireWelcomeFragment extends QuestionnaireBaseFragment {

    /**
     * Kept as a field so updateLoadingUi can change its clickability. It is assigned only in
     * onCreateView.
     */
    private Button mBeginButton;

    public QuestionnaireWelcomeFragment() {
        // Required empty public constructor
    }

    public static QuestionnaireWelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);

        QuestionnaireWelcomeFragment fragment = new QuestionnaireWelcomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_questionnaire_welcome, container, false);

        TextView titleView = mView.findViewById(R.id.title);
        String firstName = mQuestionnaire.getUserFirstName();
        // A null or empty first name gives the plain welcome title. Otherwise the name fills the
        // formatted greeting.
        titleView.setText(TextUtils.isEmpty(firstName) ? getString(R.string.welcome) : getString(R.string.welcome_x, firstName));

        TextView detailsView = mView.findViewById(R.id.details);
        // Looks up the product variable named by the first string, passing the second string as
        // the fallback value, and renders the result as HTML.
        detailsView.setText(Html.fromHtml(AssetHelper.loadProductVar(mContext, getString(R.string.questionnaire_welcome_details), getString(R.string.before_you_start_we_have_questions))));

        mBeginButton = mView.findViewById(R.id.begin_button);
        mBeginButton.setSelected(true);
        mBeginButton.setOnClickListener(v -> {
            if (mQuestionnaireCallbacks != null) {
                // This no-argument call moves on without an answer, whereas the question screens
                // pass the chosen value.
                mQuestionnaireCallbacks.onStartNextQuestion();

                Analytics.getInstance().trackEvent(R.string.event_selected_begin_from_onboarding_welcome_page);
            }
        });

        return mView;
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String errorText) {
        super.updateLoadingUi(isLoading, errorText);
        mBeginButton.setClickable(!isLoading);
    }
}
