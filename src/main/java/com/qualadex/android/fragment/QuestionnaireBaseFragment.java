/*
 * Holds the shared state of questionnaire screens: the questionnaire from the navigation item and
 * the host's callbacks. Loading errors appear only as a long toast, and both click and view
 * updates are empty defaults for subclasses.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireCallbacks;
import com.qualadex.android.QuestionnaireNavigation;
import com.qualadex.android.model.questionnaire.Questionnaire;

/**
 * Base of the questionnaire pages: the questionnaire is the navigation item's extra parcelable,
 * answers go to the host through QuestionnaireCallbacks, and a loading error is shown as a toast.
 */
public abstract class QuestionnaireBaseFragment extends BaseFragment implements QuestionnaireNavigation {
    Questionnaire mQuestionnaire;
    QuestionnaireCallbacks mQuestionnaireCallbacks;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement the callbacks, the field stays null.
        if (context instanceof QuestionnaireCallbacks) {
            mQuestionnaireCallbacks = (QuestionnaireCallbacks) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra parcelable must be a Questionnaire, or this cast fails.
        mQuestionnaire = (Questionnaire) mNavigationItemAsset.getExtraParcelable();
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String errorText) {
        Debug.v("isLoading: %b, errorText: %s", isLoading, errorText);
        // isLoading is only logged; no loading indicator is shown.
        if (errorText != null) {
            Toast.makeText(mContext, errorText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empty default that subclasses override.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateView(int loaderId) {
    }
}
