package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardStatus;

/**
 * Back face of a term: the term and its answer, with the buttons that rate how well it is known
 * (don't know, somewhat know, know). Tapping the term flips back to the front.
 */
public class TerminologyBackFragment extends TerminologyFrontFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView.findViewById(R.id.btn_dont_know).setOnClickListener(this);
        mView.findViewById(R.id.btn_somewhat_know).setOnClickListener(this);
        mView.findViewById(R.id.btn_know).setOnClickListener(this);
        return mView;
    }

    @Override
    int getLayout() {
        return R.layout.fragment_terminology_back;
    }

    @Override
    public void onClick(View view) {
        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(mContext);
        int id = view.getId();
        if (id == R.id.btn_dont_know) {
            flip(true, flashcardStatus.red);
        } else if (id == R.id.btn_somewhat_know) {
            flip(true, flashcardStatus.yellow);
        } else if (id == R.id.btn_know) {
            flip(true, flashcardStatus.green);
        } else {
            super.onClick(view);
        }
    }
}
