/*
 * Shows a multiple-choice question whose buttons are built by the shared question base class. It
 * advances as soon as one answer button is tapped, passing that button's tag to the questionnaire
 * callbacks; the tag is the answer's raw text.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

public class QuestionnaireQuestionMCFragment extends QuestionnaireQuestionBaseFragment {

    public QuestionnaireQuestionMCFragment() {
        // Required empty public constructor
    }

    public static QuestionnaireQuestionMCFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        QuestionnaireQuestionMCFragment fragment = new QuestionnaireQuestionMCFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void additionalSetup() {
        for (Button button : mAnswerButtons) {
            button.setOnClickListener(v -> {
                // The toggle only marks the tapped button, and the answer is sent on the same tap,
                // so a second choice is never collected.
                button.setSelected(!button.isSelected());

                if (mQuestionnaireCallbacks != null) {
                    mQuestionnaireCallbacks.onStartNextQuestion(button.getTag().toString());
                }
            });
        }
    }

    @Override
    float getAnswerWidthFraction() {
        // Example: with 3 or more answers each button takes 0.9 of the row, one per row. With 1 or
        // 2 answers each takes 0.45, so two fit side by side.
        return mFlashcardAsset.getAnswers().size() > 2 ? 0.9f : 0.45f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();
    }

    @Override
    int getContentView() {
        return R.layout.fragment_questionnaire_question_mc;
    }
}
