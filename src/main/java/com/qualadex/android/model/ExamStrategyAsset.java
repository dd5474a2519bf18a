/*
 * Carries one exam strategy record, its content and raw_content text, between api JSON, a provider
 * cursor row, a Parcel and ContentValues for the table at
 * DatabaseContract.ExamStrategies.CONTENT_URI. BaseAsset handles the shared fields.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Asset definition for ExamStrategy: one page of strategy content.
 */
@Api(path = "exam_strategies")
public class ExamStrategyAsset extends BaseAsset {
    public static final Parcelable.Creator<ExamStrategyAsset> CREATOR = new Parcelable.Creator<ExamStrategyAsset>() {
        @Override
        public ExamStrategyAsset createFromParcel(Parcel in) {
            return new ExamStrategyAsset(in);
        }

        @Override
        public ExamStrategyAsset[] newArray(int size) {
            return new ExamStrategyAsset[size];
        }
    };

    /**
     * Json fields from api.
     */
    @Expose
    private String content;
    @Expose
    private String raw_content;

    /**
     * Constructors.
     */
    public ExamStrategyAsset(Cursor cursor) {
        super(cursor);
        // Read by column name, so the cursor must come from a query that returns content and
        // raw_content under these names.
        content = readString(cursor, "content");
        raw_content = readString(cursor, "raw_content");
    }

    protected ExamStrategyAsset(Parcel in) {
        super(in);
        // Same order as writeToParcel, after the base fields. Since both fields are strings,
        // swapping the two reads would silently exchange content and raw_content.
        content = in.readString();
        raw_content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(raw_content);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ExamStrategies.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // The keys are the column names the cursor constructor reads, so a saved strategy reads
        // back unchanged.
        values.put("content", content);
        values.put("raw_content", raw_content);
        return values;
    }

    /**
     * Getters and Setters.
     */
    public String getContent() {
        return content;
    }

    public String getRawContent() {
        return raw_content;
    }
}
