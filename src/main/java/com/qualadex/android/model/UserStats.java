package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;

import java.util.List;

/**
 * The user's statistics kept by the server: the number of questions answered per day. One object
 * (limit 0: no paging).
 */
@Api(path = "user_stats", limit = 0)
public class UserStats extends Asset {
    @Expose
    @SerializedName("questions_answered_count_states")
    public List<QuestionsAnsweredCountState> questionsAnsweredCountStates;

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
