/*
 * Shows a select-all-that-apply question. Answer buttons built by the shared base class toggle
 * their selected state, and the next button sends the tags of all selected buttons as a list. The
 * next button is enabled and fully opaque only while at least one answer is selected, and the
 * loading state can also disable it.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class QuestionnaireQuestionSATAFragment extends QuestionnaireQuestionBaseFragment {

    private View nextButton;

    public QuestionnaireQuestionSATAFragment() {
        // Required empty public constructor
    }

    /**
     * Returns true at the first selected button it finds. With no buttons, or none selected, it
     * returns false.
     */
    private boolean isNextButtonEnabled() {
        for (Button answerButton : mAnswerButtons) {
            if (answerButton.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public static QuestionnaireQuestionSATAFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        QuestionnaireQuestionSATAFragment fragment = new QuestionnaireQuestionSATAFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void additionalSetup() {
        nextButton = mView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(v -> {
            if (mQuestionnaireCallbacks != null) {
                ArrayList<String> answers = new ArrayList<>();
                // Tags are collected in button order, which follows the answer order used when the
                // buttons were built.
                for (Button button : mAnswerButtons) {
                    if (button.isSelected()) {
                        answers.add(button.getTag().toString());
                    }
                }
                mQuestionnaireCallbacks.onStartNextQuestion(answers);
            }
        });

        for (Button button : mAnswerButtons) {
            button.setOnClickListener(v -> {
                button.setSelected(!button.isSelected());

                boolean enabled = isNextButtonEnabled();
                nextButton.setEnabled(enabled);
                // An alpha of 0.3 dims the button so its disabled state is visible.
                nextButton.setAlpha(enabled ? 1.0f : 0.3f);
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String errorText) {
        super.updateLoadingUi(isLoading, errorText);
        // This recomputes from the current selections instead of simply enabling the button, so
        // the end of loading does not enable next when nothing is selected. The alpha is left
        // unchanged here.
        nextButton.setEnabled(!isLoading && isNextButtonEnabled());
    }

    @Override
    float getAnswerWidthFraction() {
        // Giving each button 0.45 of the row places two buttons per row.
        return 0.45f;
    }

    @Override
    int getContentView() {
        return R.layout.fragment_questionnaire_question_sata;
    }
}
