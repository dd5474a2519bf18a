/*
 * Builds a face's view from the layout that getLayout returns, so TerminologyBackFragment can
 * override getLayout and reuse the same view setup. The flashcard comes from the parent container
 * rather than from the arguments. The question container is registered as a click target, so a tap
 * on the term reaches onClick.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.qualadex.android.R;

/**
 * Front face of a term in a TerminologyContainerFragment: the term, which flips the card when
 * tapped. It shows the container's flashcard.
 */
public class TerminologyFrontFragment extends BaseTerminologyFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside a container the field keeps whatever super.onCreate left in it.
        if (getParentFragment() instanceof TerminologyContainerFragment) {
            mFlashcardAsset = ((TerminologyContainerFragment) getParentFragment()).mFlashcardAsset;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayout is called here, so an override decides which face is inflated.
        mView = inflater.inflate(getLayout(), container, false);
        mQuestionContainer = mView.findViewById(R.id.question_container);
        mQuestionContainer.setOnClickListener(this);
        mQuestionView = mView.findViewById(R.id.question);
        mAnswerView = mView.findViewById(R.id.answer);
        setMinimumCardHeight();
        return mView;
    }

    @LayoutRes
    int getLayout() {
        return R.layout.fragment_terminology_front;
    }
}
