package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * The rows of a categories screen (categories and section titles) with the totals shown above
 * them: purchased counts per filter, all-time answers and time, and quiz progress.
 */
public class CategoryInfoHolder {
    public ArrayList<CategoryInfo> categoryInfoList = new ArrayList<>();

    public int allUnansweredPurchased;
    public int allIncorrectPurchased;
    public int allCorrectPurchased;
    public int allRedPurchased;
    public int allYellowPurchased;
    public int allGreenPurchased;
    public int allSavedPurchased;

    public int allCorrectTotal;
    public int allIncorrectTotal;
    /**
     * Seconds spent on all answered questions.
     */
    public long allTime;

    public int quizCompleted;
    public int quizTotal;
}
