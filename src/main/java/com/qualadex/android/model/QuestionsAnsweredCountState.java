package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.Calendar;

/**
 * How many questions the user answered on one day (date "yyyy-MM-dd"). The counts come down with
 * {@link UserStats}; the table has no synced column and they are never uploaded.
 */
public class QuestionsAnsweredCountState extends BaseState {
    private int id;
    @Expose
    private String date;
    @Expose
    private int count;

    public QuestionsAnsweredCountState(@NonNull Cursor cursor) {
        id = BaseAsset.readInt(cursor, "_id");
        date = BaseAsset.readString(cursor, "date");
        count = BaseAsset.readInt(cursor, "count");
    }

    /**
     * The date column's text for the day of the calendar, in its time zone.
     */
    @NonNull
    public static String getFormattedDate(@NonNull Calendar calendar) {
        return DateFormatUtils.format(calendar, "yyyy-MM-dd");
    }

    public int getCount() {
        return count;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public long getMobileCreatedAt() {
        return 0;
    }

    @Override
    public void setSynced(boolean synced) {
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("count", count);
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
