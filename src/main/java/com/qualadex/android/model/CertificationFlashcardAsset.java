/*
 * Maps a certification question between the api json, provider rows, Parcels and ContentValues.
 * correct is not a column of its own table: it comes from the flashcard_states column in
 * PROJECTION_JOIN_FLASHCARD_STATE. It travels through Parcels as a nullable Boolean and is never
 * written by getContentValues.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Asset definition for a certification question: a flashcard (id) delivered to a user
 * certification on a date, with the correct flag of its flashcard state once answered.
 */
public class CertificationFlashcardAsset extends BaseAsset {
    public static final Parcelable.Creator<CertificationFlashcardAsset> CREATOR = new Parcelable.Creator<CertificationFlashcardAsset>() {
        @Override
        public CertificationFlashcardAsset createFromParcel(Parcel in) {
            return new CertificationFlashcardAsset(in);
        }

        @Override
        public CertificationFlashcardAsset[] newArray(int size) {
            return new CertificationFlashcardAsset[size];
        }
    };

    /**
     * Pattern of delivery_date as the api gives it.
     */
    public static final String DELIVERY_DATE_API_FORMAT = "yyyy-MM-dd";

    /**
     * Provider columns to return with a query joined to the user's flashcard states.
     */
    public static final String[] PROJECTION_JOIN_FLASHCARD_STATE = new String[]{
            "ase_flashcards.id",
            "ase_flashcards.user_certification_id",
            "ase_flashcards.question_type",
            "ase_flashcards.delivery_date",
            "flashcard_states.correct"
    };

    /**
     * Json fields from api.
     */
    @Expose
    private int user_certification_id;
    @Expose
    private String question_type;
    /**
     * Kept and stored as the api's text in the DELIVERY_DATE_API_FORMAT pattern; it is not parsed
     * here.
     */
    @Expose
    private String delivery_date;

    /**
     * Null while the question is unanswered.
     */
    private Boolean correct;

    /**
     * Constructors.
     */
    public CertificationFlashcardAsset(Cursor cursor) {
        super(cursor);
        user_certification_id = readInt(cursor, "user_certification_id");
        question_type = readString(cursor, "question_type");
        delivery_date = readString(cursor, "delivery_date");
        // correct is set only when the cursor has a correct column and its value is not NULL; a
        // non-zero integer means true, and a NULL value leaves correct null, meaning unanswered.
        int index = cursor.getColumnIndex("correct");
        if (index != -1 && !cursor.isNull(index)) correct = cursor.getInt(index) != 0;
    }

    protected CertificationFlashcardAsset(Parcel in) {
        super(in);
        user_certification_id = in.readInt();
        question_type = in.readString();
        delivery_date = in.readString();
        // readValue matches the writeValue call in writeToParcel, which writes a type tag so that
        // a null Boolean survives the trip.
        correct = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(user_certification_id);
        dest.writeString(question_type);
        dest.writeString(delivery_date);
        dest.writeValue(correct);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CertificationFlashcards.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Writes only the three question columns after the base values; correct belongs to
        // flashcard states and is not stored here.
        ContentValues values = super.getContentValues();
        values.put("user_certification_id", user_certification_id);
        values.put("question_type", question_type);
        values.put("delivery_date", delivery_date);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getQuestionType() {
        return question_type;
    }

    public String getDeliveryDate() {
        return delivery_date;
    }

    /**
     * Returns a Boolean that may be null, so unboxing it without a null check throws
     * NullPointerException.
     */
    public Boolean getCorrect() {
        return correct;
    }
}
