package com.qualadex.android;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Implemented by the questionnaire host: the question screens report their answers through it.
 */
public interface QuestionnaireCallbacks {
    void onStartNextQuestion();

    void onStartNextQuestion(@NonNull String response);

    void onStartNextQuestion(@NonNull ArrayList<String> responses);

    void onStartPreviousQuestion(boolean isSummaryPage);

    void onFinishQuestionnaire(boolean completed);
}
