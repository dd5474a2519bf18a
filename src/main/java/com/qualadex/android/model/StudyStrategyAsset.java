/*
 * Holds one study strategy page's content and raw_content on top of the BaseAsset fields. It moves
 * them between a cursor row, a Parcel and ContentValues, in each case after the superclass has
 * handled its own fields.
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
 * Asset definition for StudyStrategy: one page of strategy content.
 */
@Api(path = "study_strategies")
public class StudyStrategyAsset extends BaseAsset {
    /**
     * Required by Parcelable; delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<StudyStrategyAsset> CREATOR = new Parcelable.Creator<StudyStrategyAsset>() {
        @Override
        public StudyStrategyAsset createFromParcel(Parcel in) {
            return new StudyStrategyAsset(in);
        }

        @Override
        public StudyStrategyAsset[] newArray(int size) {
            return new StudyStrategyAsset[size];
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
    public StudyStrategyAsset(Cursor cursor) {
        // The superclass reads its columns first; the two content columns are then looked up by
        // name.
        super(cursor);
        content = readString(cursor, "content");
        raw_content = readString(cursor, "raw_content");
    }

    protected StudyStrategyAsset(Parcel in) {
        // The superclass consumes its fields first, then content and raw_content, mirroring
        // writeToParcel; a change to either order breaks the other.
        super(in);
        content = in.readString();
        raw_content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must run before the subclass writes, because the Parcel constructor calls super(in)
        // before reading content.
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(raw_content);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.StudyStrategies.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the superclass values so the base columns are kept, then adds this table's
        // two text columns.
        ContentValues values = super.getContentValues();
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
