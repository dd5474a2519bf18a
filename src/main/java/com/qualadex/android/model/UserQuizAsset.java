package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A quiz the user built: its name, its flashcards, whether it is reviewed after finishing, and
 * the category that holds its progress. The local row id comes from UserHelper; quiz_id and the
 * server's category_id are set by the response to its upload. A deleted quiz is kept until its
 * deletion is uploaded. synced is not read back from a row.
 */
@Api(path = "user_quizzes")
public class UserQuizAsset extends BaseState {
    public static final String[] PROJECTION = new String[]{
            "user_quizzes._id",
            "user_quizzes.quiz_id",
            "user_quizzes.quiz_name",
            "user_quizzes.category_id",
            "user_quizzes.review_after_finish",
            "user_quizzes.deleted"
    };
    /**
     * The join with the quizzes' category states only selects rows; the columns are the quiz's.
     */
    public static final String[] PROJECTION_JOIN_CATEGORY_STATE = PROJECTION;

    private int id;
    @Expose
    private int quiz_id;
    @Expose
    private String quiz_name;
    @Expose
    private int category_id;
    @Expose
    private boolean review_after_finish;
    @Expose
    private int[] flashcard_ids = new int[0];
    @Expose
    private boolean deleted;
    private boolean synced;
    private final ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

    public UserQuizAsset() {
    }

    public UserQuizAsset(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        quiz_id = BaseAsset.readInt(cursor, "quiz_id");
        quiz_name = BaseAsset.readString(cursor, "quiz_name");
        category_id = BaseAsset.readInt(cursor, "category_id");
        review_after_finish = BaseAsset.readBoolean(cursor, "review_after_finish");
        deleted = BaseAsset.readBoolean(cursor, "deleted");
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuizId() {
        return quiz_id;
    }

    public String getQuizName() {
        return quiz_name;
    }

    public void setQuizName(String quizName) {
        this.quiz_name = quizName;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    public boolean isReviewAfterFinish() {
        return review_after_finish;
    }

    public void setReviewAfterFinish(boolean reviewAfterFinish) {
        this.review_after_finish = reviewAfterFinish;
    }

    public int[] getFlashcardIds() {
        return flashcard_ids;
    }

    public void setFlashcardIds(int[] flashcardIds) {
        this.flashcard_ids = flashcardIds;
    }

    /**
     * The quiz's flashcards, filled when it is loaded with them.
     */
    public ArrayList<FlashcardAsset> getFlashcardAssets() {
        return flashcardAssets;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * User quizzes have no creation time.
     */
    @Override
    public long getMobileCreatedAt() {
        return 0;
    }

    @Override
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserQuiz.CONTENT_URI;
    }

    /**
     * The row's columns; the local id only once set (an uploaded quiz updates its row keeping it),
     * the flashcard ids go to user_quizzes_flashcards.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (id != 0) {
            values.put("_id", id);
        }
        values.put("quiz_id", quiz_id);
        values.put("quiz_name", quiz_name);
        values.put("category_id", category_id);
        values.put("review_after_finish", review_after_finish ? 1 : 0);
        values.put("deleted", deleted ? 1 : 0);
        values.put("synced", synced ? 1 : 0);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Not passed in bundles: nothing is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
