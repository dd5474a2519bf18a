/*
 * Holds one questionnaire question and the user's answer to it, and passes both between components
 * as a Parcelable. nextQuestion and the flashcard are fixed at construction; only the response
 * changes, through setResponse. A Gson JsonElement is not Parcelable, so the response crosses the
 * Parcel as its json text and is parsed back on the other side.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.qualadex.android.model.FlashcardAsset;

/**
 * The question a questionnaire shows: its id in the questionnaire (the next one to answer), its
 * flashcard (question text, answers, type) and the user's response once given.
 */
public class Question implements Parcelable {
    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    private final int nextQuestion;
    private final FlashcardAsset flashcardAsset;
    private JsonElement response;

    public Question(int nextQuestion, @Nullable FlashcardAsset flashcardAsset, @Nullable JsonElement response) {
        this.nextQuestion = nextQuestion;
        this.flashcardAsset = flashcardAsset;
        this.response = response;
    }

    protected Question(Parcel in) {
        nextQuestion = in.readInt();
        flashcardAsset = in.readParcelable(FlashcardAsset.class.getClassLoader());
        String json = in.readString();
        // A null string means no response was written. Otherwise the text is parsed back, e.g. the
        // array [2,5] written as "[2,5]" returns as an equal JsonArray.
        response = json != null ? JsonParser.parseString(json) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nextQuestion);
        dest.writeParcelable(flashcardAsset, flags);
        // toString gives the element's compact json text, which is what the Parcel constructor
        // parses back. A null response is written as a null string.
        dest.writeString(response != null ? response.toString() : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getNextQuestion() {
        return nextQuestion;
    }

    @Nullable
    public FlashcardAsset getFlashcardAsset() {
        return flashcardAsset;
    }

    @Nullable
    public JsonElement getResponse() {
        return response;
    }

    public void setResponse(@Nullable JsonElement response) {
        this.response = response;
    }
}
