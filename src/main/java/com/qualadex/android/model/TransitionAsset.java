/*
 * Holds a transition's topic id, message text and questionnaires in public fields that callers
 * read and assign directly. Each nested Questionnaire names the classifications and the status and
 * date fields it covers, and it prints itself as JSON.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Asset definition for Transition.
 */
public class TransitionAsset extends Asset {
    public static final Parcelable.Creator<TransitionAsset> CREATOR = new Parcelable.Creator<TransitionAsset>() {
        @Override
        public TransitionAsset createFromParcel(Parcel in) {
            return new TransitionAsset(in);
        }

        @Override
        public TransitionAsset[] newArray(int size) {
            return new TransitionAsset[size];
        }
    };

    public int topic_id;
    public String transition_message_text;
    /**
     * Starts empty rather than null, so callers can iterate or add to it without a check.
     */
    public List<Questionnaire> questionnaires = new ArrayList<>();

    /**
     * Constructors.
     */
    public TransitionAsset() {

    }

    protected TransitionAsset(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * A plain holder whose public fields callers set directly.
     */
    public static class Questionnaire {
        public int questionnaire_id;
        public ArrayList<String> classifications;
        public String status_field;
        public String date_field;

        @Override
        @NonNull
        public String toString() {
            // Builds a new Gson on each call; by default Gson leaves out fields that are null, so
            // a Questionnaire with null classifications prints without that key.
            return new Gson().toJson(this);
        }
    }
}
