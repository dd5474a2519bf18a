package com.qualadex.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.questionnaire.Questionnaire;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Map;

/**
 * The onboarding questionnaire: a category (id = questionnaire id) whose flashcards, in order, are
 * its questions, numbered from 1 on its pages. The user's responses are kept per question
 * flashcard id in the questionnaire_state table. Pages: the welcome page (no question), questions
 * 1..n, and the summary (question n + 1, which has no flashcard).
 */
public class QuestionnaireHelper {

    /** Product variable with the id of the onboarding questionnaire (0: none). */
    static final String KEY_ONBOARDING_QUESTIONNAIRE_ID = "onboarding_questionnaire_id";

    private static final Uri QUESTIONNAIRE_STATE_URI = Uri.withAppendedPath(DatabaseContract.BASE_CONTENT_URI, "questionnaire_state");

    /**
     * The response tagged with its question id: {"&lt;questionId&gt;": response}.
     */
    @NonNull
    public static JsonElement createResponseJsonElement(@NonNull String questionId, @Nullable JsonElement response) {
        JsonObject responseObject = new JsonObject();
        responseObject.add(questionId, response);
        return responseObject;
    }

    /**
     * The answers a response holds (a text, a list of texts, or either tagged by question id).
     */
    @NonNull
    public static ArrayList<String> getResponses(@Nullable JsonElement response) {
        ArrayList<String> responses = new ArrayList<>();
        if (response == null || response.isJsonNull()) {
            return responses;
        }
        if (response.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : response.getAsJsonObject().entrySet()) {
                responses.addAll(getResponses(entry.getValue()));
            }
        } else if (response.isJsonArray()) {
            for (JsonElement element : response.getAsJsonArray()) {
                responses.addAll(getResponses(element));
            }
        } else {
            responses.add(response.getAsString());
        }
        return responses;
    }

    /**
     * The id of the page before the current one: 0 before the first question.
     */
    public static int getPreviousQuestionId(@Nullable Questionnaire questionnaire) {
        return questionnaire != null && questionnaire.getQuestion() != null ? questionnaire.getQuestion().getNextQuestion() - 1 : 0;
    }

    public static boolean isWelcomeScreen(@Nullable Questionnaire questionnaire) {
        return questionnaire != null && questionnaire.getQuestion() == null;
    }

    public static boolean isQuestionAvailable(@Nullable Questionnaire questionnaire) {
        return questionnaire != null && questionnaire.getQuestion() != null && questionnaire.getQuestion().getFlashcardAsset() != null;
    }

    /**
     * The item that opens the onboarding questionnaire with its welcome page, or null when there
     * is none or the user has answered all its questions.
     */
    @Nullable
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull Context context, @NonNull UserAsset userAsset) {
        int questionnaireId = AssetHelper.loadProductVar(context, KEY_ONBOARDING_QUESTIONNAIRE_ID, 0);
        if (questionnaireId <= 0) {
            return null;
        }
        ArrayList<FlashcardAsset> questions = loadQuestions(context, questionnaireId);
        SparseArray<JsonElement> responses = loadResponses(context, questionnaireId, userAsset.getId());
        Debug.v("questionnaire: %d, questions: %d, responses: %d", questionnaireId, questions.size(), responses.size());
        if (questions.isEmpty() || responses.size() >= questions.size()) {
            return null;
        }
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("questionnaire");
        navigationItemAsset.setResourceId(questionnaireId);
        navigationItemAsset.setExtraBoolean(true);
        return navigationItemAsset;
    }

    /**
     * The questions in order (without answers).
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadQuestions(@NonNull Context context, int questionnaireId) {
        return AssetHelper.loadFlashcards(context, questionnaireId, false);
    }

    /**
     * The user's latest response per question flashcard id.
     */
    @NonNull
    public static SparseArray<JsonElement> loadResponses(@NonNull Context context, int questionnaireId, int userId) {
        return queryResponses(context, "questionnaire_id=? AND hlt_user_id=?", String.valueOf(questionnaireId), String.valueOf(userId));
    }

    /**
     * The user's latest response to the question flashcard, in any questionnaire.
     */
    @Nullable
    public static JsonElement loadResponse(@NonNull Context context, int userId, int questionId) {
        return queryResponses(context, "hlt_user_id=? AND question_id=?", String.valueOf(userId), String.valueOf(questionId)).get(questionId);
    }

    @NonNull
    private static SparseArray<JsonElement> queryResponses(@NonNull Context context, @NonNull String selection, String... selectionArgs) {
        SparseArray<JsonElement> responses = new SparseArray<>();
        Cursor cursor = context.getContentResolver().query(QUESTIONNAIRE_STATE_URI, null, selection, selectionArgs, "timestamp");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String response = cursor.getString(cursor.getColumnIndex("response"));
                responses.put(cursor.getInt(cursor.getColumnIndex("question_id")),
                        response != null ? JsonParser.parseString(response) : null);
            }
            cursor.close();
        }
        return responses;
    }

    /**
     * Replaces the user's response to the question flashcard.
     */
    public static void saveResponse(@NonNull Context context, int questionnaireId, int userId, int questionId,
                             @NonNull JsonElement response) {
        String[] keys = new String[]{String.valueOf(questionnaireId), String.valueOf(userId), String.valueOf(questionId)};
        context.getContentResolver().delete(QUESTIONNAIRE_STATE_URI, "questionnaire_id=? AND hlt_user_id=? AND question_id=?", keys);
        ContentValues values = new ContentValues();
        values.put("questionnaire_id", String.valueOf(questionnaireId));
        values.put("hlt_user_id", userId);
        values.put("question_id", questionId);
        values.put("response", response.toString());
        values.put("timestamp", System.currentTimeMillis());
        context.getContentResolver().insert(QUESTIONNAIRE_STATE_URI, values);
    }
}
