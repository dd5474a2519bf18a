package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

/**
 * Base for questions answered by tapping buttons. Subclasses choose the layout and the button
 * width, and attach click behaviour in additionalSetup.
 */
public abstract class QuestionnaireQuestionBaseFragment extends QuestionnaireBaseFragment {

    FlashcardAsset mFlashcardAsset;
    /**
     * One button per answer, in answer order, rebuilt on every onCreateView.
     */
    ArrayList<Button> mAnswerButtons = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mQuestionnaire.getQuestion() != null) {
            this.mFlashcardAsset = mQuestionnaire.getQuestion().getFlashcardAsset();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(getContentView(), container, false);

        if (mFlashcardAsset != null) {
            // Setup question.
            ContentSmartView contentSmartView = mView.findViewById(R.id.question);
            contentSmartView.setTextTypeFace(Typeface.BOLD);
            contentSmartView.setContent(null, mFlashcardAsset.getQuestion());

            // Setup answer buttons.
            ArrayList<AnswerAsset> answerAssets = mFlashcardAsset.getAnswers();
            FlexboxLayout answersLayout = mView.findViewById(R.id.answers);
            // The list is a field that outlives the view, so both it and the layout are cleared to
            // avoid duplicate buttons or stale references.
            answersLayout.removeAllViews();
            mAnswerButtons.clear();
            for (AnswerAsset answerAsset : answerAssets) {
                Button button = (Button) inflater.inflate(R.layout.questionnaire_button, answersLayout, false);
                FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) button.getLayoutParams();
                // Share of the row per button: 0.45 puts two on a row, 0.9 puts one.
                layoutParams.setFlexBasisPercent(getAnswerWidthFraction());
                // The tag keeps the raw answer text, including any HTML, and subclasses submit the
                // tag rather than the rendered label.
                button.setTag(answerAsset.getText());
                button.setText(Html.fromHtml(answerAsset.getText()));
                answersLayout.addView(button);
                mAnswerButtons.add(button);
            }

            // Runs after every button exists so subclasses can iterate mAnswerButtons. It is
            // skipped when there is no flashcard.
            additionalSetup();
        }

        return mView;
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String errorText) {
        super.updateLoadingUi(isLoading, errorText);
        // Only clickability is toggled, so selections survive loading.
        for (Button answerButton : this.mAnswerButtons) {
            answerButton.setClickable(!isLoading);
        }
    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    void additionalSetup() {
    }

    /**
     * Gets the content view to inflate.
     *
     * @return The content view to inflate, such as {@link R.layout#fragment_questionnaire_question_sata}
     */
    abstract int getContentView();

    /**
     * Gets the fraction of the view that each button should take up (i.e. 0.25 for 4 per row, 0.33 for 3 per row, 0.5 for 2 per row)
     *
     * @return The fraction of the view that each button should take up (i.e. 0.25 for 4 per row, 0.33 for 3 per row, 0.5 for 2 per row)
     */
    abstract float getAnswerWidthFraction();
}
