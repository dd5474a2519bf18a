package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.List;

/**
 * The order a user gave the answers of an ordered response question. Its JSON text, e.g.
 * {"answer_ids":[3,1,2]}, is the flashcard state's raw answer data.
 */
public class OrderedResponseEntry {
    private final int[] answer_ids;

    public OrderedResponseEntry(@NonNull List<AnswerAsset> answers) {
        answer_ids = new int[answers.size()];
        for (int i = 0; i < answer_ids.length; i++) {
            answer_ids[i] = answers.get(i).getId();
        }
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
