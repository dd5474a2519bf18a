/*
 * Holds one category_states row and moves it between the provider, Parcels and the api json. The
 * cursor and Parcel constructors fill the same six fields, id included. getContentValues writes
 * five of those fields plus synced, and does not write id. A state rebuilt from a row or a Parcel
 * therefore writes synced as 0 until setSynced(true) is called.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's progress in a quiz category: its category status, the number of the question reached
 * and the longest streak of correct answers. synced is not read back from a row.
 */
@Api(path = "category_states")
public class CategoryState extends BaseState {
    public static final Parcelable.Creator<CategoryState> CREATOR = new Parcelable.Creator<CategoryState>() {
        @Override
        public CategoryState createFromParcel(Parcel in) {
            return new CategoryState(in);
        }

        @Override
        public CategoryState[] newArray(int size) {
            return new CategoryState[size];
        }
    };

    private int id;
    @Expose
    private int category_id;
    @Expose
    private int category_status_id;
    @Expose
    private int number;
    @Expose
    private int longest_streak;
    @Expose
    private long mobile_created_at;
    private boolean synced;

    public CategoryState() {
    }

    /**
     * Reads by column name from the current row through BaseAsset's static readers; synced is not
     * read even if the row has that column.
     */
    public CategoryState(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        category_id = BaseAsset.readInt(cursor, "category_id");
        category_status_id = BaseAsset.readInt(cursor, "category_status_id");
        number = BaseAsset.readInt(cursor, "number");
        longest_streak = BaseAsset.readInt(cursor, "longest_streak");
        mobile_created_at = BaseAsset.readLong(cursor, "mobile_created_at");
    }

    /**
     * Reads in the order writeToParcel writes; no base Parcel constructor is called, and synced is
     * not part of the Parcel.
     */
    protected CategoryState(Parcel in) {
        id = in.readInt();
        category_id = in.readInt();
        category_status_id = in.readInt();
        number = in.readInt();
        longest_streak = in.readInt();
        mobile_created_at = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(category_id);
        dest.writeInt(category_status_id);
        dest.writeInt(number);
        dest.writeInt(longest_streak);
        dest.writeLong(mobile_created_at);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    public int getCategoryStatusId() {
        return category_status_id;
    }

    public void setCategoryStatusId(int categoryStatusId) {
        this.category_status_id = categoryStatusId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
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

    /**
     * The only place synced changes; its value is used only when getContentValues builds the row.
     */
    @Override
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from an empty ContentValues rather than base values, so only these six columns
        // reach the provider; synced becomes the integer 1 or 0.
        ContentValues values = new ContentValues();
        values.put("category_id", category_id);
        values.put("category_status_id", category_status_id);
        values.put("number", number);
        values.put("longest_streak", longest_streak);
        values.put("mobile_created_at", mobile_created_at);
        values.put("synced", synced ? 1 : 0);
        return values;
    }
}
