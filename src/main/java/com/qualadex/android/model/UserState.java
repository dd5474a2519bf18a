package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's longest streak of correct answers (one user_states row per user). As in every
 * state, synced is not read back from a row: a state loaded and saved again is uploaded again.
 */
@Api(path = "user_states")
public class UserState extends BaseState {
    private int id;
    @Expose
    private int longest_streak;
    @Expose
    private long mobile_created_at;
    private boolean synced;

    public UserState() {
    }

    public UserState(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        longest_streak = BaseAsset.readInt(cursor, "longest_streak");
        mobile_created_at = BaseAsset.readLong(cursor, "mobile_created_at");
    }

    @Override
    public int getId() {
        return id;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public void setLongestStreak(int longestStreak) {
        this.longest_streak = longestStreak;
    }

    @Override
    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    public void setMobileCreatedAt(long mobileCreatedAt) {
        this.mobile_created_at = mobileCreatedAt;
    }

    @Override
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("longest_streak", longest_streak);
        values.put("mobile_created_at", mobile_created_at);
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
