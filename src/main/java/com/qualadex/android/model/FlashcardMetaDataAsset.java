package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * How all users answered a flashcard: times answered, times answered correctly and the share of
 * answers each answer got.
 */
public class FlashcardMetaDataAsset {
    @Expose
    public int num_answered;
    @Expose
    public int num_answered_correctly;
    @Expose
    public ArrayList<AnswerStat> answer_stats = new ArrayList<>();

    /**
     * The percentage of answers that chose one answer.
     */
    public static class AnswerStat {
        @Expose
        public int answer_id;
        @Expose
        public int percentage;
    }
}
