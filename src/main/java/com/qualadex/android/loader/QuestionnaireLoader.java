/*
 * Works out which questionnaire page to show next from the page passed in the args and a go-back
 * flag. Moving forward saves the answer given on the page being left. It returns one of three
 * Questionnaire shapes: a welcome page with no question, a numbered flashcard question with any
 * response stored for it, or an end page numbered one past the last question that carries an HTML
 * summary. Pages are numbered from 1 and map to positions in QuestionnaireHelper's question list,
 * and every start reloads because the args decide the result.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.JsonElement;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;

import java.util.ArrayList;

/**
 * Loads the next page of the questionnaire (id = the item's resource id, see
 * {@link QuestionnaireHelper}) from the page in the args ("args_questionnaire"): after saving the
 * response given on it, the next page, or the previous one with "args_questionnaire_go_back".
 * Without a page it loads the welcome page ("args_is_welcome") or the first question. The summary
 * lists the user's responses.
 */
public class QuestionnaireLoader extends AsyncTaskLoader<Questionnaire> {

    private final NavigationItemAsset mNavigationItemAsset;
    @Nullable
    private final Bundle mArgs;

    public QuestionnaireLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @Nullable Bundle args) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
        mArgs = args;
    }

    @Override
    protected void onStartLoading() {
        // Always reloads, since each navigation arrives with new args.
        forceLoad();
    }

    @Override
    public Questionnaire loadInBackground() {
        Context context = getContext();
        int questionnaireId = mNavigationItemAsset.getResourceId();
        int userId = UserHelper.getActiveUser(context);
        UserAsset userAsset = AssetHelper.loadUser(context, userId);
        // The first name is null when the active user has no record.
        String firstName = userAsset != null ? userAsset.getFirstName() : null;

        Questionnaire current = mArgs != null ? mArgs.getParcelable("args_questionnaire") : null;
        boolean goBack = mArgs != null && mArgs.getBoolean("args_questionnaire_go_back");
        int target;
        if (current == null) {
            if (mArgs != null && mArgs.getBoolean("args_is_welcome")) {
                // Welcome page: no question and no summary.
                return new Questionnaire(questionnaireId, null, firstName, null);
            }
            // Without a current page, and when not on the welcome page, loading starts at the
            // first question.
            target = 1;
        } else {
            Question question = current.getQuestion();
            // The current page number is read with getNextQuestion. Without a question, as on the
            // welcome page, it is 0, so moving forward targets page 1 and going back targets -1,
            // which leads to the welcome page.
            int currentId = question != null ? question.getNextQuestion() : 0;
            // A response is saved only when moving forward and when the page has both a flashcard
            // and a response, so going back leaves the page's answer unsaved.
            if (question != null && question.getFlashcardAsset() != null && question.getResponse() != null && !goBack) {
                QuestionnaireHelper.saveResponse(context, questionnaireId, userId, question.getFlashcardAsset().getId(), question.getResponse());
            }
            // On page 3, moving forward targets 4 and going back targets 2.
            target = goBack ? currentId - 1 : currentId + 1;
        }

        ArrayList<FlashcardAsset> questions = QuestionnaireHelper.loadQuestions(context, questionnaireId);
        // Responses are keyed by flashcard id, so an answer already saved is shown again on its
        // question.
        SparseArray<JsonElement> responses = QuestionnaireHelper.loadResponses(context, questionnaireId, userId);
        Debug.v("questionnaire: %d, target: %d of %d", questionnaireId, target, questions.size());
        // Going back from page 1 or from the welcome page ends here, on the welcome page.
        if (target < 1) {
            return new Questionnaire(questionnaireId, null, firstName, null);
        }
        // With 5 questions, moving forward from page 5 targets 6 and gets this end page numbered 6
        // with no flashcard, so going back from it targets page 5 again.
        if (target > questions.size()) {
            return new Questionnaire(questionnaireId, new Question(questions.size() + 1, null, null), firstName,
                    buildSummary(context, questionnaireId, questions, responses));
        }
        // The target is 1-based, so page 1 is the list's element 0. The response is null when the
        // question has not been answered yet.
        int flashcardId = questions.get(target - 1).getId();
        FlashcardAsset flashcard = AssetHelper.loadFlashcard(context, flashcardId, questionnaireId, false, false, false);
        return new Questionnaire(questionnaireId, new Question(target, flashcard, responses.get(flashcardId)), firstName, null);
    }

    /**
     * Each answered question with the user's responses, as HTML.
     */
    @NonNull
    private static String buildSummary(@NonNull Context context, int questionnaireId, @NonNull ArrayList<FlashcardAsset> questions,
                                       @NonNull SparseArray<JsonElement> responses) {
        // Unanswered questions are skipped, so the summary is empty when nothing was answered.
        // Each question's text is reloaded, and an empty string is used when the flashcard is not
        // found.
        StringBuilder summary = new StringBuilder();
        for (FlashcardAsset question : questions) {
            JsonElement response = responses.get(question.getId());
            if (response == null) {
                continue;
            }
            FlashcardAsset flashcard = AssetHelper.loadFlashcard(context, question.getId(), questionnaireId, false, false, false);
            summary.append("<p><strong>").append(flashcard != null ? flashcard.getQuestion() : "").append("</strong><br/>")
                    .append(TextUtils.join(", ", QuestionnaireHelper.getResponses(response))).append("</p>");
        }
        return summary.toString();
    }
}
