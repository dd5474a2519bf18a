/*
 * Carries the user's place in a questionnaire as an immutable Parcelable: every field is final and
 * set once, either by the public constructor or from a Parcel. The nested Question is written with
 * writeParcelable, so it parcels its own flashcard and response inside this object.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * Where the user is in an onboarding questionnaire: its id, the question shown (null on the
 * welcome and summary pages), the user's first name for the greeting and the summary HTML.
 */
public class Questionnaire implements Parcelable {
    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    private final int questionnaireId;
    private final Question question;
    private final String userFirstName;
    private final String summary;

    public Questionnaire(int questionnaireId, @Nullable Question question, @Nullable String userFirstName,
                         @Nullable String summary) {
        this.questionnaireId = questionnaireId;
        this.question = question;
        this.userFirstName = userFirstName;
        this.summary = summary;
    }

    protected Questionnaire(Parcel in) {
        questionnaireId = in.readInt();
        // Question's class loader is passed so the nested Parcelable's class can be found when
        // unparcelling. The reads match writeToParcel in order: id, question, first name, summary.
        question = in.readParcelable(Question.class.getClassLoader());
        userFirstName = in.readString();
        summary = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(questionnaireId);
        // A null question is written as a null marker and comes back as null from readParcelable.
        dest.writeParcelable(question, flags);
        dest.writeString(userFirstName);
        dest.writeString(summary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getQuestionnaireId() {
        return questionnaireId;
    }

    @Nullable
    public Question getQuestion() {
        return question;
    }

    @Nullable
    public String getUserFirstName() {
        return userFirstName;
    }

    @Nullable
    public String getSummary() {
        return summary;
    }
}
