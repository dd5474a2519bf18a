/*
 * Shows the questionnaire's closing summary page. It has a title that uses the user's first name
 * when one is known, the summary HTML in a web view, and a begin button that finishes the
 * questionnaire through the callbacks. Analytics events are sent when the fragment is created and
 * when the button is tapped while callbacks are attached.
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

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;

public class QuestionnaireSummaryFragment extends QuestionnaireBaseFragment {

    public QuestionnaireSummaryFragment() {
        // Required empty public constructor
    }

    public static QuestionnaireSummaryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        QuestionnaireSummaryFragment fragment = new QuestionnaireSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Tracked in onCreate, so this fires once per fragment creation rather than on each view
        // inflation.
        Analytics.getInstance().trackEvent(R.string.event_viewed_onboarding_summary_page);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_questionnaire_summary, container, false);

        TextView titleView = mView.findViewById(R.id.title);
        String firstName = mQuestionnaire.getUserFirstName();
        // A null or empty first name falls back to the generic title. Otherwise the name is
        // inserted into the formatted title string.
        titleView.setText(TextUtils.isEmpty(firstName) ? getString(R.string.my_story) : getString(R.string.x_story, firstName));

        ContentWebView contentWebView = mView.findViewById(R.id.content_web_view);
        contentWebView.setContent(null, mQuestionnaire.getSummary());
        // The web view gets a plain-text accessibility description built from the summary HTML. A
        // null summary leaves the description null.
        contentWebView.setContentDescription(mQuestionnaire.getSummary() != null ? Html.fromHtml(mQuestionnaire.getSummary()) : null);

        Button beginButton = mView.findViewById(R.id.begin_button);
        beginButton.setSelected(true);
        beginButton.setOnClickListener(v -> {
            if (mQuestionnaireCallbacks != null) {
                // Both the finish call and the event depend on the callbacks being attached, so a
                // tap without them does nothing. The true argument is passed through as is.
                mQuestionnaireCallbacks.onFinishQuestionnaire(true);

                Analytics.getInstance().trackEvent(R.string.event_selected_lets_go_from_onboarding_summary_page);
            }
        });

        return mView;
    }
}
